/*
 * Starts the real calculator through its main method after writing a settings file, then drives it
 * by calling its action and key handlers with synthetic events on the AWT event thread, and checks
 * the display text, the fields and the windows. start writes jcalc.ini in the working folder,
 * calls main, finds the frame with running and waits until it shows; the other helpers need the
 * Calculator it returns. The settings file stays between tests, so each test rewrites it through
 * start, except the first-start test, which deletes it. closeWindows disposes every window after
 * each test, so running finds only the frame of the current test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The calculator as main starts it, driven through its own button, menu and key handlers on the
 * event thread, where AWT calls them.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CalculatorTest {
    /**
     * A relative path, so it resolves against the working folder in which the tests run.
     */
    static final File SETTINGS = new File("jcalc.ini");

    @AfterEach
    void closeWindows() {
        // A disposed frame is no longer displayable, which is how running skips frames left over
        // from earlier tests.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries spaced 100 ms apart, about ten seconds in all; the final assertTrue
        // turns a timeout into a plain failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Calculator running() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Calculator && f.isDisplayable()) {
                return (Calculator) f;
            }
        }
        // Null when no calculator frame is displayable; the callers then fail on their first use
        // of it.
        return null;
    }

    /** Starts the program with the splash off, as a saved settings file sets it. */
    static Calculator start(String smartParens) throws Exception {
        try (FileWriter w = new FileWriter(SETTINGS)) {
            // Written before main runs so that it reads these values; splash=false skips the
            // splash screen, and smartparens takes the caller's choice.
            w.write("[JCalc]\nstarty=80\nstartx=120\nsmartparens=" + smartParens + "\nsplash=false\n");
        }
        Calculator.main(new String[0]);
        Calculator cal = running();
        // Waits for the window to show, since main may return before the window is on screen.
        waitFor(cal::isShowing);
        return cal;
    }

    static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until the runnable has finished on the event thread, so any check
        // that follows sees its effect. Calling it from the event thread itself throws.
        EventQueue.invokeAndWait(r);
    }

    static void press(Calculator cal, Button button) throws Exception {
        // The action command is the button's label.
        edt(() -> cal.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
    }

    static void key(Calculator cal, int code, char c) throws Exception {
        // A key press with no modifiers, whose source is the display.
        edt(() -> cal.keyPressed(new KeyEvent(cal.display, KeyEvent.KEY_PRESSED, 0, 0, code, c)));
    }

    static void text(Calculator cal, String text, int start, int end) throws Exception {
        edt(() -> {
            cal.display.setText(text);
            // The selection is set after the text, so the handlers see the range start..end; an
            // equal start and end is just a caret position.
            cal.display.select(start, end);
        });
    }

    /** Types the input as a user would: the first key clears a message still shown. */
    static String eval(Calculator cal, String input) throws Exception {
        // A lone Shift press inserts nothing, but it counts as the first key and clears a message
        // left in the display.
        key(cal, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        text(cal, input, input.length(), input.length());
        press(cal, cal.evalButton);
        return cal.display.getText();
    }

    @Test
    void firstStartWritesDefaultsAndSplashHandsOnToTheWindow() throws Exception {
        // With no settings file, main takes the first-start path.
        SETTINGS.delete();
        Calculator.main(new String[0]);
        Calculator cal = running();
        Window splash = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof SplashWindow) {
                splash = w;
            }
        }
        assertNotNull(splash);
        // While the splash shows, the main window is still hidden; it takes over when the splash
        // goes away.
        assertFalse(cal.isVisible());
        waitFor(cal::isShowing);
        assertFalse(splash.isVisible());

        IniFile settings = new IniFile(SETTINGS.getName());
        // The defaults are written to the file with the window placed at 0,0.
        assertEquals("0", settings.getValue("JCalc", "startx"));
        assertEquals("0", settings.getValue("JCalc", "starty"));
        assertEquals("true", settings.getValue("JCalc", "smartparens"));
        assertEquals("true", settings.getValue("JCalc", "splash"));
        assertEquals("File", cal.getMenuBar().getMenu(0).getLabel());
        assertEquals("Help", cal.fileMenu.getItem(0).getLabel());
        assertEquals("Options", cal.fileMenu.getItem(1).getLabel());
        assertEquals("Quit", cal.fileMenu.getItem(3).getLabel());
        assertTrue(cal.evalButton.isShowing());
    }

    @Test
    void savedSettingsPlaceTheWindowAndSkipTheSplash() throws Exception {
        Calculator cal = start("false");
        assertEquals(120, cal.getLocation().x);
        assertEquals(80, cal.getLocation().y);
        assertTrue(cal.smartParensDisabled);
    }

    @Test
    void buttonsInsertTheirText() throws Exception {
        Calculator cal = start("true");
        press(cal, cal.sinButton);
        // With smart parentheses on, the caret lands at 5, between the two spaces of "sin(  )".
        assertEquals("sin(  )", cal.display.getText());
        assertEquals(5, cal.display.getCaretPosition());

        press(cal, cal.clearButton);
        assertEquals("", cal.display.getText());

        text(cal, "1+23", 2, 4);
        press(cal, cal.sqrtButton);
        // The selection "23" (positions 2 to 4) becomes the function's argument.
        assertEquals("1+sqrt( 23 )", cal.display.getText());

        text(cal, "1+23", 2, 4);
        press(cal, cal.plusButton);
        // An operator button wraps the selection in parentheses and then appends itself.
        assertEquals("1+( 23 )+", cal.display.getText());

        text(cal, "7", 1, 1);
        press(cal, cal.tenPowerButton);
        // With the caret at the end, the button appends "*10^".
        assertEquals("7*10^", cal.display.getText());
    }

    @Test
    void typedParenWrapsTheSelection() throws Exception {
        Calculator cal = start("true");
        text(cal, "1+23", 2, 4);
        key(cal, KeyEvent.VK_9, '(');
        assertEquals("1+( 23 )", cal.display.getText());

        KeyEvent typed = new KeyEvent(cal.display, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '(');
        // Called directly rather than on the event thread; the test expects the typed '(' to be
        // consumed, so the character is not inserted a second time.
        cal.keyTyped(typed);
        assertTrue(typed.isConsumed());
    }

    @Test
    void optionsOkTurnsSmartParensOff() throws Exception {
        Calculator cal = start("true");
        // The dialog is modal, so the menu action returns only once Ok has closed it.
        Thread menu = new Thread(() -> {
            try {
                edt(() -> cal.actionPerformed(
                        new ActionEvent(cal.optionsItem, ActionEvent.ACTION_PERFORMED, "Options")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        menu.start();
        OptionsDialog[] dialog = new OptionsDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof OptionsDialog && w.isShowing()) {
                    dialog[0] = (OptionsDialog) w;
                }
            }
            return dialog[0] != null;
        });
        edt(() -> {
            // Checking the box turns smart parentheses off, as the assertion below shows.
            dialog[0].smartParenCheckbox.setState(true);
            dialog[0].actionPerformed(new ActionEvent(dialog[0].okButton, ActionEvent.ACTION_PERFORMED, "Ok"));
        });
        menu.join(5000);
        // A finished thread shows that Ok closed the dialog and the modal call returned.
        assertFalse(menu.isAlive());

        assertTrue(cal.smartParensDisabled);
        press(cal, cal.sinButton);
        // With smart parentheses off, only the function name is inserted.
        assertEquals("sin", cal.display.getText());
    }

    @Test
    void evalAndEnterShowTheResult() throws Exception {
        Calculator cal = start("true");
        // Results are shown in double form, so 14 appears as 14.0.
        assertEquals("14.0", eval(cal, "2+3*4"));
        assertEquals("1.0", eval(cal, "sin(pi/2)"));

        text(cal, "sqrt( 16 )+2^3", 0, 0);
        // Enter evaluates just as the Eval button does, and the spaces that smart parentheses
        // insert do not get in the way.
        key(cal, KeyEvent.VK_ENTER, '\n');
        assertEquals("12.0", cal.display.getText());
    }

    @Test
    void errorsAreShownInTheDisplay() throws Exception {
        Calculator cal = start("true");
        String unknown = eval(cal, "q+1");
        assertTrue(unknown.startsWith("Error: ") && unknown.contains("q"), unknown);
        String syntax = eval(cal, "2+*3");
        assertTrue(syntax.startsWith("Error: ") && syntax.contains("position"), syntax);
        // Unbalanced parentheses get their own message, which repeats the input.
        assertEquals("Non matching parens, (1+2", eval(cal, "(1+2"));
    }

    @Test
    void memorySlotsStoreClearAndRejectNonLetters() throws Exception {
        Calculator cal = start("true");
        text(cal, "2*pi", 4, 4);
        press(cal, cal.memoryStoreButton);
        // After Memory store, the next letter key names the slot, and the result of 2*pi is stored
        // there.
        key(cal, KeyEvent.VK_A, 'a');
        assertEquals("Memory 'a' set", cal.display.getText());
        assertEquals("2.0", eval(cal, "a/pi"));

        press(cal, cal.memoryClearButton);
        key(cal, KeyEvent.VK_A, 'a');
        assertEquals("Memory 'a' cleared", cal.display.getText());
        // Once the slot is cleared, evaluating its name gives an error that names it.
        assertTrue(eval(cal, "a").contains("a"));

        press(cal, cal.memoryStoreButton);
        key(cal, KeyEvent.VK_1, '1');
        assertEquals("Not a valid memory: 1", cal.display.getText());
        KeyEvent typed = new KeyEvent(cal.display, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '1');
        cal.keyTyped(typed);
        // The rejected digit's typed event must be consumed as well, so it does not reach the
        // display.
        assertTrue(typed.isConsumed());
    }

    @Test
    void upAndBackRecallHistoryNewestFirst() throws Exception {
        Calculator cal = start("true");
        eval(cal, "1+1");
        text(cal, "", 0, 0);
        // Up brings back the latest entry, the result 2.0, and Back then goes one step further to
        // the input 1+1.
        key(cal, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        assertEquals("2.0", cal.display.getText());
        press(cal, cal.backButton);
        assertEquals("1+1", cal.display.getText());
    }

    @Test
    void diffShowsTheDerivativeOrItsError() throws Exception {
        Calculator cal = start("true");
        // The derivative text ends with the platform line separator.
        assertEquals("2*x" + System.getProperty("line.separator"), eval(cal, "diff(x^2)"));
        assertEquals("Error: fac cannot be differentiated", eval(cal, "diff(fac(x))"));
    }

    @Test
    void helpOpensTheInfoWindowWithTheHelpText() throws Exception {
        Calculator cal = start("true");
        String dir = System.getProperty("user.dir");
        // For the duration of the action, user.dir points at the basedir property, where
        // docs/info.txt is found; the finally block restores it even if the action throws.
        System.setProperty("user.dir", System.getProperty("basedir"));
        try {
            edt(() -> cal.actionPerformed(new ActionEvent(cal.helpItem, ActionEvent.ACTION_PERFORMED, "Help")));
        } finally {
            System.setProperty("user.dir", dir);
        }
        HelpWindow help = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof HelpWindow && w.isShowing()) {
                help = (HelpWindow) w;
            }
        }
        assertEquals("Info", help.getTitle());
        String text = Files.readString(Path.of(System.getProperty("basedir"), "docs", "info.txt"));
        // The window's first component is a TextArea that holds the file's whole text.
        assertEquals(text, ((TextArea) help.getComponent(0)).getText());
    }
}
