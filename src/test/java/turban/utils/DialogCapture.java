/*
 * Runs a call on a daemon thread and polls the open windows until a showing dialog that holds a
 * JOptionPane appears. It then copies the dialog's title, message and message type, and disposes
 * the dialog on the event thread so the blocked call can return. Finally it joins the worker and
 * keeps anything the call threw. A test fails if no dialog appears, or the call does not return,
 * within the timeout.
 */
package turban.utils;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs a call that shows a modal message dialog on a thread of its own, waits for
 * the dialog, reads it and closes it, so that no test hangs.
 */
public class DialogCapture {
    /**
     * Bounds both the wait for the dialog and the wait for the call to return, so one capture can
     * take up to about ten seconds before failing.
     */
    private static final long CLNG_TIMEOUT_MS = 5000;

    public interface Call {
        void run() throws Throwable;
    }

    public String strTitle;
    public Object message;
    public int nMessageType;
    /** What the call threw, or null. */
    public Throwable thrown;

    public static DialogCapture whileShowing(Call call) throws Exception {
        DialogCapture result = new DialogCapture();
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        // A daemon thread cannot keep the JVM alive if the call never returns.
        thread.setDaemon(true);
        thread.start();
        long lDeadline = System.currentTimeMillis() + CLNG_TIMEOUT_MS;
        JDialog dialog = null;
        // Polls every 50 ms, so the 5000 ms deadline allows about 100 lookups.
        while (dialog == null && System.currentTimeMillis() < lDeadline) {
            Thread.sleep(50);
            dialog = findShowingDialog();
        }
        if (dialog == null) fail("No dialog was shown within " + CLNG_TIMEOUT_MS + " ms");
        JOptionPane pane = findOptionPane(dialog);
        result.strTitle = dialog.getTitle();
        result.message = pane.getMessage();
        result.nMessageType = pane.getMessageType();
        final JDialog dialogToClose = dialog;
        // Disposing the modal dialog on the event thread is what lets the call blocked on the
        // worker thread return.
        SwingUtilities.invokeAndWait(dialogToClose::dispose);
        thread.join(CLNG_TIMEOUT_MS);
        if (thread.isAlive()) fail("The call did not return after its dialog was closed");
        result.thrown = thrown.get();
        return result;
    }

    private static JDialog findShowingDialog() {
        for (Window window : Window.getWindows()) {
            // Dialogs without a JOptionPane in their content pane are skipped.
            if (window instanceof JDialog && window.isShowing() && findOptionPane((JDialog) window) != null)
                return (JDialog) window;
        }
        return null;
    }

    private static JOptionPane findOptionPane(JDialog dialog) {
        for (Component component : dialog.getContentPane().getComponents()) {
            if (component instanceof JOptionPane) return (JOptionPane) component;
        }
        return null;
    }
}
