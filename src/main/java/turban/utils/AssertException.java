/*
 * Unchecked exception that `ErrorHandler` throws when a fatal assertion fails.
 */
package turban.utils;

public class AssertException extends AbstractRuntimeException {
    private static final long serialVersionUID = 0;

    public AssertException(String msg) {
        super(msg);
    }
}
