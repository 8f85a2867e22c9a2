package turban.utils;

// The exception message is built from a MessageFormat string whose arguments are resolved to debug strings
public abstract class AbstractRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 0;

    /**
     * Without arguments strFormat is the message as is, with braces and apostrophes left literal.
     */
    public AbstractRuntimeException(String strFormat, Object... input) {
        super(ErrorHandler.resolveMessageFormatStringWithArgsResolvedForDebug(strFormat, input));
    }
    /**
     * Original becomes the cause.
     */
    public AbstractRuntimeException(Throwable original,String strFormat,Object... input){
        super(ErrorHandler.resolveMessageFormatStringWithArgsResolvedForDebug(strFormat, input),original);
    }
}
