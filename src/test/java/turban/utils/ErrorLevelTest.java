/*
 * Checks that ErrorLevel.getNames lists all seven level names in declaration order.
 */
package turban.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ErrorLevelTest {

    @Test
    public void namesComeInDeclarationOrder() {
        assertEquals(Arrays.asList("WARN", "ERROR_LOW", "ERROR_HIGH", "ERROR_FATAL", "EXCEPTION", "ASSERT", "ASSERT_WARN"),
                ErrorLevel.getNames());
    }
}
