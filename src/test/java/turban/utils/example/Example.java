package turban.utils.example;

import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import org.apache.log4j.BasicConfigurator;

import turban.utils.ErrorHandler;
import turban.utils.ErrorLevel;
import turban.utils.IDebugable;
import turban.utils.UserMessageUtils;

/**
 * A caller's part of turban.utils: the calling program configures log4j, names itself and logs
 * through ErrorHandler. Run it with the command in README.md.
 */
public class Example {

    /** A caller's own class that knows how it is printed in log messages. */
    static class Proof implements IDebugable {
        private final String _strTheorem;
        private final List<String> _lstSteps;

        Proof(String strTheorem, String... arrSteps) {
            _strTheorem = strTheorem;
            _lstSteps = Arrays.asList(arrSteps);
        }

        @Override
        public String toDebugString() {
            return "Proof of " + _strTheorem + " in " + _lstSteps.size() + " steps";
        }
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();
        UserMessageUtils.setApplicationName("Prover");

        Proof proof = new Proof("a + b = b + a", "induction on a", "base case", "step case");
        ErrorHandler.logWarning(Example.class, "Proof {0} is not checked yet.", proof);
        ErrorHandler.logError(ErrorLevel.ERROR_LOW, Example.class, "Step {0} of {1} failed.", 2, proof);
        try {
            Integer.parseInt("two");
        } catch (NumberFormatException exc) {
            ErrorHandler.logException(exc, Example.class, "Could not read the step count.");
        }

        Map<String, List<Integer>> mapSteps = Collections.singletonMap("gcd", Arrays.asList(12, 18, 6));
        System.out.println(ErrorHandler.objectToDebugString(Arrays.asList(proof, mapSteps)));

        // Closes the dialog after 20 seconds, so that the example also ends where nobody clicks OK.
        Timer timer = new Timer(20000, e -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        timer.setRepeats(false);
        timer.start();
        UserMessageUtils.ShowMessageBox("Proof checked", "{0}: all steps hold.", proof.toDebugString());
        timer.stop();
    }
}
