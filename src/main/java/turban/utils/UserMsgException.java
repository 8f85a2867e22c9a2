/*
 * Checked exception that shows an error dialog as soon as it is constructed, using a title format
 * and a message format that share one argument array. Its exception message is the resolved
 * message text. Assert builds and throws one when a check is false, so the user sees the dialog
 * before any caller handles the exception.
 */
package turban.utils;

public class UserMsgException extends AbstractCheckedException {
  
  private static final long serialVersionUID = 0l;
  
  public UserMsgException(String strTitleFormat, String strMessageFormat, Object... arrMessageFormatArgs) {
    super(ErrorHandler.resolveMessageFormatStringWithArgsResolvedForGui(strMessageFormat, arrMessageFormatArgs));
    try {
      final String strMessageFormatted = getMessage();
      final String strTitleFormatted = ErrorHandler.resolveMessageFormatStringWithArgsResolvedForGui(strTitleFormat, arrMessageFormatArgs);
      
      // The dialog opens during construction, even if the exception is later caught and ignored.
      ErrorHandler.showMessageBoxError(strTitleFormatted, strMessageFormatted);
    } catch (Exception exc) {
      // If formatting or display fails, the failure is logged and the unresolved format strings
      // are shown instead.
      ErrorHandler.logException(exc, UserMsgException.class, "Exception in constructor!");
      ErrorHandler.showMessageBoxError(strTitleFormat, strMessageFormat);
    }
  }
  
  public static void Assert(boolean bCheck, String strTitleFormat, String strMessageFormat, Object... arrMessageFormatArgs) throws UserMsgException {
    if(bCheck == false)
      throw new UserMsgException(strTitleFormat, strMessageFormat, arrMessageFormatArgs);
  }
}
