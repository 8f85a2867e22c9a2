package turban.utils;

/**
 * All non-runtime exceptions shall inherit from this class.
 * The exception message is built from a MessageFormat string whose arguments are resolved to debug strings by
 * ErrorHandler.
 */
public abstract class AbstractCheckedException extends Exception {
    private static final long serialVersionUID = 0;

    /**
     * Arguments become debug strings before formatting; without arguments strFormat becomes the
     * message unchanged.
     */
    public AbstractCheckedException(String strFormat, Object... input) {
        super(ErrorHandler.resolveMessageFormatStringWithArgsResolvedForDebug(strFormat, input));
    }
    /**
     * Same message rules; original is kept as the cause.
     */
    public AbstractCheckedException(Throwable original,String strFormat,Object... input){
        super(ErrorHandler.resolveMessageFormatStringWithArgsResolvedForDebug(strFormat, input),original);
    }
}
