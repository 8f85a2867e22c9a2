/*
 * Checks how the abstract runtime and checked exception bases turn a format string and arguments
 * into a message, and how UserAbortException.Assert behaves. The two small subclasses only forward
 * to the base constructors.
 */
package turban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class ExceptionsTest {
    static class ProofRuntimeException extends AbstractRuntimeException {
        private static final long serialVersionUID = 0;

        ProofRuntimeException(Throwable original, String strFormat, Object... input) {
            super(original, strFormat, input);
        }
    }

    static class ProofCheckedException extends AbstractCheckedException {
        private static final long serialVersionUID = 0;

        ProofCheckedException(String strFormat, Object... input) {
            super(strFormat, input);
        }
    }

    @Test
    public void messagesAreBuiltFromDebugStringsOfTheArguments() {
        ProofCheckedException checked = new ProofCheckedException("Steps {0} of {1}", Arrays.asList(1, 2), "lemma");
        // The list argument is inserted as its full debug string, not its toString.
        assertEquals("Steps java.util.Arrays$ArrayList [2] Items:\n\t1\n\t2\n of lemma", checked.getMessage());

        IllegalStateException cause = new IllegalStateException("cause");
        ProofRuntimeException runtime = new ProofRuntimeException(cause, "Step {0} failed", 3);
        assertEquals("Step 3 failed", runtime.getMessage());
        // The first constructor argument becomes the cause.
        assertSame(cause, runtime.getCause());

        // With no arguments, the text is kept as given, quotes and braces included.
        assertEquals("Set '{'a'}' is {0}", new AssertException("Set '{'a'}' is {0}").getMessage());
        // With arguments, the # pattern formats 42 as a plain number.
        assertEquals("42 steps", new ProofCheckedException("{0,number,#} steps", 42).getMessage());
    }

    @Test
    public void userAbortAssertThrowsOnlyWhenFalse() throws Exception {
        UserAbortException.Assert(true, "continue");
        // Only a false condition throws, and its message is fixed rather than the text passed in.
        UserAbortException exc = assertThrows(UserAbortException.class, () -> UserAbortException.Assert(false, "abort"));
        assertEquals("UserAbortException - User aborted action", exc.getMessage());
    }
}
