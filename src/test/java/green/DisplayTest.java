/*
 * Builds one Display as main does, on a sample log of 36 good rings, and drives it by clicking its
 * menu items and moving its slider, reading private fields by reflection to check the resulting
 * view. All tests share the static frame and display, so a state one test changes carries into the
 * next; the zoom and check box tests set their changes back before ending. Printed output is
 * captured by swapping System.out and restoring it in finally.
 */
package green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import blue.MsuLog;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.media.j3d.LineStripArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TriangleArray;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSlider;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A Display built as main builds it, on a log of 36 good rings, driven through its menus. */
public class DisplayTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static JFrame frame;
    static Display display;

    @BeforeClass
    public static void open() throws Exception {
        File log = new File(tmp.getRoot(), "log.000042");
        MsuLog.writeSample(log, 36);
        Display.getOptions(new String[] {"-f", log.getPath()});
        frame = new JFrame("Tree-D Systems");
        display = new Display(frame);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the name is missing; setAccessible lets private fields be
        // read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Depth-first search of the component tree that returns the first component of the given type,
     * or null when there is none.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static AbstractButton item(String menu, String text) {
        // The menu bar is searched for inside the content pane, and the first menu and item whose
        // texts match exactly are used.
        JMenuBar bar = find(frame.getContentPane(), JMenuBar.class);
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu jm = bar.getMenu(m);
            if (!jm.getText().equals(menu)) continue;
            for (Component c : jm.getMenuComponents()) {
                if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text))
                    return (AbstractButton) c;
            }
        }
        throw new AssertionError("no item " + menu + " > " + text);
    }

    static DisplayObject shape(String label) throws Exception {
        // Looks up a shape by its label in Display's shapes list; the raw List needs a cast for
        // each element.
        for (Object o : (List) field(display, "shapes")) {
            if (((DisplayObject) o).getLabel().equals(label)) return (DisplayObject) o;
        }
        throw new AssertionError("no shape " + label);
    }

    static Transform3D zTransform() throws Exception {
        Transform3D t = new Transform3D();
        ((TransformGroup) field(display, "zTransform")).getTransform(t);
        return t;
    }

    /**
     * Translation part of zTransform, the transform that the position and zoom items change.
     */
    static Vector3d translation() throws Exception {
        Vector3d v = new Vector3d();
        zTransform().get(v);
        return v;
    }

    @Test
    public void advanceAndBackupRebuildTheViewAndPrintTheCount() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Object skin = field(display, "skin");
        System.setOut(new PrintStream(printed, true));
        try {
            item("File", "Advance").doClick();
            Object advanced = field(display, "skin");
            assertNotSame(skin, advanced);
            item("File", "Backup").doClick();
            assertNotSame(advanced, field(display, "skin"));
        } finally {
            System.setOut(out);
        }
        // Both clicks print Count is 1, and the Advance click also prints the closing line, so the
        // count stays at 1 while each click still builds a new skin.
        assertEquals("Closing at count = 1 number = 2\nCount is 1\nCount is 1\n", printed.toString());
    }

    @Test
    public void positionsShiftsAndZoomsMoveTheZTransform() throws Exception {
        // 36 rings 0.75 apart: the butt end at z 0, the tip at 26.25, the middle at 13.125
        item("File", "Butt End").doClick();
        assertEquals(0.0, translation().z, 1e-5);
        // At the butt end the view moves down by the axis height 6 times the default scale 0.05.
        assertEquals(-6.0 * 0.05, translation().y, 0.01);
        item("File", "Tip End").doClick();
        assertEquals(-26.25 * 0.05, translation().z, 1e-5);
        item("File", "Shift +Foot").doClick();
        item("File", "Shift +Foot").doClick();
        item("File", "Shift -Foot").doClick();
        // Two forward shifts and one back leave one foot, 12 inches, past the tip: -(26.25 +
        // 12)*0.05.
        assertEquals(-(26.25 + 12) * 0.05, translation().z, 1e-5);
        item("File", "Mid Log").doClick();
        assertEquals(-13.125 * 0.05, translation().z, 1e-5);

        item("File", "Zoom In 2X").doClick();
        assertEquals(0.1, zTransform().getScale(), 1e-6);
        // Zooming in doubles the scale to 0.1, and the translation grows with it, keeping mid log
        // at -13.125*0.1.
        assertEquals(-13.125 * 0.1, translation().z, 1e-5);
        item("File", "Default Zoom").doClick();
        assertEquals(0.05, zTransform().getScale(), 1e-6);
        item("File", "Zoom Out 2X").doClick();
        assertEquals(0.025, zTransform().getScale(), 1e-6);
        // Resets the zoom so the shared display starts the other tests at scale 0.05.
        item("File", "Default Zoom").doClick();
    }

    @Test
    public void checkBoxesHideAndShowTheirShapes() throws Exception {
        String[][] boxes = {{"Scans", "Scan Left"}, {"Scans", "Scan Right"}, {"Scans", "Scan Top"},
                            {"Shapes", "Bark"}, {"Shapes", "Ends"}, {"Shapes", "Flitch"},
                            {"Shapes", "Axis"}};
        for (String[] box : boxes) {
            AbstractButton cb = item(box[0], box[1]);
            boolean shown = shape(box[1]).getVisible();
            // Each check box starts in step with its shape's visibility; two clicks flip it and
            // then restore it.
            assertEquals(box[1], shown, cb.isSelected());
            cb.doClick();
            assertEquals(box[1], !shown, shape(box[1]).getVisible());
            assertEquals(box[1], !shown, cb.isSelected());
            cb.doClick();
            assertEquals(box[1], shown, shape(box[1]).getVisible());
        }
    }

    @Test
    public void modesCoordinatesAndTexturesRestyleOrRebuildTheShapes() throws Exception {
        String[] modes = {"Wireframe", "Points", "Surface"};
        int[] polygon = {PolygonAttributes.POLYGON_LINE, PolygonAttributes.POLYGON_POINT,
                         PolygonAttributes.POLYGON_FILL};
        String[] coordinates = {"Y X", "R", "Height", "Wrap", "X Y"};
        int[] contour = {Display.CONTOUR_YX, Display.CONTOUR_RADIAL, Display.CONTOUR_Z,
                         Display.CONTOUR_WRAP, Display.CONTOUR_XY};
        String[] textures = {"1D GreenLines", "1D BlueRed", "2D Checkerbroad", "None", "2D BlueGreen"};
        String[] menus = {"Shapes", "Scans"};
        // Runs the same items on the Shapes menu (i = 0) and the Scans menu (i = 1); contourMode
        // holds one entry per menu.
        for (int i = 0; i < 2; i++) {
            for (int m = 0; m < modes.length; m++) {
                item(menus[i], modes[m]).doClick();
                assertEquals(polygon[m], field(display, "polyMode"));
            }
            for (int m = 0; m < coordinates.length; m++) {
                // The shape3d objects are saved before each click so the test can check that a
                // coordinate change builds new ones for Bark and Scan Top.
                Object bark = field(shape("Bark"), "shape3d");
                Object scan = field(shape("Scan Top"), "shape3d");
                item(menus[i], coordinates[m]).doClick();
                assertEquals(contour[m], ((int[]) field(display, "contourMode"))[i]);
                assertNotSame(bark, field(shape("Bark"), "shape3d"));
                assertNotSame(scan, field(shape("Scan Top"), "shape3d"));
            }
            for (String texture : textures) {
                // Texture items are only clicked; the test passes as long as no click throws.
                item(menus[i], texture).doClick();
            }
        }
    }

    @Test
    public void theSliderResawsTheFlitch() throws Exception {
        JSlider slider = find(frame.getContentPane(), JSlider.class);
        Flitch flitch = (Flitch) field(display, "flitch");
        Object shown = field(shape("Flitch"), "shape3d");
        slider.setValue(10);
        assertNotSame(shown, field(shape("Flitch"), "shape3d"));
        // the lower right contact of the first ring: near x 1.4 at height 1, near 5.1 at height 5
        Point3f low = new Point3f();
        ((LineStripArray) flitch.getShape().getGeometry()).getCoordinate(0, low);
        // Slider value 10 cuts 5 below the axis at y 6, so on a radius near 5.2 the contact lies
        // at sqrt(5.2*5.2 - 25), about 1.43; the 0.25 tolerance covers the taper and rounding.
        assertEquals(Math.sqrt(5.2 * 5.2 - 25.0), low.x, 0.25);
        // one outline for each of the 36 rings
        assertEquals(36, ((LineStripArray) flitch.getShape().getGeometry()).getNumStrips());
        slider.setValue(50);
        ((LineStripArray) flitch.getShape().getGeometry()).getCoordinate(0, low);
        // Slider value 50 cuts 1 below the axis: sqrt(5.2*5.2 - 1), about 5.10.
        assertEquals(Math.sqrt(5.2 * 5.2 - 1.0), low.x, 0.25);
    }

    @Test
    public void scanNormalsFaceAwayFromTheLogsAxis() throws Exception {
        Scan[] scans = (Scan[]) field(display, "scans");
        Point3f p = new Point3f();
        Vector3f n = new Vector3f();
        for (int i = 0; i < 3; i++) {
            TriangleArray g = (TriangleArray) scans[i].getShape(null, 0).getGeometry();
            for (int k = 0; k < g.getVertexCount(); k++) {
                g.getCoordinate(k, p);
                g.getNormal(k, n);
                // Normals must be unit length and point outward, meaning their dot product with
                // the vertex's offset from the axis must be positive.
                assertEquals(1.0f, n.length(), 1e-4f);
                // the log's axis runs along z through (0, 6)
                assertTrue("scan " + i + " vertex " + k, n.x * p.x + n.y * (p.y - 6.0f) > 0.0f);
            }
        }
    }

    @Test
    public void earthGivesATexture() {
        // Only checks that a texture is returned for the frame.
        assertNotNull(Tex.earth(frame));
    }
}
