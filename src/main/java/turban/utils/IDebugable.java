package turban.utils;

/**
 * Just use this interface to mark all classes as being resolved correctly by: objectToDebugString
 */
public interface IDebugable {
    /**
     * objectToDebugString calls this ahead of its Optional, list and map handling.
     */
    String toDebugString();
}
