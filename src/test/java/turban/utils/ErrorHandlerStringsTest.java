/*
 * Checks the text ErrorHandler builds for values of many types, in both the detailed debug form
 * and the shorter GUI form, and how message format strings are resolved. Step returns fixed
 * strings from both interfaces, so each assertion shows which method was used.
 */
package turban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class ErrorHandlerStringsTest {
    /**
     * Its class object is rendered as the list of its constants.
     */
    enum Rule { A, B }

    static class Step implements IDebugable, IGuifiable {
        @Override
        public String toDebugString() {
            return "debug step";
        }

        @Override
        public String toGuiString() {
            return "gui step";
        }

        @Override
        public Image getGuiIcon() {
            return null;
        }
    }

    @Test
    public void debugStringsByType() {
        // An int array renders as its JVM type name [I, its length, then its items on one line.
        assertEquals("Array [I [2] Items:\n1, 2", ErrorHandler.objectToDebugString(new int[] {1, 2}));
        assertEquals("Enum [A, B]", ErrorHandler.objectToDebugString(Rule.class));
        assertEquals("Class [String]", ErrorHandler.objectToDebugString(String.class));
        assertEquals("debug step", ErrorHandler.objectToDebugString(new Step()));
        // An empty Optional renders like null.
        assertEquals(">!NULL!<", ErrorHandler.objectToDebugString(Optional.empty()));
        assertEquals(">!NULL!<", ErrorHandler.objectToDebugString(null));
        // A collection renders as its runtime class name and size, then one tab-indented item per
        // line; a map prints each entry as Key and Value.
        assertEquals("java.util.Arrays$ArrayList [2] Items:\n\t1\n\tx\n", ErrorHandler.objectToDebugString(Arrays.asList(1, "x")));
        assertEquals("java.util.Collections$SingletonMap [1] Items:\n\tKey:k; Value:7\n",
                ErrorHandler.objectToDebugString(Collections.singletonMap("k", 7)));
        assertEquals("DefaultMutableTreeNode [leaf]", ErrorHandler.objectToDebugString(new DefaultMutableTreeNode("leaf")));
        assertEquals("IllegalStateException (bad)", ErrorHandler.objectToDebugString(new IllegalStateException("bad")));
        // A WeakReference renders its referent's debug string inside WRef(...).
        assertEquals("WRef(debug step)", ErrorHandler.objectToDebugString(new WeakReference<>(new Step())));
    }

    @Test
    public void debugStringsBreakCirclesButRepeatSharedObjects() {
        // The list contains itself, so the inner reference is replaced by the circle marker
        // instead of being expanded again.
        List<Object> lstSelf = new ArrayList<>();
        lstSelf.add(lstSelf);
        assertEquals("java.util.ArrayList [1] Items:\n\t>!Circle Detected And BROKEN On Object " + lstSelf + " !<\n",
                ErrorHandler.objectToDebugString(lstSelf));

        List<String> lstShared = Collections.singletonList("x");
        // The same list at two sibling positions is not a circle, so x appears twice; split with
        // limit -1 keeps trailing empty parts, so the separator count is length minus one.
        String strTwice = ErrorHandler.objectToDebugString(Arrays.asList(lstShared, lstShared));
        assertFalse(strTwice, strTwice.contains("Circle"));
        assertEquals(2, strTwice.split("\tx\n", -1).length - 1);
    }

    @Test
    public void guiStringsByType() {
        assertEquals("gui step", ErrorHandler.objectToGuiString(new Step()));
        // The GUI form joins items with a comma and a space, using toGuiString for IGuifiable
        // items.
        assertEquals("1, 2", ErrorHandler.objectToGuiString(new int[] {1, 2}));
        assertEquals("gui step, x", ErrorHandler.objectToGuiString(Arrays.asList(new Step(), "x")));
        // A present Optional shows its content.
        assertEquals("x", ErrorHandler.objectToGuiString(Optional.of("x")));
        assertEquals("A, B", ErrorHandler.objectToGuiString(Rule.class));
        assertEquals(">!NULL!<", ErrorHandler.objectToGuiString(null));
    }

    @Test
    public void messageFormatStrings() {
        // Placeholders are filled; without arguments, the apostrophe and {0} stay as written.
        assertEquals("1 + 2", ErrorHandler.resolveMessageFormatString("{0} + {1}", 1, 2));
        assertEquals("it's {0}", ErrorHandler.resolveMessageFormatString("it's {0}"));
        // A %s pattern is filled as well.
        assertEquals("id 7", ErrorHandler.resolveMessageFormatString("id %s", "7"));
        // The # number pattern prints 42 with no grouping or decimals.
        assertEquals("42 steps", ErrorHandler.resolveMessageFormatStringWithArgsResolvedForGui("{0,number,#} steps", 42));
    }
}
