/*
 * Checks that ReflectionUtils lists the public methods carrying a given annotation and invokes a
 * method by name; nProofs counts the calls.
 */
package turban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;

import org.junit.Test;

public class ReflectionUtilsTest {
    static class Theorem {
        int nProofs = 0;

        @Nullable
        public String proof() {
            nProofs++;
            return null;
        }

        public String statement() {
            return "";
        }
    }

    @Test
    public void findsAnnotatedPublicMethodsAndInvokesDeclaredOnes() throws Exception {
        Theorem theorem = new Theorem();
        // Only proof carries @Nullable, so the list holds that single name.
        assertEquals(Collections.singletonList("proof"), ReflectionUtils.getMethodNamesWithAnnotation(theorem, Nullable.class));

        ReflectionUtils.invokeSimpleMethod(theorem, "proof");
        assertEquals(1, theorem.nProofs);
        // An unknown name throws NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, () -> ReflectionUtils.invokeSimpleMethod(theorem, "disproof"));
    }
}
