/*
 * Checks, with DialogCapture closing each dialog, that message boxes get a title made of the
 * application name and the resolved title. It also checks that they resolve the message from GUI
 * strings of the arguments and use the information or error type.
 */
package turban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;

import org.junit.Test;

public class UserMessageUtilsTest {

    @Test
    public void messageBoxesCarryTheApplicationNameAndResolvedTexts() throws Exception {
        // Set before the dialogs are built, since each title shows it.
        UserMessageUtils.setApplicationName("Prover");
        DialogCapture info = DialogCapture.whileShowing(
                () -> UserMessageUtils.ShowMessageBox("Lemma {0}", "{0} holds for {1}", 7, new int[] {1, 2}));
        assertEquals("Prover - Lemma 7", info.strTitle);
        // The int array argument appears in its GUI form, 1, 2.
        assertEquals("7 holds for 1, 2", info.message);
        assertEquals(JOptionPane.INFORMATION_MESSAGE, info.nMessageType);

        DialogCapture error = DialogCapture.whileShowing(
                () -> UserMessageUtils.ShowMessageBoxError("Lemma {0}", "{0} fails", 8));
        assertEquals("Prover - Lemma 8", error.strTitle);
        assertEquals("8 fails", error.message);
        assertEquals(JOptionPane.ERROR_MESSAGE, error.nMessageType);
    }

    @Test
    public void userMsgExceptionShowsItsErrorDialogWhenBuilt() throws Exception {
        DialogCapture shown = DialogCapture.whileShowing(
                () -> UserMsgException.Assert(false, "File {0}", "Cannot open {0}", "proof.txt"));
        assertTrue(shown.thrown instanceof UserMsgException);
        assertEquals("Cannot open proof.txt", shown.thrown.getMessage());
        assertEquals("File proof.txt", shown.strTitle);
        assertEquals("Cannot open proof.txt", shown.message);
        assertEquals(JOptionPane.ERROR_MESSAGE, shown.nMessageType);
    }
}
