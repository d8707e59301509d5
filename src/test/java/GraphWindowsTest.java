/*
 * Opens a GraphControlFrame on the event thread before each test, sharing the memory table with
 * it, and drives plotting, the range fields, drag zoom, the menu items, the curve list and saving
 * through their handlers. Each test then checks the plotter's view fields and step count, the
 * control frame's text fields, or the cached curve names. Plotter menu items go through the old
 * handleEvent with Event.ACTION_EVENT, while the control frame and the canvas get listener events.
 * Modal dialogs are opened from a second thread so the test can find them and close them.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The graph windows as the calculator's Plot button opens them, driven on the event thread. An
 * error dialog is modal and would block a test, so the timeout turns that into a failure.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GraphWindowsTest {
    /**
     * Holds the memory variables that plotted expressions can refer to; its values are expression
     * strings.
     */
    Hashtable memory = new Hashtable();
    GraphControlFrame control;
    CoordSystemWindow plotter;

    @BeforeEach
    void open() throws Exception {
        edt(() -> control = new GraphControlFrame(memory));
        // Read after the frame exists, since the control frame creates its plotter.
        plotter = control.plotter;
    }

    static void edt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    void plot(String function) throws Exception {
        edt(() -> control.plot(function));
    }

    @AfterEach
    void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    List curves() {
        // getFunctions returns an Enumeration of the curve names, turned here into a List.
        return Collections.list(plotter.getFunctions());
    }

    void fields(String xMin, String xMax, String yMin, String yMax, String res) throws Exception {
        edt(() -> {
            control.xMinField.setText(xMin);
            control.xMaxField.setText(xMax);
            control.yMinField.setText(yMin);
            control.yMaxField.setText(yMax);
            control.resField.setText(res);
        });
    }

    void menu(MenuItem item) throws Exception {
        // The old-style ACTION_EVENT with the item as its target, the form that handleEvent checks
        // for.
        edt(() -> plotter.handleEvent(new Event(item, Event.ACTION_EVENT, item.getLabel())));
    }

    @Test
    void plotCachesAndListsTheCurve() throws Exception {
        memory.put("a", "x^2");
        memory.put("x", "5");
        plot("sin(x)");
        plot("a");
        assertEquals(2, curves().size());
        assertTrue(curves().contains("a"));
        assertEquals(2, control.functionList.getItemCount());
        // The curve "a" is plotted through the memory entry x^2, and the memory value of x is
        // still "5" after plotting.
        assertEquals("5", memory.get("x"));
    }

    @Test
    void rangeFieldsAreSwappedClampedOrReset() throws Exception {
        // The bounds are entered in reverse order, and the resolution is above the limit.
        fields("5", "-5", "3", "-3", "1000");
        plot("x");
        assertEquals(-5.0, plotter.xMin);
        assertEquals(5.0, plotter.xMax);
        assertEquals(-3.0, plotter.yMin);
        assertEquals(500, plotter.stepCount);
        // The bounds are swapped into order, and the resolution is lowered to 500 and written back
        // into the field.
        assertEquals("500", control.resField.getText());

        fields("-2", "2", "abc", "2", "50");
        plot("x");
        // One field that is not a number resets the whole view to -10..10, including the x bounds
        // that were valid.
        assertEquals(-10.0, plotter.xMin);
        assertEquals(10.0, plotter.yMax);
        // A resolution below 200 is raised to 200.
        assertEquals(200, plotter.stepCount);
        assertEquals("-10.0", control.yMinField.getText());
    }

    void drag(int x1, int y1, int x2, int y2) throws Exception {
        PlotCanvas canvas = plotter.graphPanel;
        edt(() -> {
            // A press, one drag step and a release at the end point together make up a zoom
            // selection.
            canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x1, y1, 1, false));
            canvas.mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y2, 0, false));
            canvas.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false));
        });
    }

    @Test
    void dragZoomReachesTheFieldsAndTheNextPlotKeepsIt() throws Exception {
        plot("sin(x)");
        drag(100, 100, 300, 300);
        // The view is -10..10 across 400 pixels, so pixel 100 maps to -10 + 100*20/400 = -5 and
        // pixel 300 maps to 5.
        assertEquals("-5.0", control.xMinField.getText());
        assertEquals("5.0", control.xMaxField.getText());
        assertEquals("-5.0", control.yMinField.getText());
        assertEquals("5.0", control.yMaxField.getText());

        plot("x^2");
        // The next plot reads its bounds from the fields, so the zoom is kept.
        assertEquals(-5.0, plotter.xMin);
        assertEquals(5.0, plotter.yMax);

        // A flat selection has no area and leaves the view as it was.
        drag(100, 200, 300, 200);
        assertEquals("-5.0", control.yMinField.getText());
        assertEquals("5.0", control.yMaxField.getText());
    }

    @Test
    void zoomMenuItemsScaleAndResetTheView() throws Exception {
        // The first two share a slot of the curve cache, which the redraw replaces as it goes.
        plot("x^2/4");
        plot("sin(x)");
        plot("sin( 2*x )");
        menu(plotter.zoomOutMenu.getItem(3));
        // Zoom-out item 3 widens the default ±10 to ±50; below, zoom-in item 2 halves it to ±25
        // and item 0 returns to ±10, and all three curves are still there.
        assertEquals(-50.0, plotter.xMin);
        assertEquals("50.0", control.yMaxField.getText());
        assertEquals(3, curves().size());

        menu(plotter.zoomInMenu.getItem(2));
        assertEquals(-25.0, plotter.xMin);
        menu(plotter.zoomInMenu.getItem(0));
        assertEquals(-10.0, plotter.xMin);
        assertEquals("10.0", control.xMaxField.getText());
        assertEquals(3, curves().size());
    }

    @Test
    void doubleClickInTheListRemovesTheCurve() throws Exception {
        plot("sin(x)");
        plot("x");
        edt(() -> {
            // The list order is not assumed, so the test selects whichever index holds "x" before
            // sending the action that a double-click sends.
            control.functionList.select(control.functionList.getItems()[0].equals("x") ? 0 : 1);
            control.actionPerformed(new ActionEvent(control.functionList, ActionEvent.ACTION_PERFORMED, "x"));
        });
        assertEquals(List.of("sin(x)"), curves());
    }

    @Test
    void closeHidesTheCanvasAndThePlotButtonShowsIt() throws Exception {
        // File item 3 hides the plot window; the Plot button with an empty command shows it again.
        menu(plotter.fileMenu.getItem(3));
        assertFalse(plotter.isVisible());
        edt(() -> control.actionPerformed(new ActionEvent(control.plotButton, ActionEvent.ACTION_PERFORMED, "")));
        assertTrue(plotter.isVisible());
    }

    @Test
    void rootsAndPointsListsTheRefinedZeros() throws Exception {
        // k comes from memory, so the second curve has its zeros at ±sqrt(3).
        memory.put("k", "3");
        plot("x^2-2");
        plot("x^2-k");
        String text = plotter.graphPanel.exportCurves();
        assertTrue(text.contains("#x^2-2"), text);
        // exportCurves puts each curve under a "#name" line and each zero on an "x=" line; the
        // four zeros are collected and sorted.
        double[] zeros = text.lines().filter(l -> l.startsWith("x="))
                .mapToDouble(l -> Double.parseDouble(l.substring(2))).sorted().toArray();
        assertEquals(4, zeros.length, text);
        assertEquals(-Math.sqrt(3), zeros[0], 1e-9);
        assertEquals(-Math.sqrt(2), zeros[1], 1e-9);
        assertEquals(Math.sqrt(2), zeros[2], 1e-9);
        assertEquals(Math.sqrt(3), zeros[3], 1e-9);
    }

    @Test
    void saveWritesTheCanvasAsAJpeg(@TempDir Path dir) throws Exception {
        plot("x");
        MenuItem save = plotter.fileMenu.getItem(0);
        // The file dialog is modal, so the menu action returns only once it is closed.
        Thread menu = new Thread(() -> {
            try {
                menu(save);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        menu.start();
        FileDialog[] dialog = new FileDialog[1];
        CalculatorTest.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof FileDialog && w.isShowing()) {
                    dialog[0] = (FileDialog) w;
                }
            }
            return dialog[0] != null;
        });
        edt(() -> {
            // The directory ends with a separator, because the path is read back as directory plus
            // file name.
            dialog[0].setDirectory(dir + File.separator);
            dialog[0].setFile("graph.jpg");
            // Hiding the dialog makes its modal show return, with the directory and file name
            // still set.
            dialog[0].setVisible(false);
        });
        menu.join(5000);

        // Save writes to the dialog's folder, which AWT's own dialog keeps as the working folder.
        BufferedImage read = ImageIO.read(new File(dialog[0].getDirectory() + "graph.jpg"));
        assertEquals(400, read.getWidth());
        assertEquals(400, read.getHeight());
        // Black background in the top and bottom rows, the axes through the middle.
        for (int[] p : new int[][] {{100, 3}, {100, 396}, {3, 100}, {396, 300}}) {
            // Points at the edges lie on the dark background and away from the axes.
            assertTrue(new Color(read.getRGB(p[0], p[1])).getGreen() < 60, p[0] + "," + p[1]);
        }
        // These two points lie on the axes, the vertical one at x=200 and the horizontal one at
        // y=200.
        assertTrue(new Color(read.getRGB(200, 100)).getGreen() > 180);
        assertTrue(new Color(read.getRGB(100, 200)).getGreen() > 180);
    }

    @Test
    void savedImageIsAJpegOfTheImageSize() throws Exception {
        // An ARGB source makes encode draw onto an RGB image first, since JPEG has no alpha.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 40, 30);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JpegWriter(image, 70, out).encode();

        BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(40, read.getWidth());
        assertEquals(30, read.getHeight());
        Color c = new Color(read.getRGB(20, 15));
        // At quality 70 the solid red keeps its color within a wide tolerance.
        assertTrue(c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60, c.toString());
    }
}
