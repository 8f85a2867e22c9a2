package turban.utils;

import java.awt.Image;

/**
 * Just use this interface to mark all classes as being resolved correctly by: objectToGuiString
 */
public interface IGuifiable {
    /**
     * objectToGuiString calls this ahead of its array, list and map handling.
     */
    String toGuiString();
    Image getGuiIcon();
}
