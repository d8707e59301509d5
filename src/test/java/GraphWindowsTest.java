import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The graph windows as the calculator's Plot button opens them, driven on the event thread. An
 * error dialog is modal and would block a test, so the timeout turns that into a failure.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GraphWindowsTest {
    Hashtable memory = new Hashtable();
    GraphControlFrame control;
    CoordSystemWindow plotter;

    @BeforeEach
    void open() throws Exception {
        edt(() -> control = new GraphControlFrame(memory));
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
        edt(() -> plotter.handleEvent(new Event(item, Event.ACTION_EVENT, item.getLabel())));
    }

    @Test
    void plotCachesAndListsTheCurve() throws Exception {
        memory.put("a", "x^2");
        plot("sin(x)");
        plot("a");
        assertEquals(2, curves().size());
        assertTrue(curves().contains("a"));
        assertEquals(2, control.functionList.getItemCount());
    }

    @Test
    void rangeFieldsAreSwappedClampedOrReset() throws Exception {
        fields("5", "-5", "3", "-3", "1000");
        plot("x");
        assertEquals(-5.0, plotter.xMin);
        assertEquals(5.0, plotter.xMax);
        assertEquals(-3.0, plotter.yMin);
        assertEquals(500, plotter.stepCount);
        assertEquals("500", control.resField.getText());

        fields("-2", "2", "abc", "2", "50");
        plot("x");
        assertEquals(-10.0, plotter.xMin);
        assertEquals(10.0, plotter.yMax);
        assertEquals(200, plotter.stepCount);
        assertEquals("-10.0", control.yMinField.getText());
    }

    @Test
    void dragZoomReachesTheFieldsAndTheNextPlotKeepsIt() throws Exception {
        plot("sin(x)");
        PlotCanvas canvas = plotter.graphPanel;
        edt(() -> {
            canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
            canvas.mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, 300, 300, 0, false));
            canvas.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 300, 1, false));
        });
        assertEquals("-5.0", control.xMinField.getText());
        assertEquals("5.0", control.xMaxField.getText());
        assertEquals("-5.0", control.yMinField.getText());
        assertEquals("5.0", control.yMaxField.getText());

        plot("x^2");
        assertEquals(-5.0, plotter.xMin);
        assertEquals(5.0, plotter.yMax);
    }

    @Test
    void zoomMenuItemsScaleAndResetTheView() throws Exception {
        // The first two share a slot of the curve cache, which the redraw replaces as it goes.
        plot("x^2/4");
        plot("sin(x)");
        plot("sin( 2*x )");
        menu(plotter.zoomOutMenu.getItem(3));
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
            control.functionList.select(control.functionList.getItems()[0].equals("x") ? 0 : 1);
            control.actionPerformed(new ActionEvent(control.functionList, ActionEvent.ACTION_PERFORMED, "x"));
        });
        assertEquals(List.of("sin(x)"), curves());
    }

    @Test
    void closeHidesTheCanvasAndThePlotButtonShowsIt() throws Exception {
        menu(plotter.fileMenu.getItem(3));
        assertFalse(plotter.isVisible());
        edt(() -> control.actionPerformed(new ActionEvent(control.plotButton, ActionEvent.ACTION_PERFORMED, "")));
        assertTrue(plotter.isVisible());
    }

    @Test
    void rootsAndPointsListsTheRefinedZeros() throws Exception {
        plot("x^2-2");
        String text = plotter.graphPanel.exportCurves();
        assertTrue(text.contains("#x^2-2"), text);
        double[] zeros = text.lines().filter(l -> l.startsWith("x="))
                .mapToDouble(l -> Double.parseDouble(l.substring(2))).sorted().toArray();
        assertEquals(2, zeros.length, text);
        assertEquals(-Math.sqrt(2), zeros[0], 1e-9);
        assertEquals(Math.sqrt(2), zeros[1], 1e-9);
    }

    @Test
    void savedImageIsAJpegOfTheImageSize() throws Exception {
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
        assertTrue(c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60, c.toString());
    }
}
