/*
 * Checks which log4j events ErrorHandler's logging, assert, stack-trace and timing methods
 * produce, reading the level and rendered text of each event. JUnit builds a new test instance per
 * test, so each test gets its own LogCapture with an empty list. Tests that log more than once
 * clear the list in between, so singleMessage sees only the newest event.
 */
package turban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;

public class ErrorHandlerLoggingTest {
    /**
     * The rule attaches its appender to the root logger before each test and removes it after, so
     * only this test's events are collected.
     */
    @Rule
    public final LogCapture log = new LogCapture();

    @Test
    public void warningsHoldOnlyLevelAndMessage() {
        ErrorHandler.logWarning(ErrorHandlerLoggingTest.class, "Lemma {0} unproven", 4);
        // The expected text is the level name, a dash, then the message with {0} replaced by 4.
        assertEquals("WARN - Lemma 4 unproven", log.singleMessage(Level.WARN));
    }

    @Test
    public void errorsMapToLog4jLevelsAndNameTheCaller() {
        ErrorHandler.logError(ErrorLevel.ERROR_FATAL, ErrorHandlerLoggingTest.class, "fatal {0}", 1);
        ErrorHandler.logError(ErrorLevel.ERROR_LOW, ErrorHandlerLoggingTest.class, "low");
        // ERROR_FATAL maps to log4j FATAL, and ERROR_LOW maps to ERROR.
        assertEquals(2, log.events().size());
        assertEquals(Level.FATAL, log.events().get(0).getLevel());
        assertEquals(Level.ERROR, log.events().get(1).getLevel());
        String strFatal = log.events().get(0).getRenderedMessage();
        // Expected: level name, resolved message, a blank line, then a tab-indented Occurred in
        // naming this test file; the line number after the colon is not checked.
        assertTrue(strFatal, strFatal.startsWith("ERROR_FATAL - fatal 1\n\n\tOccurred in: ErrorHandlerLoggingTest.java:"));
        // The caller frame ends with the method name, so this test's name followed by a newline
        // shows which frame called logError.
        assertTrue(strFatal, strFatal.contains(":errorsMapToLog4jLevelsAndNameTheCaller\n"));
        assertTrue(log.events().get(1).getRenderedMessage().startsWith("ERROR_LOW - low\n"));
    }

    @Test
    public void exceptionsAreLoggedOnceExceptTheLibrarysOwn() {
        // The exception's own message keeps its braces as written, while the additional text Proof
        // {0} is resolved with 9.
        ErrorHandler.logException(new IllegalStateException("can't split {n}"), ErrorHandlerLoggingTest.class, "Proof {0}", 9);
        String strMsg = log.singleMessage(Level.ERROR);
        assertTrue(strMsg, strMsg.startsWith("EXCEPTION - Encountered exception [IllegalStateException: can't split {n}].\n"
                + "Additional Information: Proof 9\n"));
        assertTrue(strMsg, strMsg.contains("\tExceptionStack:"));
        assertTrue(strMsg, strMsg.contains("Occurred in: ErrorHandlerLoggingTest.java:"));

        log.events().clear();
        // Neither AssertException nor UserAbortException produces an event.
        ErrorHandler.logException(new AssertException("assert"), ErrorHandlerLoggingTest.class, "");
        ErrorHandler.logException(new UserAbortException(), ErrorHandlerLoggingTest.class, "");
        assertTrue(log.events().isEmpty());

        // An AssertionError is expected to be logged and then thrown again as the very same
        // object.
        AssertionError error = new AssertionError("broken");
        assertSame(error, assertThrows(AssertionError.class,
                () -> ErrorHandler.logException(error, ErrorHandlerLoggingTest.class, "")));
        assertTrue(log.singleMessage(Level.ERROR).startsWith("EXCEPTION - Encountered exception [AssertionError: broken]."));
    }

