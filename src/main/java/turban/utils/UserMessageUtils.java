/*
 * Shows Swing information and error dialogs whose titles start with an application-name prefix
 * held in static state. setApplicationName must run first for the prefix to appear, because before
 * that the prefix is empty. The title and message format strings are each resolved through
 * ErrorHandler with the same argument array, so both can use the same placeholders.
 */
package turban.utils;

import javax.swing.JOptionPane;

public class UserMessageUtils {
	private static String _strApplicationName = null;
	private static String _strMsgBoxTitleStart = ""; // empty until the application name is set
	private static String CSTR_APPL_NAME_TITLE_SEP = " - ";

	// GUI
	
	public static void setApplicationName(String strApplicationName) {
		_strApplicationName = strApplicationName;
		// The prefix is built once here: the name "Editor" turns a title "Save" into "Editor -
		// Save". Passing null gives the prefix "null - " through string concatenation.
		_strMsgBoxTitleStart = _strApplicationName + CSTR_APPL_NAME_TITLE_SEP;
	}
	
	public static String getApplicationName() {
		// Returns an empty string, not null, before any name has been set.
		return _strApplicationName != null ? _strApplicationName : "";
	}

	public static void ShowMessageBox(String strTitleFormat, String strMessageFormat, Object... arrMessageFormatArgs) {
		final String strMessage = resolveMessageFormatStringWithArgsResolvedForGui(strMessageFormat, arrMessageFormatArgs);
		final String strTitleResolved = resolveMessageFormatStringWithArgsResolvedForGui(strTitleFormat, arrMessageFormatArgs);
		final String strFullTitle = _strMsgBoxTitleStart + strTitleResolved;
		// With a null parent the dialog is not tied to any window, and the call blocks until the
		// user closes it.
		JOptionPane.showMessageDialog(null, strMessage, strFullTitle, JOptionPane.INFORMATION_MESSAGE);

	}

	public static void ShowMessageBoxError(String strTitleFormat, String strMessageFormat, Object... arrMessageFormatArgs) {
		final String strMessage = resolveMessageFormatStringWithArgsResolvedForGui(strMessageFormat, arrMessageFormatArgs);
		final String strTitleResolved = resolveMessageFormatStringWithArgsResolvedForGui(strTitleFormat, arrMessageFormatArgs);
		final String strFullTitle = _strMsgBoxTitleStart + strTitleResolved;
		JOptionPane.showMessageDialog(null, strMessage, strFullTitle, JOptionPane.ERROR_MESSAGE);
	}

	public static String resolveMessageFormatStringWithArgsResolvedForGui(String strMessageFormat, Object... arrMessageFormatArgs) {
		// Delegates so that dialogs and UserMsgException messages use the same formatting.
		return ErrorHandler.resolveMessageFormatStringWithArgsResolvedForGui(strMessageFormat, arrMessageFormatArgs);
	}
}
