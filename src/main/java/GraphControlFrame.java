/*
 * Runs the control window for plotting expressions onto a CoordSystemWindow that it creates and
 * owns. Enter in the text area, or the plot button, calls plotFunction. That shows the plotter and
 * calls updateGraph, then plot copies the range fields into the plotter's public fields, draws the
 * expression in a random light colour and rebuilds the list from the plotter's function names. An
 * action on a list entry removes that function from both the list and the plotter. Key handlers
 * insert paired brackets and drop a typed ')' when one already follows. Quit and closing the
 * window both hide the plotter, drop the reference and dispose of this frame.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;

final public class GraphControlFrame extends AppFrame
   implements  ActionListener, KeyListener, WindowListener
{
   /**
    * Shared with updateRangeFields, which writes its xMin, xMax, yMin, yMax and stepCount fields
    * directly before each plot.
    */
   CoordSystemWindow plotter;
   // Component variables.
   TextArea functionInput;
   TextField yMinField, yMaxField, xMinField, xMaxField, resField;
   Label hintLabel, xMinLabel, xMaxLabel, yMinLabel, yMaxLabel, resLabel;
   Button plotButton, spareButton, quitButton;
   Panel rangePanel, auxPanel, spacerPanel;
   List functionList;  // List of all plotted functions.
   
   int xOffset, yOffset;
   
   boolean active = true;
   
   public GraphControlFrame(Hashtable memory)
   {
      super("Graph Control");
      // Create the CoordSystemWindow that we will be plotting onto.
      plotter = new CoordSystemWindow(this, memory);
      
      // Set up layout managers.
      GridBagLayout gb = new GridBagLayout();
      // gb arranges the frame's stacked rows, and gb2 arranges the range panel's label and field
      // grid.
      GridBagLayout gb2 = new GridBagLayout();
      // One constraints object is reused throughout; this works because
      // GridBagLayout.setConstraints stores a copy.
      GridBagConstraints gc = new GridBagConstraints();
      setLayout(gb);
      setBackground(Color.black);
      setForeground(Color.white);
      
      setFont( new Font("Dialog", Font.BOLD, 11)  );
      
      // Create the text/parameter input fields.
      xMinLabel = new Label("Xmin");
      xMaxLabel = new Label("Xmax");
      yMinLabel = new Label("Ymin");
      yMaxLabel = new Label("Ymax");
      resLabel = new Label("Res");
      rangePanel = new Panel();
      rangePanel.setLayout(gb2);
      
      // These defaults match the fallback values that updateRangeFields restores when a field
      // cannot be parsed.
      xMaxField = new TextField("10");
      xMinField = new TextField("-10");
      yMaxField = new TextField("10");
      yMinField = new TextField("-10");
      resField = new TextField("200");

      // Labels go in column 0 with weight 10 and fields in column 1 with weight 90, so extra width
      // goes to the fields at about nine to one; gridy gives the row.
      configureConstraints(gc, 0, 0, 1, 1, 10, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(xMinLabel, gc);
      configureConstraints(gc, 0, 1, 1, 1, 10, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(xMaxLabel, gc);
      configureConstraints(gc, 0, 2, 1, 1, 10, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(yMinLabel, gc);
      configureConstraints(gc, 0, 3, 1, 1, 10, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(yMaxLabel, gc);
      configureConstraints(gc, 0, 4, 1, 1, 10, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(resLabel, gc);

      configureConstraints(gc, 1, 0, 1, 1, 90, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(xMinField, gc);
      configureConstraints(gc, 1, 1, 1, 1, 90, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(xMaxField, gc);
      configureConstraints(gc, 1, 2, 1, 1, 90, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(yMinField, gc);
      configureConstraints(gc, 1, 3, 1, 1, 90, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(yMaxField, gc);
      configureConstraints(gc, 1, 4, 1, 1, 90, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb2.setConstraints(resField, gc);
      // The order of adding does not decide placement here, because each component already has
      // explicit gridx and gridy.
      rangePanel.add(xMinLabel);
      rangePanel.add(xMinField);
      rangePanel.add(xMaxLabel);
      rangePanel.add(xMaxField);
      rangePanel.add(yMinLabel);
      rangePanel.add(yMinField);
      rangePanel.add(yMaxLabel);
      rangePanel.add(yMaxField);
      rangePanel.add(resLabel);
      rangePanel.add(resField);
      
      // Rows alternate gray and lightGray so that each label lines up visually with its field.
      xMinLabel.setBackground(Color.gray);
      xMaxLabel.setBackground(Color.lightGray);
      yMinLabel.setBackground(Color.gray);
      yMaxLabel.setBackground(Color.lightGray);
      resLabel.setBackground(Color.gray);
      xMinField.setBackground(Color.gray);
      xMaxField.setBackground(Color.lightGray);
      yMinField.setBackground(Color.gray);
      yMaxField.setBackground(Color.lightGray);
      resField.setBackground(Color.gray);
      xMinField.setForeground(Color.black);
      xMaxField.setForeground(Color.black);
      yMinField.setForeground(Color.black);
      yMaxField.setForeground(Color.black);
      resField.setForeground(Color.black);
      
      
      // One row, 25 columns and no scrollbars, so an expression reads as a single line; Enter is
      // consumed in keyPressed.
      functionInput = new TextArea("", 1, 25, TextArea.SCROLLBARS_NONE);
      hintLabel = new Label("Write Function to plot here", Label.CENTER);
      plotButton = new Button("Plot Function");
      quitButton = new Button("Quit");
      functionList = new List();
      functionInput.setFont( new Font("Dialog", Font.BOLD, 11)  );
      
      // Add listeners.
      functionInput.addKeyListener(this);
      plotButton.addActionListener(this);
      quitButton.addActionListener(this);
      functionList.addActionListener(this);
      xMinField.addKeyListener(this);
      xMaxField.addKeyListener(this);
      yMinField.addKeyListener(this);
      yMaxField.addKeyListener(this);
      resField.addKeyListener(this);
      functionList.addKeyListener(this);
      quitButton.addKeyListener(this);
      plotButton.addKeyListener(this);
      this.addKeyListener(this);
      this.addWindowListener(this);

      
      functionList.setBackground(Color.lightGray);
      functionList.setForeground(Color.black);
      functionInput.setBackground(Color.lightGray);
      functionInput.setForeground(Color.black);
      
      // Add components.
      configureConstraints(gc, 0, 0, 3, 1, 0, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb.setConstraints(functionInput, gc);
      configureConstraints(gc, 1, 1, 3, 1, 0, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb.setConstraints(plotButton, gc);
      configureConstraints(gc, 0, 2, 3, 1, 0, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb.setConstraints(functionList, gc);
      configureConstraints(gc, 0, 3, 3, 1, 0, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb.setConstraints(rangePanel, gc);
      configureConstraints(gc, 1, 4, 3, 1, 0, 0, 
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 2, 2, 2, 2);
      gb.setConstraints(quitButton, gc);
      add(functionInput);
      add(plotButton);
      add(functionList);
      add(rangePanel);
      add(quitButton);
      
      // Assemble window.
      pack();
      // x is the plotter's width plus 5, and y puts this frame's bottom edge at the plotter's
      // height; pack must run first so this frame's own size is known.
      setLocation(plotter.getSize().width+5,plotter.getSize().height-this.getSize().height);
      setVisible(true);
      functionInput.requestFocus();
   }
   
   
   /**
    * Sets only the listed fields on gc and leaves the others as earlier calls left them; each call
    * makes a new Insets (top, left, bottom, right).
    */
   private void configureConstraints(GridBagConstraints gc, int x, int y,
                                     int w, int h, int wx, int wy, int f, int anchor,
                                     int i1, int i2, int i3, int i4)
   {
      gc.gridx=x;
      gc.gridy=y;
      gc.gridwidth=w;
      gc.gridheight=h;
      gc.weightx=wx;
      gc.weighty=wy;
      gc.fill=f;
      gc.anchor=anchor;
      gc.insets=new Insets(i1, i2, i3, i4);
   }
   
   
   public void actionPerformed(ActionEvent evt)
   {
      Object src = evt.getSource();

      if(src==plotButton)
      {
         plotFunction();  
      }
      else if(src==quitButton)
      {
         plotter.setVisible(false);
         plotter = null;
         this.setVisible(false);
         dispose();
      }
      else if (src==functionList)
      {
         // The list text is the name the plotter knows the function by, since refreshFunctionList
         // fills the list from plotter.getFunctions.
         String item=functionList.getSelectedItem();
         functionList.delItem(functionList.getSelectedIndex());
         plotter.removeFunction(item);
         
      }
   }
   

   
   public void keyPressed(KeyEvent key)
   {
      char openBracket = '(';
      char closeBracket = ')';
      char keyChar = key.getKeyChar();
      int keyCode = key.getKeyCode();
      
      // Range fields keep focus so the user can edit them; keys from any other source move focus
      // back to the expression input.
      if (!(key.getSource() instanceof TextField))
      {
         functionInput.requestFocus();
      }
      // Consuming Enter keeps a newline out of the TextArea.
      if (keyCode==KeyEvent.VK_ENTER)  // Return pressed : no text processed, plot it to screen.
      {
         plotFunction();
         key.consume();
         return;
      }
      // Add brackets automatically.
      if (keyChar==openBracket)
      {
         // Selection ends are sorted so that start is never after end before wrapping.
         int start,end,tmp;  // String Selection
         start = functionInput.getSelectionStart();
         end = functionInput.getSelectionEnd();
         tmp = start;
         start = java.lang.Math.min(end,start);
         end = java.lang.Math.max(end,tmp);
         if (start!=end)
         {
            insertText(functionInput, openBracket+" ", start);
            // end is moved by 2 because "( " was inserted before it; selecting "x+1" gives "( x+1
            // )".
            insertText(functionInput, " "+closeBracket, end+2);
         }else{
            // With no selection, "(  )" goes in at the caret, and insertText leaves the caret
            // after it at pos+4; stepping back 2 puts it between the two spaces.
            insertText(functionInput, "(  )", functionInput.getCaretPosition());
            functionInput.setCaretPosition(functionInput.getCaretPosition()-2);
         }
         key.consume();
      }
      else if (keyChar==closeBracket)
      {
         // The ')' is dropped and the caret stays put when the next non-blank text is already ')'.
         if (closeBracketFollows())
         {
            key.consume();
         }
      }
   }
   
   
   public void windowClosing(WindowEvent evt)
   {
      plotter.setVisible(false);
      plotter = null;
      this.setVisible(false);
      dispose();
   }
   
   // Aux functions //-----------------------------------------------
   
   private void plotFunction()
   {
      // The plotter is shown and refreshed before plot reads the ranges and draws; trimming and
      // lower-casing make "SIN(X) " and "sin(x)" the same expression.
      if (!plotter.isVisible())
      {
         plotter.setVisible(true);
      }
      plotter.updateGraph();
      plot(functionInput.getText().trim().toLowerCase());
   }
   
   // Insert some text at the given position.
   private void insertText(final TextArea text, String insertText, int pos)
   {
      try
      {
         // If insert has already moved the caret, that position is kept; otherwise the caret goes
         // just after the inserted text.
         int tmpPos = text.getCaretPosition();
         text.insert(insertText, pos);
         if (text.getCaretPosition()!=tmpPos)
         {
            return;
         }
         text.setCaretPosition(pos+insertText.length());
      } catch (java.lang.NullPointerException e) { return; }
   }
   
   void refreshFunctionList()
   {
      // The list is cleared and rebuilt in full so it mirrors the plotter's current functions.
      Enumeration e = plotter.getFunctions();
      functionList.removeAll();
      while (e.hasMoreElements())
      {
         functionList.addItem((String)e.nextElement());
      }
   }
   
   
   // Retrieve/update values from the range input fields.
   void updateRangeFields(boolean setValues)
   {
      double min,max;
      // With true, the fields are parsed into the plotter first; with false, only the write-back
      // below runs, showing the plotter's current values.
      if (setValues==true)  // Get values from fields.
      {
         try
         {
            // Update X range.
            min = Double.valueOf(xMinField.getText()).doubleValue();
            max = Double.valueOf(xMaxField.getText()).doubleValue();
            // Reversed bounds are swapped: Xmin 5 and Xmax -3 give xMin -3 and xMax 5. Equal
            // values set both bounds to that value.
            if (min < max)  // Prevent false ranges.
            {
               plotter.xMin = min;
               plotter.xMax = max;
            }else{
               plotter.xMin = max;
               plotter.xMax = min;
            }
            // Y range now.
            min = Double.valueOf(yMinField.getText()).doubleValue();
            max = Double.valueOf(yMaxField.getText()).doubleValue();
            if (min < max)
            {
               plotter.yMin = min;
               plotter.yMax = max;
            }else{
               plotter.yMin = max;
               plotter.yMax = min;
            }
            // Get resolution.
            plotter.stepCount = Integer.valueOf(resField.getText()).intValue();
            if (plotter.stepCount>500)
            {
               plotter.stepCount = 500;
            }else if (plotter.stepCount<10)
            {
               plotter.stepCount = 10;
            }
            
         } catch(Exception e)  // The value must be wrong.
         {
            // A failure in any field resets all five values, including X bounds already stored
            // from valid fields.
            plotter.xMin = -10;
            plotter.xMax = 10;
            plotter.yMin = -10;
            plotter.yMax = 10;
            plotter.stepCount = 200;
         }
      }
         
      // The plotter's values are written back, so the fields show what is actually in use, such as
      // "10.0" for "10" or a swapped range.
      xMinField.setText(String.valueOf(plotter.xMin));
      xMaxField.setText(String.valueOf(plotter.xMax));
      yMinField.setText(String.valueOf(plotter.yMin));
      yMaxField.setText(String.valueOf(plotter.yMax));
      resField.setText(String.valueOf(plotter.stepCount));
   }
   
   // Plots a expression to the current drawing canvas.
   public void plot(String expr)
   {
      // Ranges must be in place before drawFunction, and the list is rebuilt after the new
      // function is added.
      updateRangeFields(true);
      plotter.drawFunction(expr, randomColor());
      refreshFunctionList();
   }
   
   Color randomColor()
   {
      int lowCutoff = 140;
      int range=115;
      // Each channel is 140 plus floor(random × 115), so it lies in 140..254 and the colour is
      // always light.
      return new Color(lowCutoff+(int)(Math.random()*range), lowCutoff+(int)(Math.random()*range), lowCutoff+(int)(Math.random()*range));
   }
   
   // keyPressed has already put in the brackets or skipped a doubled ')', so the typed
   // character is dropped.
   public void keyTyped(KeyEvent key)
   {
      // && binds tighter than ||, so '(' is always consumed here, and ')' only when
      // closeBracketFollows.
      if (key.getKeyChar()=='(' || key.getKeyChar()==')' && closeBracketFollows())
      {
         key.consume();
      }
   }
   
   // True when the next non-blank character after the caret is ')'.
   private boolean closeBracketFollows()
   {
      // With the caret at the end, rest is empty and the result is false.
      String rest = functionInput.getText().substring(functionInput.getCaretPosition()).trim();
      return rest.startsWith(")");
   }
   
   // The following methods are not used.
   public void keyReleased(KeyEvent key) {}
   
   /**
    * Required by WindowListener; only windowClosing does any work.
    */
   public void windowActivated(WindowEvent x) {}
   public void windowClosed(WindowEvent x) {}   
   public void windowDeactivated(WindowEvent x) {}
   public void windowDeiconified(WindowEvent x) {}
   public void windowIconified(WindowEvent x) {}
   public void windowOpened(WindowEvent x) {}
   
   
}