    @Test
    public void userMsgExceptionsAreNotLogged() throws Exception {
        // The UserMsgException comes from a failing Assert, which shows a dialog that
        // DialogCapture closes; clearing afterwards drops anything logged while it was built.
        Throwable thrown = DialogCapture.whileShowing(() -> UserMsgException.Assert(false, "t", "m")).thrown;
        log.events().clear();
        ErrorHandler.logException(thrown, ErrorHandlerLoggingTest.class, "");
        assertTrue(log.events().isEmpty());
    }

    @Test
    public void assertsLogAndThrowByFatality() {
        // A true condition returns true and logs nothing.
        assertTrue(ErrorHandler.Assert(true, true, ErrorHandlerLoggingTest.class, "never {0}", 1));
        assertTrue(log.events().isEmpty());

        // With the fatal flag false, a failed assert logs ASSERT_WARN at WARN and returns false;
        // with it true, it logs ASSERT at ERROR and throws.
        assertFalse(ErrorHandler.Assert(false, false, ErrorHandlerLoggingTest.class, "soft {0}", 1));
        assertTrue(log.singleMessage(Level.WARN).startsWith("ASSERT_WARN - soft 1\n"));

        log.events().clear();
        AssertException exc = assertThrows(AssertException.class,
                () -> ErrorHandler.Assert(false, true, ErrorHandlerLoggingTest.class, "hard {0}", 2));
        assertEquals("Assert failed: hard 2", exc.getMessage());
        assertTrue(log.singleMessage(Level.ERROR).startsWith("ASSERT - hard 2\n"));

        String strValue = "value";
        // AssertNotNull hands back its argument when it is not null, and throws on null even with
        // the flag false.
        assertSame(strValue, ErrorHandler.AssertNotNull(strValue, false, ErrorHandlerLoggingTest.class, "null"));
        assertThrows(AssertException.class, () -> ErrorHandler.AssertNotNull(null, false, ErrorHandlerLoggingTest.class, "null"));
    }

    @Test
    public void stackTraceStartsAtTheRequestedFrame() {
        // Start index 1 skips the Prover frame, so the output names Main.java:20:main and lists
        // only that frame under Stack.
        StackTraceElement[] arrFrames = {
                new StackTraceElement("a.Prover", "check", "Prover.java", 10),
                new StackTraceElement("a.Main", "main", "Main.java", 20) };
        assertEquals("\tOccurred in: Main.java:20:main\n\n\t Stack:\n\t\ta.Main.main(Main.java:20)\n",
                ErrorHandler.printStackTraceToString(true, 1, arrFrames));

        // Index 2 is past the end of the two frames, so the result is empty and an ASSERT_WARN is
        // logged instead.
        assertEquals("", ErrorHandler.printStackTraceToString(true, 2, arrFrames));
        assertTrue(log.singleMessage(Level.WARN).startsWith("ASSERT_WARN - Stacktrace "));
    }

    @Test
    public void noDebuggerIsAttachedToTheTestJvm() {
        // Fails when the test JVM runs under a debugger.
        assertFalse(ErrorHandler.isDebuggerPresent());
    }

    @Test
    public void measureTimeLogsOnlyWhilePerformanceTestIsActive() {
        // While the flag is off, measureTime logs nothing.
        ErrorHandler.measureTime("off");
        assertTrue(log.events().isEmpty());
        ErrorHandler.setPerformanceTestActive(true);
        try {
            ErrorHandler.measureTime("first");
            ErrorHandler.measureTime("second");
        } finally {
            // Reset in finally, because the flag is kept by ErrorHandler beyond this test.
            ErrorHandler.setPerformanceTestActive(false);
        }
        assertEquals(2, log.events().size());
        LoggingEvent first = log.events().get(0);
        assertEquals(Level.WARN, first.getLevel());
        // The first call after activation reports initialization, and the second reports the total
        // elapsed time.
        assertTrue(first.getRenderedMessage().startsWith("TimeMeasurement: Initialization at "));
        assertTrue(log.events().get(1).getRenderedMessage().contains(" Total time elapsed (brutto):"));
    }
}
