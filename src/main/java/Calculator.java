/*
 * Builds a desktop calculator window in AWT: a three-row text area sits above a four-column grid
 * of buttons for digits, operators, functions, variables, plotting, memory, history recall,
 * clearing and evaluation. Buttons and menu items reach actionPerformed, and keys typed in the
 * text area reach keyPressed and keyTyped; each handler first clears the display when a result or
 * message is showing. Evaluation strips whitespace and checks parenthesis balance, then sends the
 * text to the Differentiator when it contains "diff(", or otherwise to the Evaluator along with
 * the memory table. main must call buildLayout before pack and showing, because buildLayout
 * creates every component and reads the saved position and the splash and smart-parenthesis flags
 * from jcalc.ini, which saveAndExit writes back.
 */
import com.fenlatia.math.Evaluator;
import com.fenlatia.math.Differentiator;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Calculator window.
 * Buttons insert numbers, constants and functions such as
 *  pi, cos, sin, tan, cotan, exp, ln, sqrt etc..
 * 
 * Functions can also be typed in.
 */
public final class Calculator extends AppFrame implements KeyListener,
    ActionListener, WindowListener {
	Label statusLabel;
    /**
     * Created in buildLayout; evaluateInput passes it the normalized expression and the memory
     * table.
     */
    Evaluator evaluator;
    /**
     * Used by evaluateInput for any input that contains "diff(". It returns lines of text that are
     * appended to the display.
     */
    Differentiator differentiator;
    /**
     * The only text component. It holds the expression being typed and is also overwritten with
     * results, error text and prompts, so every handler reads and writes this one field.
     */
    TextArea display;
    /**
     * Keys are one-character strings taken from the letter pressed after Mem. Values are
     * whitespace-stripped expression text, not computed numbers. The table is handed to the
     * Evaluator and to GraphControlFrame.
     */
    Hashtable memory;
    Font font;
    /**
     * Evaluated inputs and, after a successful evaluation, their results, oldest first. A diff
     * input or a failed input adds only the input string. The 100 is an initial capacity only; the
     * Vector grows beyond it.
     */
    Vector history;
    /**
     * Position used by showPreviousEntry. Any negative value means the next recall starts again
     * from the newest entry.
     */
    int historyIndex = -1;
    /**
     * Opened by loadSettings and written by saveAndExit under the section "JCalc".
     */
    IniFile settings;
    /**
     * Text and background colours shared by the operator and function buttons so they look
     * different from the gray digit buttons.
     */
    Color operatorColor, operatorBackground;
    MenuItem helpItem, optionsItem, quitItem;
    MenuBar menuBar;
    Menu fileMenu;
    Properties properties;
    int spareInt1, spareInt2, spareInt3, spareInt4, spareInt5;
    /**
     * Saved window position. It stays -1 until loadSettings runs. buildLayout applies it only when
     * both values are positive, so the default of 0 leaves placement to the platform.
     */
    int startX = -1;
    int startY = -1;
    /**
     * The platform line separator, used between the lines of a derivative result.
     */
    String newline;
    /**
     * Display text captured when Mem is clicked. The next key press stores it under the pressed
     * letter, or discards it.
     */
    String memoryText = "";
    /**
     * Each label is also the text that insertFunction puts into the display, except the buttons
     * that actionPerformed handles first (Eval, Clear, Plot, Mem, MClear) and Back, which
     * insertFunction turns into a history recall.
     */
    Button button7, button8, button9, plusButton, button4, button5, button6,
        minusButton, button1, button2, button3, timesButton, piButton, button0,
        decimalButton, divideButton, cosButton, sinButton, tanButton,
        cotanButton, expButton, lnButton, logButton, sqrtButton, acosButton,
        asinButton, atanButton, acotanButton, absButton, ceilButton,
        floorButton, factorialButton, subFactorialButton, roundButton,
        fractionPartButton, diffButton, xButton, yButton, zButton, tButton,
        eulerButton, powerButton, tenPowerButton, squareButton, plotButton,
        memoryStoreButton, memoryClearButton, clearButton, backButton,
        evalButton;
    /**
     * True when the display holds a message or error rather than editable input; the next key or
     * action then empties the display first. A successful evaluation does not set it, so a numeric
     * result stays in place and can be extended.
     */
    boolean resultShown = false;
    /**
     * Set by the Mem button so that the next keyPressed stores memoryText under a letter. Every
     * branch of keyPressed and every action resets it, so it lasts for exactly one key or click.
     */
    boolean memoryStorePending = false;
    /**
     * The same one-shot state for MClear: the next key press removes that letter's memory.
     */
    boolean memoryClearPending = false;
    /**
     * Loaded from the "splash" key. Only the text "false" (any case) disables the splash.
     */
    boolean splashDisabled = false;
    /**
     * Loaded from the "smartparens" key. When true, '(' and function buttons insert plain text
     * without the automatic "(  )" pair.
     */
    boolean smartParensDisabled = false;

    public Calculator() {
        // Only passes the window title to the superclass; the components are created later by
        // buildLayout, not here.
        super("JCalc");
    }

    public static void main(String[] args) {
        // The order matters: buildLayout creates the components and reads the settings, and pack
        // then sizes the frame from the components' preferred sizes before it is shown.
        Calculator cal = new Calculator();
        cal.buildLayout();
        cal.pack();

        // When the splash is enabled the frame is handed to SplashWindow and is not made visible
        // here.
        if (cal.shouldShowSplash()) {
            new SplashWindow(cal, 250, 90, 3);    
        } else {
            cal.setVisible(true);    
        }
        
    }

    /**
     * Builds the whole window in one pass: it loads the settings, creates the helpers and the
     * menu, creates the buttons and registers this object as their listener, colours the buttons,
     * places each component on the grid, adds it, and finally fixes the size and the optional
     * start location.
     */
    private void buildLayout() {
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gcon = new GridBagConstraints();
        setLayout(gb);
        // Runs first so that startX, startY and both flags are set before they are used at the end
        // of this method and by the handlers.
        loadSettings();
        newline = System.getProperty("line.separator");
        
        evaluator = new Evaluator();
        differentiator = new Differentiator();
        memory = new Hashtable();
        history = new Vector(100);
        
        menuBar = new MenuBar();
        fileMenu = new Menu("File");
        helpItem = new MenuItem("Help", new MenuShortcut(KeyEvent.VK_I));
        optionsItem = new MenuItem("Options", new MenuShortcut(KeyEvent.VK_O));
        quitItem = new MenuItem("Quit", new MenuShortcut(KeyEvent.VK_Q));
        fileMenu.add(helpItem);
        fileMenu.add(optionsItem);
        // An AWT menu item labelled "-" is shown as a separator line between Options and Quit.
        fileMenu.add(new MenuItem("-"));
        fileMenu.add(quitItem);
        menuBar.add(fileMenu);
        setMenuBar(menuBar);
        
        
        // Three rows by thirty columns with no scrollbars. A derivative result is appended line by
        // line and can run past the visible rows.
        display = new TextArea("", 3, 30, TextArea.SCROLLBARS_NONE);
        setBackground(Color.black);
        setFont(new Font("Dialog", Font.BOLD, 11));
        display.setBackground(Color.white);
        display.setForeground(Color.black);
        operatorColor = Color.black;
        operatorBackground = Color.lightGray;
        button7 = new Button("7");
        button8 = new Button("8");
        button9 = new Button("9");
        plusButton = new Button("+");
        button4 = new Button("4");
        button5 = new Button("5");
        button6 = new Button("6");
        minusButton = new Button("-");
        button1 = new Button("1");
        button2 = new Button("2");
        button3 = new Button("3");
        timesButton = new Button("*");
        piButton = new Button("pi");
        button0 = new Button("0");
        decimalButton = new Button(".");
        divideButton = new Button("/");
        cosButton = new Button("cos");
        sinButton = new Button("sin");
        tanButton = new Button("tan");
        cotanButton = new Button("cotan");
        expButton = new Button("exp");
        lnButton = new Button("ln");
        logButton = new Button("log");
        sqrtButton = new Button("sqrt");
        acosButton = new Button("acos");
        asinButton = new Button("asin");
        atanButton = new Button("atan");
        acotanButton = new Button("acotan");
        absButton = new Button("abs");
        ceilButton = new Button("ceil");
        floorButton = new Button("floor");
        factorialButton = new Button("fac");
        subFactorialButton = new Button("sfac");
        roundButton = new Button("round");
        fractionPartButton = new Button("fpart");
        diffButton = new Button("diff");
        xButton = new Button("x");
        yButton = new Button("y");
        zButton = new Button("z");
        tButton = new Button("t");
        eulerButton = new Button("euler");
        powerButton = new Button("^");
        tenPowerButton = new Button("10^");
        squareButton = new Button("^2");
        plotButton = new Button("Plot");
        memoryStoreButton = new Button("Mem");
        memoryClearButton = new Button("MClear");
        clearButton = new Button("Clear");
        backButton = new Button("Back");
        evalButton = new Button("Eval");
        // The key listener is attached to the display only, so Enter, Up, smart parentheses and
        // memory letters work while the display has focus. This is why the handlers call
        // display.requestFocus().
        addWindowListener(this);
        display.addKeyListener(this);
        button7.addActionListener(this);
        button8.addActionListener(this);
        button9.addActionListener(this);
        plusButton.addActionListener(this);
        button4.addActionListener(this);
        button5.addActionListener(this);
        button6.addActionListener(this);
        minusButton.addActionListener(this);
        button1.addActionListener(this);
        button2.addActionListener(this);
        button3.addActionListener(this);
        timesButton.addActionListener(this);
        piButton.addActionListener(this);
        button0.addActionListener(this);
        decimalButton.addActionListener(this);
        divideButton.addActionListener(this);
        cosButton.addActionListener(this);
        sinButton.addActionListener(this);
        tanButton.addActionListener(this);
        cotanButton.addActionListener(this);
        expButton.addActionListener(this);
        lnButton.addActionListener(this);
        logButton.addActionListener(this);
        sqrtButton.addActionListener(this);
        acosButton.addActionListener(this);
        asinButton.addActionListener(this);
        atanButton.addActionListener(this);
        acotanButton.addActionListener(this);
        absButton.addActionListener(this);
        ceilButton.addActionListener(this);
        floorButton.addActionListener(this);
        factorialButton.addActionListener(this);
        subFactorialButton.addActionListener(this);
        roundButton.addActionListener(this);
        fractionPartButton.addActionListener(this);
        diffButton.addActionListener(this);
        xButton.addActionListener(this);
        yButton.addActionListener(this);
        zButton.addActionListener(this);
        tButton.addActionListener(this);
        eulerButton.addActionListener(this);
        powerButton.addActionListener(this);
        tenPowerButton.addActionListener(this);
        squareButton.addActionListener(this);
        plotButton.addActionListener(this);
        memoryStoreButton.addActionListener(this);
        memoryClearButton.addActionListener(this);
        clearButton.addActionListener(this);
        backButton.addActionListener(this);
        evalButton.addActionListener(this);
        helpItem.addActionListener(this);
        optionsItem.addActionListener(this);
        quitItem.addActionListener(this);
        // Digit buttons, pi and the decimal point get a gray background and white text. The
        // operator and function buttons use the shared operator colours.
        button7.setBackground(Color.gray);
        button8.setBackground(Color.gray);
        button9.setBackground(Color.gray);
        plusButton.setBackground(operatorBackground);
        button4.setBackground(Color.gray);
        button5.setBackground(Color.gray);
        button6.setBackground(Color.gray);
        minusButton.setBackground(operatorBackground);
        button1.setBackground(Color.gray);
        button2.setBackground(Color.gray);
        button3.setBackground(Color.gray);
        timesButton.setBackground(operatorBackground);
        piButton.setBackground(Color.gray);
        button0.setBackground(Color.gray);
        decimalButton.setBackground(Color.gray);
        divideButton.setBackground(operatorBackground);
        cosButton.setBackground(operatorBackground);
        sinButton.setBackground(operatorBackground);
        tanButton.setBackground(operatorBackground);
        cotanButton.setBackground(operatorBackground);
        expButton.setBackground(operatorBackground);
        lnButton.setBackground(operatorBackground);
        logButton.setBackground(operatorBackground);
        sqrtButton.setBackground(operatorBackground);
        acosButton.setBackground(operatorBackground);
        asinButton.setBackground(operatorBackground);
        atanButton.setBackground(operatorBackground);
        acotanButton.setBackground(operatorBackground);
        absButton.setBackground(operatorBackground);
        ceilButton.setBackground(operatorBackground);
        floorButton.setBackground(operatorBackground);
        factorialButton.setBackground(operatorBackground);
        subFactorialButton.setBackground(operatorBackground);
        roundButton.setBackground(operatorBackground);
        fractionPartButton.setBackground(operatorBackground);
        diffButton.setBackground(operatorBackground);
        xButton.setBackground(operatorBackground);
        yButton.setBackground(operatorBackground);
        zButton.setBackground(operatorBackground);
        tButton.setBackground(operatorBackground);
        eulerButton.setBackground(operatorBackground);
        powerButton.setBackground(operatorBackground);
        tenPowerButton.setBackground(operatorBackground);
        squareButton.setBackground(operatorBackground);
        plotButton.setBackground(Color.gray);
        memoryStoreButton.setBackground(Color.gray);
        button7.setForeground(Color.white);
        button8.setForeground(Color.white);
        button9.setForeground(Color.white);
        plusButton.setForeground(operatorColor);
        button4.setForeground(Color.white);
        button5.setForeground(Color.white);
        button6.setForeground(Color.white);
        minusButton.setForeground(operatorColor);
        button1.setForeground(Color.white);
        button2.setForeground(Color.white);
        button3.setForeground(Color.white);
        timesButton.setForeground(operatorColor);
        piButton.setForeground(Color.white);
        button0.setForeground(Color.white);
        decimalButton.setForeground(Color.white);
        divideButton.setForeground(operatorColor);
        cosButton.setForeground(operatorColor);
        sinButton.setForeground(operatorColor);
        tanButton.setForeground(operatorColor);
        cotanButton.setForeground(operatorColor);
        expButton.setForeground(operatorColor);
        lnButton.setForeground(operatorColor);
        logButton.setForeground(operatorColor);
        sqrtButton.setForeground(operatorColor);
        acosButton.setForeground(operatorColor);
        asinButton.setForeground(operatorColor);
        atanButton.setForeground(operatorColor);
        acotanButton.setForeground(operatorColor);
        absButton.setForeground(operatorColor);
        ceilButton.setForeground(operatorColor);
        floorButton.setForeground(operatorColor);
        factorialButton.setForeground(operatorColor);
        subFactorialButton.setForeground(operatorColor);
        roundButton.setForeground(operatorColor);
        fractionPartButton.setForeground(operatorColor);
        diffButton.setForeground(operatorColor);
        xButton.setForeground(operatorColor);
        yButton.setForeground(operatorColor);
        zButton.setForeground(operatorColor);
        tButton.setForeground(operatorColor);
        eulerButton.setForeground(operatorColor);
        powerButton.setForeground(operatorColor);
        tenPowerButton.setForeground(operatorColor);
        squareButton.setForeground(operatorColor);
        plotButton.setForeground(Color.white);
        memoryStoreButton.setForeground(Color.white);
        memoryClearButton.setBackground(Color.gray);
        memoryClearButton.setForeground(Color.white);
        backButton.setBackground(Color.gray);
        backButton.setForeground(Color.white);
        // Clear and Eval get their own RGB colours, dark red and dark green, so they stand out
        // from the other buttons.
        clearButton.setBackground(new Color(0x660000));
        clearButton.setForeground(Color.white);
        evalButton.setBackground(new Color(0x006600));
        evalButton.setForeground(Color.white);
        // The display fills row 0 across all four columns. Its weighty of 30 gives the extra
        // vertical space to the text row.
        setGridConstraints(gcon, 0, 0, 4, 1, 0, 30,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        // GridBagLayout.setConstraints stores a copy of the constraints, which is why the single
        // gcon object can be refilled and reused for every component.
        gb.setConstraints(display, gcon);
        // Only the row-1 buttons carry weightx 25. GridBagLayout takes each column's weight from
        // the largest weightx in that column, so this one row shares extra width equally among all
        // four columns.
        setGridConstraints(gcon, 0, 1, 1, 1, 25, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button7, gcon);
        setGridConstraints(gcon, 1, 1, 1, 1, 25, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button8, gcon);
        setGridConstraints(gcon, 2, 1, 1, 1, 25, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button9, gcon);
        setGridConstraints(gcon, 3, 1, 1, 1, 25, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(plusButton, gcon);
        setGridConstraints(gcon, 0, 2, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button4, gcon);
        setGridConstraints(gcon, 1, 2, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button5, gcon);
        setGridConstraints(gcon, 2, 2, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button6, gcon);
        setGridConstraints(gcon, 3, 2, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(minusButton, gcon);
        setGridConstraints(gcon, 0, 3, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button1, gcon);
        setGridConstraints(gcon, 1, 3, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button2, gcon);
        setGridConstraints(gcon, 2, 3, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button3, gcon);
        setGridConstraints(gcon, 3, 3, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(timesButton, gcon);
        setGridConstraints(gcon, 0, 4, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(piButton, gcon);
        setGridConstraints(gcon, 1, 4, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(button0, gcon);
        setGridConstraints(gcon, 2, 4, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(decimalButton, gcon);
        setGridConstraints(gcon, 3, 4, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(divideButton, gcon);
        setGridConstraints(gcon, 0, 5, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(cosButton, gcon);
        setGridConstraints(gcon, 1, 5, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(sinButton, gcon);
        setGridConstraints(gcon, 2, 5, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(tanButton, gcon);
        setGridConstraints(gcon, 3, 5, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(cotanButton, gcon);
        setGridConstraints(gcon, 0, 6, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(expButton, gcon);
        setGridConstraints(gcon, 1, 6, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(lnButton, gcon);
        setGridConstraints(gcon, 2, 6, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(logButton, gcon);
        setGridConstraints(gcon, 3, 6, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(sqrtButton, gcon);
        setGridConstraints(gcon, 0, 7, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(acosButton, gcon);
        setGridConstraints(gcon, 1, 7, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(asinButton, gcon);
        setGridConstraints(gcon, 2, 7, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(atanButton, gcon);
        setGridConstraints(gcon, 3, 7, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(acotanButton, gcon);
        setGridConstraints(gcon, 0, 8, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(absButton, gcon);
        setGridConstraints(gcon, 1, 8, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(ceilButton, gcon);
        setGridConstraints(gcon, 2, 8, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(floorButton, gcon);
        setGridConstraints(gcon, 3, 8, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(factorialButton, gcon);
        setGridConstraints(gcon, 0, 9, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(subFactorialButton, gcon);
        setGridConstraints(gcon, 1, 9, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(roundButton, gcon);
        setGridConstraints(gcon, 2, 9, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(fractionPartButton, gcon);
        setGridConstraints(gcon, 3, 9, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(diffButton, gcon);
        setGridConstraints(gcon, 0, 10, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(xButton, gcon);
        setGridConstraints(gcon, 1, 10, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(yButton, gcon);
        setGridConstraints(gcon, 2, 10, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(zButton, gcon);
        setGridConstraints(gcon, 3, 10, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(tButton, gcon);
        setGridConstraints(gcon, 0, 11, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(eulerButton, gcon);
        setGridConstraints(gcon, 1, 11, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(powerButton, gcon);
        setGridConstraints(gcon, 2, 11, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(tenPowerButton, gcon);
        setGridConstraints(gcon, 3, 11, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(squareButton, gcon);
        // Row 12 holds Plot, Back, Mem and MClear in that order.
        setGridConstraints(gcon, 0, 12, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(plotButton, gcon);
        setGridConstraints(gcon, 1, 12, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(backButton, gcon);
        setGridConstraints(gcon, 2, 12, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(memoryStoreButton, gcon);
        setGridConstraints(gcon, 3, 12, 1, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(memoryClearButton, gcon);
        // Clear and Eval each span two columns in the last row, row 13.
        setGridConstraints(gcon, 0, 13, 2, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(clearButton, gcon);
        setGridConstraints(gcon, 2, 13, 2, 1, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 2, 2, 2, 2);
        gb.setConstraints(evalButton, gcon);

        // The order of these add calls does not decide where a component appears; the constraints
        // registered above already fix each grid cell.
        add(display);
        add(button7);
        add(button8);
        add(button9);
        add(plusButton);
        add(button4);
        add(button5);
        add(button6);
        add(minusButton);
        add(button1);
        add(button2);
        add(button3);
        add(timesButton);
        add(piButton);
        add(button0);
        add(decimalButton);
        add(divideButton);
        add(cosButton);
        add(sinButton);
        add(tanButton);
        add(cotanButton);
        add(expButton);
        add(lnButton);
        add(logButton);
        add(sqrtButton);
        add(acosButton);
        add(asinButton);
        add(atanButton);
        add(acotanButton);
        add(absButton);
        add(ceilButton);
        add(floorButton);
        add(factorialButton);
        add(subFactorialButton);
        add(roundButton);
        add(fractionPartButton);
        add(diffButton);
        add(xButton);
        add(yButton);
        add(zButton);
        add(tButton);
        add(eulerButton);
        add(powerButton);
        add(tenPowerButton);
        add(squareButton);
        add(plotButton);
        add(memoryStoreButton);
        add(memoryClearButton);
        add(clearButton);
        add(backButton);
        add(evalButton);
        // The window cannot be resized, so the packed size is final.
        setResizable(false);
        // A stored position of 0, which is the default written by loadSettings, counts as "not
        // set".
        if (startX > 0 && startY > 0) {
            setLocation(startX, startY);
        }
    }

    /**
     * Overwrites every constraint field that the layout above depends on, so no value carries over
     * from the previous component. The int weights widen to the double fields of
     * GridBagConstraints.
     */
    private void setGridConstraints(GridBagConstraints gcon, int gridx,
        int gridy, int gridwidth, int gridheight, int weightx, int weighty,
        int fill, int anchor, int top, int left, int bottom, int right) {
        gcon.gridx = gridx;
        gcon.gridy = gridy;
        gcon.gridwidth = gridwidth;
        gcon.gridheight = gridheight;
        gcon.weightx = weightx;
        gcon.weighty = weighty;
        gcon.fill = fill;
        gcon.anchor = anchor;
        gcon.insets = new Insets(top, left, bottom, right);
    }

    /**
     * Reads four keys from section "JCalc" of jcalc.ini. If any read or parse throws, for example
     * when a coordinate is not numeric, both coordinates are reset to 0 and all four keys are
     * rewritten with their defaults and saved. The two flags keep any value already assigned
     * before the failure.
     */
    private void loadSettings() { //never throw, default values for errors
        settings = new IniFile("jcalc.ini", false);
        try {
            // The keys are read in a fixed order: starty, startx, splash, then smartparens.
            startY = Integer.parseInt(settings.getValue("JCalc", "starty"));
            startX = Integer.parseInt(settings.getValue("JCalc", "startx"));
            splashDisabled = settings.getValue("JCalc", "splash").equalsIgnoreCase(
                    "false");
            smartParensDisabled = settings.getValue("JCalc", "smartparens")
                                          .equalsIgnoreCase("false");
        } catch (Exception e) {
            startY = 0;
            startX = 0;
            settings.setValue("JCalc", "starty", "0");
            settings.setValue("JCalc", "startx", "0");
            settings.setValue("JCalc", "smartparens", "true");
            settings.setValue("JCalc", "splash", "true");
            settings.save();
        }
    }
    
    /**
     * Returns the inverse of splashDisabled; main uses it to choose between SplashWindow and
     * showing the frame directly.
     */
    public boolean shouldShowSplash(){
        if(splashDisabled == true){
            return false;    
        }else{
            return true;    
        }
    }


    /**
     * Lowercases and normalizes the display text, records it in history, and then either
     * differentiates or evaluates it. For example "2 + 3" becomes "2+3"; the Evaluator receives
     * that string and the memory table, and its result replaces the display and is also pushed to
     * history. Any exception replaces the display with "Error: " and the exception message.
     */
    private void evaluateInput() {
        String derivativeLines[];
        String evaluatedStuff;
        int x = 0, y = 0;

        if (resultShown) {
            display.setText("");
            resultShown = false;
        }

        try {
            String stuffToEvaluate = normalizeExpression(display.getText()
                                                                .toLowerCase());

            // An empty result means the text held only whitespace or its parentheses did not
            // match. In the mismatch case normalizeExpression has already written a message, and
            // returning here keeps that message and leaves history unchanged.
            if (stuffToEvaluate.equals("")) {
                return;
            }
            
            // The input is recorded before evaluation, so an input that fails can still be
            // recalled with Up and corrected.
            history.addElement(stuffToEvaluate);

            // "diff(" can appear anywhere. The argument runs from just after it to the last ')'.
            // For "2+diff(x^2)", x is 2, the substring runs from index 7 to 10 and gives "x^2",
            // and the leading "2+" takes no part in the result.
            if ((x = stuffToEvaluate.indexOf("diff(")) != -1) {
                String functionToDiff = stuffToEvaluate.substring(x + 5,
                        stuffToEvaluate.lastIndexOf(")"));
                derivativeLines = differentiator.differentiate(functionToDiff);
                display.setText("");

                // The Differentiator's array must contain a null entry after its last line,
                // because this loop reads until it finds one.
                for (; derivativeLines[y] != null; y++) {
                    display.append(derivativeLines[y] + newline);
                }

                // This return skips the caret move at the end of the method, so the caret stays
                // where the appends left it.
                return;
            } else {
                evaluatedStuff = String.valueOf(evaluator.evaluate(stuffToEvaluate,
                            memory));
                display.setText(evaluatedStuff);
                // Storing the result as well lets Up recall either the expression or the value.
                history.addElement(evaluatedStuff);
            }
        } catch (Exception eek) {
            display.setText("Error: " + eek.getMessage());
            resultShown = true;
        }

	//move to the end
        display.setCaretPosition(display.getText().length()+1);
    }

    /**
     * Joins the memory entries as name=value pairs separated by ';', for example "a=2+3;b=x^2", in
     * the Hashtable's enumeration order, which is unspecified. An empty table gives "".
     */
    private String serializeMemory() {
        String memorySerialised = "";
        String slotName;

        for (Enumeration m = memory.keys(); m.hasMoreElements();) {
            slotName = (String) m.nextElement();

            if (memorySerialised.equals("")) {
                memorySerialised = slotName + "=" + memory.get(slotName);
            } else {
                memorySerialised += ";" + slotName + "=" + memory.get(slotName);
            }
        }

        return memorySerialised;
    }

    /**
     * Inserts text at a character offset in the display. For example, with "ab" and the caret at
     * 2, inserting "cos" at 0 gives "cosab". If the caret is still at 2 after the insert, it is
     * moved to 3, just after the new text. Any NullPointerException raised here is swallowed and
     * the insert is dropped.
     */
    private void insertAt(TextArea dis, String stringToAdd, int offset) {
        try {
            // move the caret behind the inserted text unless the insert already moved it
            int aT = dis.getCaretPosition();
            dis.insert(stringToAdd, offset);

            if (dis.getCaretPosition() != aT) {
                return;
            }

            dis.setCaretPosition(offset + stringToAdd.length());
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Handles keys in priority order. A pending Mem or MClear consumes the key first. Enter
     * evaluates and Up recalls history. '(' triggers the smart parentheses. All other keys go
     * through to the text area.
     */
    public void keyPressed(KeyEvent ke) {
        // After Mem is clicked the display shows a prompt with resultShown set. This clears the
        // prompt, but memoryText was already captured when the button was clicked.
        if (resultShown) {
            display.setText("");
            resultShown = false;
        }

        display.requestFocus();

        int keyCode = ke.getKeyCode();
        char keyChar = ke.getKeyChar();

        // The letter is stored exactly as typed, so 'A' and 'a' are separate slots. A key with no
        // character, such as Shift, is not a letter, so it also ends the pending state with the
        // "Not a valid memory" message.
        if (memoryStorePending) {
            if (Character.isLetter(keyChar)) {
                // If the captured text has unmatched parentheses, normalizeExpression writes its
                // message and returns "", and "Nothing to set" then overwrites that message.
                String insertIntoMemory = normalizeExpression(memoryText);
                if (insertIntoMemory.length() > 0) {
                    memory.put(String.valueOf(keyChar), insertIntoMemory);
                    display.setText("Memory '" + keyChar + "' set");
                    resultShown = true;
                } else {
                    display.setText("Nothing to set");
                    resultShown = true;
                }
            } else {
                display.setText("Not a valid memory: " + String.valueOf(keyChar));
                resultShown = true;
            }

            // Both branches reset all of the pending state, so a failed attempt needs another
            // click on Mem or MClear.
            memoryStorePending = false;
            memoryClearPending = false;
            memoryText = "";
            // Consuming here together with resultShown being true keeps keyTyped from also
            // inserting the letter.
            ke.consume();

            return;
        } else if (memoryClearPending) {
            if (Character.isLetter(keyChar)) {
                memory.remove(String.valueOf(keyChar));
                display.setText("Memory '" + keyChar + "' cleared");
                resultShown = true;
            } else {
                display.setText("Not a valid memory: " + String.valueOf(keyChar));
                resultShown = true;
            }

            memoryStorePending = false;
            memoryClearPending = false;
            memoryText = "";
            ke.consume();

            return;
        }

        // Enter evaluates, and Up recalls the previous history entry.
        if (keyCode == KeyEvent.VK_ENTER) {
            evaluateInput();
            // Consumed so that Enter does not add a newline to the text area.
            ke.consume();

            return;
        } else if (keyCode == KeyEvent.VK_UP) {
            showPreviousEntry();
            ke.consume();

            return;
        }
        
        // With a selection, the selected text is wrapped in "( " and " )". Without one, "(  )" is
        // inserted and the caret is stepped back two places so it sits between the spaces. For
        // example, "sin" with the caret at 3 becomes "sin(  )" with the caret at 5.
        if(keyChar == '(' && smartParensDisabled == false){
            int a, b, tmpD;
            a = b = display.getSelectionStart();
            b = display.getSelectionEnd();
            // The selection bounds are ordered with min and max so that a is the start and b the
            // end.
            tmpD = Math.min(b, a);
            b = Math.max(b, a);
            a = tmpD;

            if (a != b) {
                insertAt(display, "( ", a);
                // The first insert adds two characters before the old end, so the closing " )"
                // goes at b+2. For example, selecting "abc" at 2..5 puts " )" at 7.
                insertAt(display, " )", b+2);
            } else {
                String str = "(  )";
                insertAt(display, str, display.getCaretPosition());
                display.setCaretPosition(display.getCaretPosition()-2);
            }
            // Consuming the press is not enough on its own; keyTyped also consumes '(' when smart
            // parentheses are on, so that no third parenthesis is typed.
            ke.consume();
        }
    }

    public void windowClosing(WindowEvent we) {
	// Closing the window takes the same save path as the Quit menu item.
	saveAndExit();
    }

    /**
     * Saves the current screen position and both flags, then ends the JVM. The flags are written
     * as their positive form ("true" means enabled), which matches how loadSettings tests for
     * "false". getLocationOnScreen needs the window to be showing.
     */
    private void saveAndExit(){
        Point p = getLocationOnScreen();
        settings.setValue("JCalc", "startx", String.valueOf(p.x));
        settings.setValue("JCalc", "starty", String.valueOf(p.y));
        settings.setValue("JCalc", "smartparens", String.valueOf(!smartParensDisabled));
        settings.setValue("JCalc", "splash", String.valueOf(!splashDisabled));
        settings.save();
        setVisible(false);
        dispose();
        // System.exit ends the process, so no code after this call runs.
        System.exit(0);	
    }

    /**
     * Every button or menu action first clears any shown result and cancels a pending Mem or
     * MClear. Clicking another button after Mem therefore abandons the store. Clicking Mem twice
     * captures the already-cleared display, so the later store reports "Nothing to set".
     */
    public void actionPerformed(ActionEvent ae) {
        if (resultShown) {
            display.setText("");
            resultShown = false;
        }

        display.requestFocus();

        Object source = ae.getSource();
        memoryStorePending = false;
        memoryClearPending = false;
        memoryText = "";

        if (source instanceof Button) {
            if (source == evalButton) {
                evaluateInput();

                return;
            } else if (source == clearButton) {
                display.setText("");

                return;
            } else if (source == plotButton) {
                // The plot text is only trimmed and lowercased. It is not passed through
                // normalizeExpression, so a parenthesis mismatch is not checked here. The memory
                // table goes along with it so that stored values can be used.
                String plotStuff = display.getText();
                plotStuff = plotStuff.trim().toLowerCase();

                GraphControlFrame gF = new GraphControlFrame(memory);
                gF.plot(plotStuff);

                return;
            } else if (source == memoryClearButton) {
                memoryClearPending = true;
                memoryStorePending = false;
                display.setText("Press letter on keyboard to clear memory");
                resultShown = true;

                return;
            } else if (source == memoryStoreButton) {
                memoryStorePending = true;
                memoryClearPending = false;
                // Captured before the prompt replaces the display text.
                memoryText = display.getText();
                display.setText("Press letter on keyboard to set memory");
                resultShown = true;

                return;
            } else {
                // Every remaining button, including Back, is turned into text by its label.
                insertFunction(((Button) source).getLabel());
            }
        } else if (source instanceof MenuItem) {
            // Menu items are told apart by their labels, not by object identity.
            String miEv = ((MenuItem) source).getLabel();
            handleMenuItem(miEv);
        }
    }

    /**
     * The label is matched without regard to case. Help reads docs/info.txt under the current
     * working directory. If opening the file fails for any reason, a HelpWindow with the error
     * text is shown instead. Quit saves and exits the same way as closing the window.
     */
    private void handleMenuItem(String ev) {
        if (ev.equalsIgnoreCase("options")) {
            new OptionsDialog(this);

            return;
        } else if (ev.equalsIgnoreCase("help")) {
            try {
                new HelpWindow("Info",
                        new FileReader(System.getProperty("user.dir") +
                            System.getProperty("file.separator") + "docs" +
                            System.getProperty("file.separator") + "info.txt"));
            } catch (Exception e) {
                new HelpWindow("Error",
                        "Help file not found\n" + e.getMessage());
            }

            return;
        } else if (ev.equalsIgnoreCase("quit")) {
            saveAndExit();
        }
    }

    /**
     * Inserts a button label into the display. Constants and the power shortcuts go in as plain
     * text; other labels get parentheses unless smart parentheses are off. With the selection
     * "2+3" at 0..3 and the label "sin", the result is "sin( 2+3 )". A single-character label
     * wraps the selection and is appended after it: "ab" with '+' becomes "( ab )+".
     */
    private void insertFunction(String stuffToInsert) {
        int x, y, t1;
        x = y = t1 = 0;

        boolean addParens = true;

        // None of these get an automatic "(  )". "^2", for example, is inserted exactly as it
        // stands.
        if (stuffToInsert.equalsIgnoreCase("euler") ||
                stuffToInsert.equalsIgnoreCase("pi") ||
                stuffToInsert.equalsIgnoreCase("memory") ||
                stuffToInsert.equalsIgnoreCase("true") ||
                stuffToInsert.equalsIgnoreCase("false") ||
                stuffToInsert.equalsIgnoreCase("infinity") ||
                stuffToInsert.equalsIgnoreCase("nan") ||
                stuffToInsert.equalsIgnoreCase("10^") ||
                stuffToInsert.equalsIgnoreCase("^2")) {
            addParens = false;
        }
        //extra override
        if(smartParensDisabled == true){
            addParens = false;
        }
        // special cheat case
        if (stuffToInsert.equalsIgnoreCase("10^") &&
                display.getText().trim().length() != 0) {
            stuffToInsert = "*10^";
        }
        // Back is not inserted; it recalls history the same way as the Up key.
        if(stuffToInsert.equalsIgnoreCase("back")){
            showPreviousEntry();
            return;    
        }

        x = y = display.getSelectionStart();
        y = display.getSelectionEnd();
        t1 = Math.min(y, x);
        y = Math.max(y, x);
        x = t1;

        // insertAt shifts later text, so each following offset adds the length inserted before it.
        // The closing " )" lands at y plus the label length plus 2.
        if (x != y && addParens) {
            if (stuffToInsert.length() > 1) {
                insertAt(display, stuffToInsert, x);
                insertAt(display, "( ", x + stuffToInsert.length());
                insertAt(display, " )", y + stuffToInsert.length() + 2);
            } else {
                insertAt(display, "( ", x);
                insertAt(display, " )", y + 2);
                insertAt(display, stuffToInsert, y + 4);
            }
        } else {
            // Without a selection a function name is followed by "(  )", and the caret is moved
            // back between the spaces, for example "cos(  )" with the caret at 5 when the display
            // was empty.
            if (stuffToInsert.length() > 1 && addParens) {
                insertAt(display, stuffToInsert, display.getCaretPosition());

                String str = "(  )";
                insertAt(display, str, display.getCaretPosition());
                display.setCaretPosition(display.getCaretPosition() - 2);
            } else {
                insertAt(display, stuffToInsert, display.getCaretPosition());
            }
        }

        display.requestFocus();
    }

    /**
     * Steps backwards through history and starts again at the newest entry after passing the
     * oldest. With history ["2+3", "5"], repeated calls show "5", then "2+3", then "5" again.
     * evaluateInput does not reset historyIndex, so a walk that is already running continues from
     * its position.
     */
    private void showPreviousEntry(){
        if(historyIndex < 0){
            historyIndex = history.size() - 1;    
        }    
        // With an empty history nothing is shown, and the index moves to -2. The next call treats
        // that like -1 and starts again from the newest entry.
        if(history.size() != 0){
            display.setText((String)history.elementAt(historyIndex));
            display.setCaretPosition(((String)history.elementAt(historyIndex)).length());
        }
        historyIndex--;    
    }

    /**
     * Removes all whitespace and checks that the net count of parentheses is zero. For example "(
     * 1+2 ) * 3" becomes "(1+2)*3". Only the final count is compared, not the order of the
     * parentheses. On a mismatch it writes a message with the original text to the display and
     * returns "", which callers treat as nothing to process.
     */
    private String normalizeExpression(String s) {
        StringBuffer sb = new StringBuffer(1024);
        int x = 0;

        for (int c = 0; c < s.length(); c++) {
            if (s.charAt(c) == '(') {
                x++;
            } else if (s.charAt(c) == ')') {
                x--;
            }

            if (!Character.isWhitespace(s.charAt(c))) {
                sb.append(s.charAt(c));
            }
        }

        if (x != 0) { // paren mismatch
            display.setText("Non matching parens, " + s);

            return "";
        }

        return sb.toString();
    }

    /**
     * These WindowListener methods are required by the interface and do nothing; only
     * windowClosing acts.
     */
    public void windowActivated(WindowEvent we) {
    }

    public void windowClosed(WindowEvent we) {
    }

    public void windowDeactivated(WindowEvent we) {
    }

    public void windowDeiconified(WindowEvent we) {
    }

    public void windowIconified(WindowEvent we) {
    }

    public void windowOpened(WindowEvent we) {
    }

    /**
     * keyPressed has already handled a key that put in a message or the smart parentheses, so its
     * character is dropped.
     */
    public void keyTyped(KeyEvent ke) {
        // The '(' test matches the one in keyPressed, so turning smart parentheses off lets the
        // typed '(' through in both places.
        if (resultShown || (ke.getKeyChar() == '(' && smartParensDisabled == false)) {
            ke.consume();
        }
    }

    public void keyReleased(KeyEvent ke) {
    }
}
