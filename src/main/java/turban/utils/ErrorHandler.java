/*
 * Static logging, assertion and debug-formatting helpers built on log4j. Each public `logWarning`,
 * `logError`, `logException` and `Assert` overload picks a logger from a class, an `IDebugable`'s
 * class or a given Logger. It then reaches `performLogging`, which formats the message, may append
 * the current stack trace, maps the `ErrorLevel` to a log4j level and may show a Swing error
 * dialog. Message arguments are first turned into readable text by `objectToDebugString` or
 * `objectToGuiString`, which walk arrays, lists, maps and similar containers recursively. The
 * debug variant tracks the objects on the current recursion path in a per-thread identity map to
 * break cycles. Debugger detection is cached after its first call, and an opt-in timer writes
 * elapsed times to the log.
 */
package turban.utils;

import java.awt.List;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ErrorHandler {

    /**
     * While this field is being initialized it is still null, so the `logger()` argument evaluated
     * inside `getOrCreateLogger` falls back to the root logger.
     */
    private final static Logger _logger = getOrCreateLogger(ErrorHandler.class);

    /**
     * Returns this class's logger, or the log4j root logger if that is null; on any failure it
     * shows a dialog and returns null, which is why callers test `logger()` for null before using
     * it.
     */
    private static Logger logger() {
        try {
            if (_logger != null) { return _logger; }

            Logger defaultLogger = Logger.getRootLogger();
            if (defaultLogger != null) { return defaultLogger; }

            // Reached only when both loggers are null; the catch below turns it into the dialog
            // and a null result.
            throw new RuntimeException("Unknown Exception");
        } catch (Exception e) {
            showMessageBoxError("Logging does not work", ErrorHandler.class.getName()+ " could not initialize valid " + "logger.\n" + "Therefore logging is disabled." + "\n\n" + "Error:" + e.getMessage());
            return null;
        }
    }

    //region logWarning
    public static void logWarning(IDebugable callingInstance, String strFormat,
            Object... input){ logWarning(getOrCreateLogger(callingInstance.getClass()), strFormat, input);}

    /**
     * The IDebugable overload and this one resolve the logger from a class and then share the
     * Logger overload.
     */
    public static void logWarning(Class targetClass, String strFormat, Object... input) {
        Logger logger = getOrCreateLogger(targetClass);
        logWarning(logger, strFormat, input);
    }

    public static void logWarning(Logger logger, String strFormat, Object... input) {
        // A crawl-back depth of -1 makes `performLogging` skip the stack trace, so warnings are
        // logged as the message alone.
        performLogging(ErrorLevel.WARN, false, logger, -1, strFormat, input);
    }
    //endregion

    //region logError

    /**
     * Logs an error with the given level together with the current stack trace.
     *
     * @param logLevel        The level to log with
     * @param callingInstance The instance which will do the logging - usually the calling instance
     * @param strFormat       The MessageFormat string to print; {0}..{n} refer to the objects in the input-parameter list
     */
    public static void logError(ErrorLevel logLevel, IDebugable callingInstance, String strFormat, Object... input){
        // The logger is named after the runtime class of the instance, not the class declaring the
        // calling method.
        _logError(logLevel, false, getOrCreateLogger(callingInstance.getClass()), strFormat, input);
    }

    public static void logError(ErrorLevel logLevel, Class targetClass, String strFormat, Object... input) {
        Logger logger = getOrCreateLogger(targetClass);
        _logError(logLevel, false, logger, strFormat, input);
    }

    /**
     * With `showMsgBox` true and no debugger attached, a generic dialog quoting the short message
     * is also shown.
     */
    public static void logError(ErrorLevel logLevel, boolean showMsgBox, IDebugable callingInstance, String strFormat, Object... input) {
        _logError(logLevel, showMsgBox, getOrCreateLogger(callingInstance.getClass()), strFormat, input);
    }
    public static void logError(ErrorLevel logLevel, boolean showMsgBox, Class targetClass, String strFormat, Object... input) {
        _logError(logLevel, showMsgBox, getOrCreateLogger(targetClass), strFormat, input);
    }

    /**
     * Logs an error with the given level together with the current stack trace.
     *
     * @param logger    The logger to write to
     * @param strFormat The MessageFormat string to print; {0}..{n} refer to the objects in the input-parameter list
     */
    public static void logError(ErrorLevel level, Logger logger, String strFormat, Object... input) {
        _logError(level, false, logger, strFormat, input);
    }
    public static void logError(ErrorLevel level, boolean showMsgBox, Logger logger, String strFormat, Object...input){
        _logError(level, showMsgBox,logger,strFormat,input);
    }

    /**
     * Depth 3 skips the helper frames. On a JVM whose `getStackTrace` puts itself at index 0, the
     * frames are getStackTrace(0), printCurrentStackTraceToString(1), performLogging(2),
     * _logError(3), public logError(4) and its caller(5). `performLogging` passes 4 and
     * `printCurrentStackTraceToString` adds 1, so "Occurred in" names the caller.
     */
    private static void _logError(ErrorLevel level, boolean showMsgBox, Logger logger, String strFormat, Object... input){
        performLogging(level,showMsgBox,logger,3,strFormat,input);
    }

    /**
     * All logging paths converge here. The message is built first, then written at the log4j level
     * chosen by level, then possibly shown in a dialog.
     */
    private static void performLogging(ErrorLevel level, boolean showMsgBox, Logger logger, int nLevelToCrawlBack, String strFormat, Object... input){
        // Build message
        String strLogMsg = strFormat;
        // Without arguments the text is used literally, so braces or apostrophes in an already
        // resolved message are not reinterpreted by MessageFormat.
        if(input.length>0){
            strLogMsg = ErrorHandler.resolveMessageFormatStringWithArgsResolvedForDebug(strFormat,input);
        }
        // Kept before the stack trace and level prefix are added, so the end-user dialog below
        // shows only the plain message.
        String strShortMsg = strLogMsg;
        // Append the stack trace unless crawling back is disabled
        if(nLevelToCrawlBack>=0){
            // The +1 accounts for this method's own frame in the trace. Together with the +1
            // inside `printCurrentStackTraceToString`, a depth of 3 starts the printed frames at
            // index 5.
            strLogMsg = strLogMsg + "\n\n" + ErrorHandler.printCurrentStackTraceToString(true,nLevelToCrawlBack+1);
        }
        // Prefixes the enum name, e.g. "ASSERT_WARN - Assert text".
        strLogMsg = level + " - " + strLogMsg;
        try{
            // Log message
            switch(level){
                // WARN and ASSERT_WARN map to log4j WARN, ERROR_FATAL maps to FATAL, and the other
                // four levels map to ERROR, so every `ErrorLevel` constant has a case.
                case WARN:
                case ASSERT_WARN:
                    logger.warn(strLogMsg);
                    break;
                case ERROR_FATAL:
                    logger.log(Level.FATAL,strLogMsg);
                    break;
                case ERROR_LOW:
                case ERROR_HIGH:
                case EXCEPTION:
                    logger.error(strLogMsg);
                    break;
                case ASSERT:
                    logger.error(strLogMsg);
                    break;
            }
        }catch(Exception ex){
            // A failure inside the logging call, including a NullPointerException from a null
            // logger, is reported by dialog rather than propagated to the caller.
            showMessageBoxError("Logging error", "Error " + ErrorHandler.class.getName() + " could not invoke log4j. \n\n" + "Exception: " + ex.getMessage());
        }

        // Show message box
        if(ErrorHandler.isDebuggerPresent()){
            // When the JVM was started with a jdwp agent, every message logged here, warnings
            // included, pops a dialog with the full text regardless of `showMsgBox`.
            showMessageBoxError( "Encountered error:",strLogMsg);
        }else if(showMsgBox){
            // Outside a debugger a dialog appears only on request and shows only the short message
            // without the stack trace.
            showMessageBoxError( "Encountered severe error", "Some severe internal error has occurred.\nPlease contact" +
                    " your support team to analyze log-file.\n\nShort Error Description:\n"+strShortMsg);
        }
    }

    /**
     * `JOptionPane.showMessageDialog` is modal, so the calling thread waits until the user closes
     * the dialog.
     */
    protected static void showMessageBoxError(String strHeader, String strDescription){
        javax.swing.JOptionPane.showMessageDialog(null,strDescription,strHeader,JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Logs an exception together with its stack trace.
     *
     * @param eError          The error that occurred
     * @param callingInstance The instance which will do the logging - usually the calling instance
     * @param strFormat       Additional information; {0}..{n} refer to the objects in the input-parameter list
     */
    public static void logException(Throwable eError, IDebugable callingInstance, String strFormat,
            Object... input) {
        // Any Throwable raised while logging is caught and reported by dialog. Unlike the other
        // `logException` overloads, this one does not rethrow an Error after logging.
        try {
            _logException(eError,false,getOrCreateLogger(callingInstance.getClass()),strFormat,input);
        }catch(Throwable e){
            showMessageBoxError("Exception occurred during error-logging","Exception ["+e+"] occurred during error logging of exception ["+eError+"].\nUnable to write to log-file!");
        }
    }

    /**
     * Tries three stages in order: arguments converted to debug strings, then the raw arguments,
     * and finally the unchanged pattern. For example, "{0,number}" with 5 fails with the debug
     * string "5" but succeeds with the Integer 5, yielding "5".
     */
    protected static String resolveMessageFormatStringWithArgsResolvedForDebug(String strFormat, Object... params){
        String strTemp;
        try {
            // Each argument is converted with a fresh cycle map, so an object seen in one argument
            // is not flagged as a cycle in another.
            Object[] strTempArgs = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                strTempArgs[i] = objectToDebugString(params[i], true);
            }
            // Throws where the debug strings do not fit the pattern (e.g. {0,number}), so the raw
            // arguments get their turn; resolveMessageFormatString would only log it.
            MessageFormat.format(strFormat, strTempArgs);
            strTemp = resolveMessageFormatString(strFormat, strTempArgs);
        } catch (Exception e2) {
            try {
                // Retrying with the original arguments lets typed format elements such as number
                // or date receive the values they expect.
                strTemp = resolveMessageFormatString(strFormat, params);
            } catch (Exception e3) {
                String  strError = "Error resolving strFormat [" + strFormat + "].";
                // If no logger is available, the failure is shown in a dialog instead.
                if(logger()!=null){
                    logger().error(strError, e3);
                } else {
                    showMessageBoxError("Error in " + ErrorHandler.class.getName(),strError + "\n\nError:\n" + e3);
                }
                // As a last resort the pattern is returned unformatted, so callers always get a
                // non-null string when `strFormat` is non-null.
                strTemp = strFormat;
            }
        }
        return strTemp;
    }


    /**
     * Same as the IDebugable overload without a dialog option, except that a Throwable that is not
     * an Exception is rethrown below after logging.
     */
    public static void logException(Throwable eError, boolean showMsgBox, IDebugable callingInstance, String strFormat, Object... input) {
        try {
            _logException(eError,showMsgBox,getOrCreateLogger(callingInstance.getClass()),strFormat,input);
        }catch(Throwable e){
            showMessageBoxError("Exception occurred during error-logging","Exception ["+e+"] occurred during error logging of exception ["+eError+"].\nUnable to write to log-file!");
        }
        // The cast to Error lets logged Errors keep propagating to the caller after they have been
        // recorded.
        if(!(eError instanceof Exception))throw (Error)eError;
    }

    public static void logException(Throwable eError, Class targetClass, String strFormat, Object... input) {
        try{
            _logException(eError,false,getOrCreateLogger(targetClass),strFormat,input);
        }catch(Throwable e){
            showMessageBoxError("Exception occurred during error-logging","Exception ["+e+"] occurred during error logging of exception ["+eError+"].\nUnable to write to log-file!");
        }
        if(!(eError instanceof Exception))throw (Error)eError;
    }

    public static void logException(Throwable eError, boolean showMsgBox, Class targetClass, String strFormat, Object... input) {
        try{
            _logException(eError,showMsgBox,getOrCreateLogger(targetClass),strFormat,input);
        }catch(Throwable e){
            // This overload reports only the secondary exception's message, where the others print
            // the whole exception via `toString`.
            showMessageBoxError("Exception occurred during error-logging","Exception ["+e.getMessage()+"] occurred during " +
                    "error logging of exception [" +eError+"].\nUnable to write to log-file!");
        }
        if(!(eError instanceof Exception))throw (Error)eError;
    }

    public static void logException(Throwable eError, Logger logger, String strFormat, Object... input) {
        try {
            _logException(eError,false,logger,strFormat,input);
        }catch(Throwable e){
            showMessageBoxError("Exception occurred during error-logging","Exception ["+e+"] occurred during error logging of exception ["+eError+"].\nUnable to write to log-file!");
        }
        if(!(eError instanceof Exception))throw (Error)eError;
    }

    /**
     * Builds one text block from the exception's type, message, optional extra information and
     * stack trace. It logs that block at EXCEPTION level with a stack depth of 3, so the entry
     * contains both the exception's frames and the frames of the logging call site.
     */
    private static void _logException(Throwable eError, boolean showMsgBox, Logger logger, String strFormat,
            Object... input) {
        // These three types are returned without logging. An AssertException has already been
        // logged by `_assert` before it was thrown, so logging it here would duplicate the entry.
        if(eError instanceof UserMsgException || eError instanceof AssertException || eError instanceof UserAbortException)
            return;
        String strExStr;
        // A null or blank message falls back to `toString`, which gives at least the class name.
        if(eError.getMessage()!=null && !eError.getMessage().trim().equals(""))
            strExStr = eError.getMessage();
        else
            strExStr = eError.toString();
        String strErrorDescr =  "Encountered exception [" + eError.getClass().getSimpleName() + ": " + strExStr + "].";
        // An empty `strFormat` adds no "Additional Information" section.
        if(!strFormat.equals("")){
            strErrorDescr += "\nAdditional Information: " + resolveMessageFormatStringWithArgsResolvedForDebug(strFormat, input) + "\n";
        }
        // Printed from index 0 without the "Occurred in" header, so every frame recorded in the
        // exception appears, indented by two tabs.
        strErrorDescr += "\n\n" + "\tExceptionStack:" +
                ErrorHandler.printStackTraceToString(false, 0, eError.getStackTrace()) + "\n\n";
        // Only strFormat took the arguments, so the exception message and stack text stay literal.
        performLogging(ErrorLevel.EXCEPTION,showMsgBox,logger,3,strErrorDescr);
    }
    //endregion

    /**
     * @param condition       If the condition is false, the assertion fails and is logged.
     * @param errorIsFatal    If true, a failed assertion throws an AssertException.
     * @param callingInstance The calling class
     * @param strFormat       The MessageFormat string to print; {0}..{n} refer to the objects in the input-parameter list
     * @return true if assert passes, false otherwise (if errors are not considered being fatal).
     */
    public static boolean Assert(boolean condition, boolean errorIsFatal, Class callingInstance, String strFormat,
            Object... input) {
        // `callingInstance` here is a Class and only chooses the logger; a failed check names the
        // caller of Assert in its "Occurred in" line.
        return _assert(condition,errorIsFatal,false,getOrCreateLogger(callingInstance),strFormat,input);
    }


    /**
     * @param condition       If the condition is false, the assertion fails and is logged.
     * @param errorIsFatal    If true, a failed assertion throws an AssertException.
     * @param showMsgBox      If true, a message box is shown for a failed assertion.
     * @param callingInstance The calling class
     * @param strFormat       The MessageFormat string to print; {0}..{n} refer to the objects in the input-parameter list
     * @return true if assert passes, false otherwise (if errors are not considered being fatal).
     */
    public static boolean Assert(boolean condition, boolean errorIsFatal, boolean showMsgBox, Class callingInstance,
            String strFormat, Object... input) {
        // As above, but a failed assertion can also show the generic dialog when no debugger is
        // present.
        return _assert(condition,errorIsFatal,showMsgBox,getOrCreateLogger(callingInstance),strFormat,input);
    }

    public static boolean Assert(boolean condition, boolean errorIsFatal, Logger logger, String errMessage,
            Object... input){
        return _assert(condition,errorIsFatal,false,logger,errMessage,input);
    }

    public static boolean Assert(boolean condition, boolean errorIsFatal, boolean showMsgBox, Logger logger, String errMessage,
            Object... input){
        return _assert(condition,errorIsFatal,showMsgBox,logger,errMessage,input);
    }

    public static boolean Assert(boolean condition, boolean errorIsFatal, IDebugable callingInstance, String strFormat,
            Object... input) {
        return _assert(condition,errorIsFatal,false,getOrCreateLogger(callingInstance.getClass()),strFormat,input);
    }

    public static boolean Assert(boolean condition, boolean errorIsFatal, boolean showMsgBox, IDebugable callingInstance,
            String strFormat, Object... input) {
        return _assert(condition,errorIsFatal,showMsgBox,getOrCreateLogger(callingInstance.getClass()),strFormat,input);
    }


    /**
     * A passing condition returns true at once without formatting anything. A fatal failure is
     * logged at ASSERT level and throws; a non-fatal failure is logged at ASSERT_WARN and returns
     * false.
     */
    private static boolean _assert(boolean condition, boolean errorIsFatal, boolean showMsgBox, Logger logger,
            String errMessage, Object... input) {
        if(condition)return true;
        ErrorLevel errLevel = errorIsFatal?ErrorLevel.ASSERT:ErrorLevel.ASSERT_WARN;
        String strMessage = errMessage;
        // The message is resolved here, and `performLogging` then receives no arguments, so it is
        // not formatted a second time.
        if(input.length>0)
            strMessage = ErrorHandler.resolveMessageFormatStringWithArgsResolvedForDebug(errMessage,input);
        performLogging(errLevel,showMsgBox,logger,3,strMessage);
        if(errorIsFatal){
            // The AssertException carries the already resolved text behind "Assert failed: ".
            // Since no arguments accompany it, the exception constructor keeps that text
            // unchanged.
            throw new AssertException("Assert failed: "+strMessage);
        }
        return false;
    }

    /**
     *
     * @param inputField E.g. an allocated object
     * @param callingInstance The calling class
     * @param strFormat The MessageFormat string to print if the object is null
     * @return The same object that was passed as parameter, once it has been found not to be null
     * @throws AssertException if the object is null.
     */
    public static <T extends Object> T AssertNotNull(T inputField, boolean showMsgBox, Class callingInstance, String strFormat, Object... input){
        // Passes `errorIsFatal` as true, so a null value is logged and raises AssertException,
        // while a non-null value is returned as given. The "Occurred in" frame of the log entry is
        // this method.
        Assert(inputField!=null, true, showMsgBox, callingInstance, strFormat, input);
        return inputField;
    }



    /**
     * Formats with MessageFormat, then with String.format when strFormat holds %s or %d. On
     * any exception the failure is logged and strFormat is returned unchanged.
     */
    public static String resolveMessageFormatString(String strFormat, Object... input) {
        // Used by both resolve variants. Its own failures are logged and swallowed here, so it
        // returns instead of throwing.
        try {
            // With no arguments the pattern is returned as is, so MessageFormat's quote and brace
            // rules do not apply to it.
            if(input.length==0)
                return strFormat;
            String strResult = MessageFormat.format(strFormat, input);
            // `String.format` is then applied to the MessageFormat result using the same argument
            // array, so %s and %d take arguments from position 0. For example, "{0}: %s" with
            // ["a"] gives "a: %s" and then "a: a".
            if(strFormat.contains("%s") || strFormat.contains("%d")){
                ErrorHandler.logWarning(ErrorHandler.class,"The format string [" + strFormat + "] contains old-style " +
                        "format markings ");
                strResult = String.format(strResult,input);
            }
            return strResult;
        } catch (Exception e) {
            // Logged through the Class overload of `logException`, which records this exception's
            // stack and the call site.
            ErrorHandler.logException(e,ErrorHandler.class,"Encountered exception in buildMessageFormatString with " +
                    "strFormat:[" + strFormat + "]");
            return strFormat;
        }
    }

    /**
     * Produces user-facing text and tests types in a fixed order. Strings are returned as is,
     * Optionals are unwrapped, `IGuifiable` supplies its own text, and containers are joined with
     * ", ". Unlike `objectToDebugString`, it adds no counts or type headers except for maps, and
     * it keeps no cycle map.
     */
    public static String objectToGuiString(Object objInput){
        try {
            // null becomes the shared ">!NULL!<" marker.
            if (objInput == null) return CSTR_SYMBOL_NULL;
            if (objInput instanceof String) {
                return (String) objInput;
            }
            if(objInput instanceof Optional){
                // An empty Optional becomes null and therefore the null marker.
                return objectToGuiString(((Optional)objInput).orElse(null));
            }
            if (objInput instanceof IGuifiable) {
                return ((IGuifiable) objInput).toGuiString();
            }
            // Works for primitive arrays too, since elements are read reflectively and boxed; for
            // example, int[]{1, 2} gives "1, 2".
            if (objInput.getClass().isArray()) {
                Enumeration<Object> eEnum = convertArrayToEnumeration(objInput);
                String strText = "";
                while (eEnum.hasMoreElements()) {
                    if (!strText.equals("")) strText += ", ";
                    strText += objectToGuiString(eEnum.nextElement());
                }
                return strText;
            }
            // An enum class is rendered as its constants in declaration order, e.g.
            // ErrorLevel.class gives "WARN, ERROR_LOW, ERROR_HIGH, ERROR_FATAL, EXCEPTION, ASSERT,
            // ASSERT_WARN"; any other class gives its simple name.
            if (objInput instanceof Class) {
                Class cClass = (Class) objInput;
                if (cClass.isEnum()) {
                    Object[] oArr = cClass.getEnumConstants();
                    String strResult = "";
                    for (Object o : oArr) {
                        if (!strResult.equals(""))
                            strResult += ", ";
                        strResult += o.toString();
                    }
                    return strResult;
                }
                return cClass.getSimpleName();
            }
            // This is the AWT List component, whose items are strings.
            if (objInput instanceof List) {
                List list = (List) objInput;
                String strText = "";
                for (int i = 0; i < list.getItemCount(); i++) {
                    String m = list.getItem(i);
                    if (!strText.equals("")) strText += ", ";
                    strText += objectToGuiString(m);
                }
                return strText;
            }
            if (objInput instanceof java.util.List) {
                java.util.List list = (java.util.List) objInput;
                String strText = "";
                for (int i = 0; i < list.size(); i++) {
                    if (!strText.equals("")) strText += ", ";
                    Object obj = list.get(i);
                    strText += objectToGuiString(obj);
                }
                return strText;
            } else if (objInput instanceof Map) {
                Map map = (Map) objInput;
                String strText = map.getClass().getName() + " [" + map.size() + "] Items" + ":\n";
                for (Object oKey : map.keySet()) {
                    Object oValue = map.get(oKey);
                    strText += "\tKey:" + objectToGuiString(oKey) + "; Value:" + objectToGuiString(oValue) + "\n";
                }
                return strText;
            }
            else if (objInput instanceof DefaultMutableTreeNode) {
                // A tree node shows only its user object.
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) objInput;
                return objectToGuiString(treeNode.getUserObject());
            }
            else if (objInput instanceof Throwable) {
                // Gives the simple class name and message, e.g. "IOException (disk full)".
                return objInput.getClass().getSimpleName() + " (" + ((Throwable) objInput).getMessage() + ")";
            }
            return objInput.toString();
        } catch (Throwable e) {
            // On failure the error is logged with no extra text and the plain `toString` is used
            // instead.
            logException(e, ErrorHandler.class, "");
            return objInput.toString();
        }
    }

    /**
     * Mirrors the debug variant, using GUI strings first and the raw arguments second.
     */
    public static String resolveMessageFormatStringWithArgsResolvedForGui(String strFormat,
            Object... input) {
        String strTemp;
        try {
            Object[] strTempArgs = new Object[input.length];
            for (int i = 0; i < input.length; i++) {
                strTempArgs[i] = objectToGuiString(input[i]);
            }
            // As in the debug variant: throws where the GUI strings do not fit the pattern.
            MessageFormat.format(strFormat, strTempArgs);
            strTemp = resolveMessageFormatString(strFormat, strTempArgs);
        } catch (Exception newEx2) {
            try {
                strTemp = resolveMessageFormatString(strFormat, input);
            } catch (Exception newEx3) {
                // Only if the raw-argument retry also throws, the first error is logged with a
                // dialog and a marker is appended to the unformatted pattern.
                logException(newEx2,true, ErrorHandler.class, "");
                strTemp = strFormat + " " + "!Internal Error resolving symbols!";
            }
        }
        return strTemp;
    }

    /**
     * log4j's `Logger.getLogger(Class)` returns the logger named after the class's full name and
     * reuses it on later calls.
     */
    private static Logger getOrCreateLogger(Class targetClass) {
        try {
            // A null class fails this fatal assertion, and the resulting AssertException is
            // handled by the catch below.
            _assert(targetClass != null, true, true, logger(), "Variable targetClass==null.");
            return Logger.getLogger(targetClass);
        } catch (Exception e) {
            if(logger()!=null){
                logger().error("Exception in getOrCreateLogger. Could not create logger for class [" +
                        targetClass.getName() + "].", e);
            }
            return null;
        }
    }

    // Per-thread set of objects currently being resolved, used to detect circular references
    private static ThreadLocal<IdentityHashMap<Object,Object>> threadLocalHashmap=new ThreadLocal<>();

    /**
     * Returned for null input by both converters, and by the debug variant for an empty Optional
     * or a cleared WeakReference.
     */
    final static String CSTR_SYMBOL_NULL = ">!NULL!<";

    /**
     * Top-level entry point. It starts with a fresh cycle map and then drops the thread-local, so
     * no map is left bound to this thread after the call.
     */
    public static String objectToDebugString(Object input){
        String ret = objectToDebugString(input, true);
        if(threadLocalHashmap.get()!=null) threadLocalHashmap.remove();
        return ret;
    }


    /**
     * Does the type-specific rendering, testing types in a fixed order. Nested elements go back
     * through `objectToDebugString` with false, so they share the current thread's map and cycles
     * anywhere in the walk are caught. Optional and WeakReference contents are resolved directly,
     * without the map check.
     */
    private static String objectToDebugString_lf_realResolve(Object input){
        if (input.getClass().isArray()) {
            Enumeration<Object> eEnum = convertArrayToEnumeration(input);
            String strText = "";
            int iCounter=0;
            while (eEnum.hasMoreElements()) {
                if(!strText.equals(""))strText+=", ";
                strText += objectToDebugString(eEnum.nextElement(), false);
                iCounter++;
            }
            // Example: new int[]{1, 2} gives "Array [I [2] Items:\n1, 2", since `getName` of an
            // int array is "[I".
            return "Array " + input.getClass().getName() + " [" + iCounter + "] Items" + ":\n" + strText;
        } else if (input instanceof Class) {
            Class cClass = (Class) input;
            if (cClass.isEnum()) {
                Object[] oArr = cClass.getEnumConstants();
                String strResult = "";
                for (Object o : oArr) {
                    if (!strResult.equals("")) strResult += ", ";
                    strResult += o.toString();
                }
                return "Enum [" + strResult + "]";
            }
            return "Class [" + cClass.getSimpleName() + "]";
        }else if (input instanceof IDebugable) {
            // Tested before the List and Map cases, so a collection that implements IDebugable is
            // rendered by its own `toDebugString`.
            return ((IDebugable) input).toDebugString();
        } else if(input instanceof Optional){
            Object oValue = ((Optional)input).orElse(null);
            // An empty Optional yields the null marker, while a present value is rendered as the
            // value itself without any Optional wrapper text.
            return oValue!=null?objectToDebugString_lf_realResolve(oValue):CSTR_SYMBOL_NULL;
        }else if (input instanceof List) {
            List list = (List) input;
            // The AWT List component's item count and items, one tab-indented string per line.
            String strText = list.getClass().getName() + " [" + list.getItemCount() + "] Items" + ":\n";
            for (int i = 0; i < list.getItemCount(); i++) {
                String m = list.getItem(i);
                strText += "\t" + objectToDebugString(m, false) + "\n";
            }
            return strText;
        } else if (input instanceof java.util.List) {
            java.util.List list = (java.util.List) input;
            // Example: an ArrayList of "a" and "b" gives "java.util.ArrayList [2]
            // Items:\n\ta\n\tb\n".
            String strText = list.getClass().getName() + " [" + list.size() + "] Items" + ":\n";
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                strText += "\t" + objectToDebugString(obj, false) + "\n";
            }
            return strText;
        } else if (input instanceof Map) {
            Map map = (Map) input;
            String strText = map.getClass().getName() + " [" + map.size() + "] Items" + ":\n";
            for (Object oKey : map.keySet()) {
                Object oValue = map.get(oKey);
                strText += "\tKey:" + objectToDebugString(oKey, false) +
                        "; Value:" + objectToDebugString(oValue, false) + "\n";
            }
            return strText;
        }else if (input instanceof javax.swing.tree.DefaultMutableTreeNode) {
            DefaultMutableTreeNode treeNode = (javax.swing.tree.DefaultMutableTreeNode) input;
            // Shows the node's simple class name around its debug-rendered user object.
            return treeNode.getClass().getSimpleName() + " [" + objectToDebugString(treeNode.getUserObject(),false) + "]";
        }else if (input instanceof Throwable) {
            return input.getClass().getSimpleName()+" ("+((Throwable)input).getMessage()+")";
        } else if (input instanceof WeakReference){
            Object oRef = ((WeakReference)input).get();
            // Wraps the referent, or the null marker if the reference has been cleared, e.g.
            // "WRef(>!NULL!<)".
            return "WRef(" + (oRef!=null?objectToDebugString_lf_realResolve(oRef):CSTR_SYMBOL_NULL) + ")";
        }
        return input.toString();
    }

    /**
     * Passing true starts a new cycle map. Passing false continues the map of the enclosing call,
     * so objects already on the current recursion path are recognised.
     */
    public static String objectToDebugString(Object input, boolean blnInitializeMap) {
        try{
            if(input==null) return CSTR_SYMBOL_NULL;
            // Make sure that the map has been initialized
            if(blnInitializeMap||threadLocalHashmap.get()==null){
                if(threadLocalHashmap.get()!=null) threadLocalHashmap.remove();
                threadLocalHashmap.set(new IdentityHashMap<Object,Object>());
            }
            // Identity-based lookup detects circular references without relying on hashCode/equals
            if((threadLocalHashmap.get().containsKey(input))){
                return ">!Circle Detected And BROKEN On Object " + input.toString() + " !<";
            }
            if(threadLocalHashmap.get() == null){
                threadLocalHashmap.set(new IdentityHashMap<Object,Object>());
            }
            IdentityHashMap hashMap = threadLocalHashmap.get();
            // Adding the object before rendering and removing it afterwards tracks only the
            // current path. An object that appears twice side by side, rather than nested, is
            // rendered twice and not flagged.
            hashMap.put(input,input);
            String strRet = objectToDebugString_lf_realResolve(input);
            hashMap.remove(input);
            return strRet;
        } catch (Exception e) {
            // On a rendering failure a warning is logged and the plain `toString` is used; the
            // inner catch covers the case where building the warning text itself fails.
            if(logger()!=null){
                try {
                    logger().warn("Unable to resolve object [" + input.getClass().getName() + "]. Content: [" + input.toString() + "]", e);
                } catch (Exception eInner) {
                    logger().warn("Unable to resolve object", eInner);
                }
            }
            return input.toString();
        }
    }

    /**
     * A non-array argument fails a fatal assertion with AssertException. The returned Enumeration
     * reads elements through `java.lang.reflect.Array`, so primitive values come back boxed, and
     * the length is read once when the enumeration is created.
     */
    public static Enumeration<Object> convertArrayToEnumeration(final Object objTarget) {
        Assert(objTarget.getClass().isArray(), true, ErrorHandler.class, "Object objTarget [{0}] is not an array!", objTarget);

        final Enumeration<Object> aEnumTarget =
                new Enumeration<Object>() {
                    int size = Array.getLength(objTarget);
                    int cursor = 0;

                    @Override
                    public boolean hasMoreElements() {
                        return cursor < size;
                    }

                    @Override
                    public Object nextElement() {
                        // `Array.get` throws ArrayIndexOutOfBoundsException if called after
                        // `hasMoreElements` has returned false.
                        return Array.get(objTarget, cursor++);
                    }
                };
        return aEnumTarget;
    }

    /**
     * The +1 skips this method's own frame in the trace.
     */
    public static String printCurrentStackTraceToString(boolean onlyLongVersion,int iLevelsToUnwind) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        return printStackTraceToString(onlyLongVersion, iLevelsToUnwind + 1,st);
    }

    /**
     * A negative level count fails a fatal assertion. A count not smaller than the stack length is
     * logged as a non-fatal assertion, and an empty string is then returned.
     */
    public static String printStackTraceToString(boolean onlyLongVersion, int iLevelsToUnwind, StackTraceElement[] stElements){
        Assert(iLevelsToUnwind>=0,true,ErrorHandler.class,"iLevelsToUnwind [{0}] <0!",iLevelsToUnwind);
        String strVal = "";
        if(Assert(iLevelsToUnwind<stElements.length, false, ErrorHandler.class,"Stacktrace [{0}] is smaller than levels to unwind [{1}].",stElements, iLevelsToUnwind)){
            if(onlyLongVersion){
                // The long form first names the first kept frame, e.g. "Occurred in:
                // Foo.java:42:bar", and then lists the frames.
                strVal  = "\t" + "Occurred in: " + stElements[iLevelsToUnwind].getFileName() + ":" + stElements[iLevelsToUnwind].getLineNumber() + ":"
                        + stElements[iLevelsToUnwind].getMethodName() + "\n\n";
                strVal += "\t" + " Stack:";
            }
            // Every frame from the unwind index to the bottom of the stack is listed, one per line
            // after two tabs.
            for (int i = iLevelsToUnwind; i < stElements.length; i++) {
                strVal += "\n\t\t" + stElements[i].toString();
            }
            strVal+="\n";
        }
        return strVal;
    }

    /**
     * Caches the detection result so the JVM arguments are inspected only on the first call.
     */
    private static boolean _blnIsDebuggerPresentCalledAlready = false;
    private static boolean _blnIsDebuggerPresentResult = false;
    public static boolean isDebuggerPresent() {
        if(!_blnIsDebuggerPresentCalledAlready ){
            boolean blnResult;
            try {
                RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
                String strDebugstring = runtimeMxBean.getInputArguments().toString();
                // `getInputArguments().toString()` starts with "[", so a match can never be at
                // index 0 and > 0 means the jdwp agent option is present. Any failure counts as no
                // debugger.
                blnResult = strDebugstring.indexOf("-agentlib:jdwp") >0 ;
            }catch(Exception e0){
                blnResult = false;
            }
            _blnIsDebuggerPresentResult = blnResult;
            _blnIsDebuggerPresentCalledAlready = true;
        }
        return _blnIsDebuggerPresentResult;
    }

    /**
     * Off by default; `measureTime` returns immediately until `setPerformanceTestActive(true)` is
     * called.
     */
    private static boolean _blnPerformPerformanceTest=false;
    public static boolean isPerformanceTestActive(){
        return _blnPerformPerformanceTest;
    }
    public static void setPerformanceTestActive(boolean value){
        _blnPerformPerformanceTest = value;
    }
    private static long _timeStampLastBeforeWriteLogFile=0;
    private static long _timeStampLastAfterWriteToLogFile=0;
    /**
     * The first call logs "Initialization at <time>". Each later call reports brutto time since
     * the previous call started, the time that call spent logging, and netto time since that
     * logging ended. Example: previous start 1000 ms, previous log finished at 1004 ms and now is
     * 1050 ms, giving brutto 50, logging 4 and netto 46.
     */
    public static void measureTime(String strComment){
        if(!_blnPerformPerformanceTest) return;
        long lCurrentTime = System.currentTimeMillis();
        Date date = new Date(lCurrentTime);
        // "SSSS" zero-pads the milliseconds to four digits, e.g. 123 ms prints as "0123".
        String timeFormatted= new SimpleDateFormat("dd.MMM.yyyy HH:mm:ss:SSSS").format(date);
        StringBuilder buffer = new StringBuilder(255);
        buffer.append("TimeMeasurement: ");
        if(_timeStampLastBeforeWriteLogFile ==0){
            buffer.append("Initialization at ");
            buffer.append(timeFormatted);
        }else{
            long lTotalTimeElapsedBrutto = (lCurrentTime - _timeStampLastBeforeWriteLogFile);
            long lTotalTimeElapsedNetto = (lCurrentTime - _timeStampLastAfterWriteToLogFile);
            buffer.append(timeFormatted);
            buffer.append(" Total time elapsed (brutto):");
            buffer.append(lTotalTimeElapsedBrutto);
            buffer.append("ms (Time needed for logging measurement:");
            buffer.append((_timeStampLastAfterWriteToLogFile -_timeStampLastBeforeWriteLogFile));
            buffer.append("ms; Netto Time Elapsed:");
            buffer.append(lTotalTimeElapsedNetto);
            buffer.append("ms)");
        }
        buffer.append("; Comment: ");
        buffer.append(strComment);
        // Written straight to log4j at WARN level, bypassing `performLogging`, so no stack trace
        // or dialog is produced.
        getOrCreateLogger(ErrorHandler.class).log(Level.WARN,buffer.toString());
        _timeStampLastBeforeWriteLogFile = lCurrentTime;
        // Taken after the log write, so the next call can separate the time spent logging from the
        // measured interval.
        _timeStampLastAfterWriteToLogFile = System.currentTimeMillis();
    }

}
