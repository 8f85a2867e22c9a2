/*
 * Checked exception that marks an action the user aborted; Assert throws it with the default
 * message when its condition is false.
 */
package turban.utils;

public class UserAbortException extends AbstractCheckedException {
	private static final long serialVersionUID = 1L;

	public UserAbortException() {
		// The default message is the simple class name plus a fixed suffix, giving
		// "UserAbortException - User aborted action".
		super(UserAbortException.class.getSimpleName() + " - User aborted action");
	}

	public UserAbortException(String str) {
		super(str);
	}

	public static void Assert(boolean bAssertTrue, String _strTodo) throws UserAbortException {
		if (bAssertTrue == false)
			throw new UserAbortException();
	}
}
