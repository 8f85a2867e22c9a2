package turban.utils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 *
 * @see ErrorHandler for more info
 */
public enum ErrorLevel {
    /**
     * Every constant needs a case in ErrorHandler.performLogging, which has no default. Its name
     * also prefixes each logged message.
     */
    WARN,
    ERROR_LOW,ERROR_HIGH,
    /** Logged with log4j level FATAL.*/
    ERROR_FATAL,
    EXCEPTION,
    /** This assertion failed and is "fatal", which means that it was placed to test preconditions, that MUST be met.
     * This leads to an AssertException being thrown.*/
    ASSERT,
    /** This assertion failed but is not considered to be "fatal". Therefore, the program continues running.*/
    ASSERT_WARN;
    /**
     * Names come in declaration order, since EnumSet iterates by ordinal.
     */
    public static List<String> getNames() {
        return convertEnumToNamesList(ErrorLevel.class);
    }
    private static <EnumT extends Enum<EnumT>> List<String> convertEnumToNamesList(Class<EnumT> classElement){
        EnumSet<EnumT> enumSet = EnumSet.allOf(classElement);
        return  convertEnumSetToNamesList(enumSet);
    }
    private static <EnumT extends Enum<EnumT>> List<String> convertEnumSetToNamesList(EnumSet<EnumT> enumSet){
        List<String> lstResult = new ArrayList<>();
        for(Enum eVal:enumSet){
            lstResult.add(eVal.toString());
        }
        return lstResult;
    }
}
