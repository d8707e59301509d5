import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.event.KeyEvent;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Graph window. The view range (xMin..xMax, yMin..yMax) and sample count live here, and only
 * syncToPanel copies them into the PlotCanvas before each draw.
 */
public class CoordSystemWindow extends AppFrame implements GraphView {
   PlotCanvas graphPanel;
   Graphics graphics;
   Properties properties;
   // Control frame holding the view window text fields
   GraphControlFrame controlPanel;
   MenuBar menuBar;
   Menu fileMenu;
   Menu optionsMenu;
   Menu zoomInMenu;
   Menu zoomOutMenu;
   // Default view window settings
   public double xMin = -10;
   public double xMax = 10;
   public double yMin = -10;
   public double yMax = 10;
   /**
    * The Reset menu item restores these same start values, so change both places together.
    */
   public int stepCount = 200;
   // Counter for the number of images saved
   private int imageCounter = 1;

   public CoordSystemWindow(GraphControlFrame controlPanel, Hashtable memory) {
      super("Coord System");
      // Save the control panel reference
      this.controlPanel = controlPanel;
      // Set the background color of the frame to light gray
      setBackground( new Color(0xcccccc));
      // Create the menu bar and place it on this frame
      menuBar = new MenuBar();
      // Create the "File" menu items
      fileMenu = new Menu("File");
      fileMenu.add(new MenuItem("Save", new MenuShortcut(KeyEvent.VK_S)));
      fileMenu.add(new MenuItem("Print", new MenuShortcut(KeyEvent.VK_P)));
      fileMenu.add(new MenuItem("-"));
      fileMenu.add(new MenuItem("Close"));
      // Create the "Options" menu items
      optionsMenu = new Menu("Options");
      optionsMenu.add(new MenuItem("Roots & Points"));
      // Create the "Zoom In" menu items
      zoomInMenu = new Menu("Zoom In");
      // Both zoom menus have a Reset item. handleEvent matches Reset by label before it checks the
      // parent menu, so either one does the same full reset.
      zoomInMenu.add(new MenuItem("Reset"));
      zoomInMenu.add(new MenuItem("-"));
      // Both zoom menus also have an item labelled x2. handleEvent tells them apart only by their
      // parent menu.
      zoomInMenu.add(new MenuItem("x2", new MenuShortcut(KeyEvent.VK_O, true)));
      zoomInMenu.add(new MenuItem("x5"));
      zoomInMenu.add(new MenuItem("x10"));
      // Create the "Zoom Out" menu items
      zoomOutMenu = new Menu("Zoom Out");
      zoomOutMenu.add(new MenuItem("Reset"));
      zoomOutMenu.add(new MenuItem("-"));
      zoomOutMenu.add(new MenuItem("x2", new MenuShortcut(KeyEvent.VK_I, true)));
      zoomOutMenu.add(new MenuItem("x5"));
      zoomOutMenu.add(new MenuItem("x10"));
      // ...add all menus to the menu bar
      menuBar.add(fileMenu);
      menuBar.add(optionsMenu);
      menuBar.add(zoomInMenu);
      menuBar.add(zoomOutMenu);
      // ...add the menu bar to this frame
      setMenuBar(menuBar);
      // Create the graph panel and add it to this frame
      graphPanel = new PlotCanvas(this, memory);
      graphPanel.setSize(400,400);
      // Set the layout and add components (panel)
      setLayout(new BorderLayout());
      add("Center", graphPanel);
      // Determine what the best size for this frame is
      pack();
      // Make sure that the frame gets activated as it gets displayed
      show();
   }

   /**
    * Menu actions are matched by label, ignoring case, so renaming a menu item means changing the
    * label test here as well.
    */
   public boolean handleEvent(Event evt) {
      // Capture "window closing" events and "hide" the window when they
      // take place, instead of disposing of it
      if (evt.id == Event.ACTION_EVENT) {
         // Print draws the whole frame through printAll, with the origin moved 3 px left and 40 px
         // up. Save draws the canvas alone.
         if ((evt.target instanceof MenuItem) && ((MenuItem)evt.target).getLabel().equalsIgnoreCase("print")) {
            // Attempt to get a print job
            PrintJob printJob=getToolkit().getPrintJob(this, "JCalc", null);
            // Make sure that the print job did not get cancelled
            if (printJob != null) {
               Graphics printGraphics = printJob.getGraphics();

               if(printGraphics!= null) {
                  printGraphics.translate(-3,-40);
                  printAll(printGraphics);
                  printGraphics.dispose();
               }
               // end() runs even when no Graphics came back, so a job that was obtained is always
               // finished.
               printJob.end();
            }
         } else if ((evt.target instanceof MenuItem) && ((MenuItem)evt.target).getLabel().equalsIgnoreCase("Save")) {
            try {
               String fileName = askSavePath();

               // A null name means the dialog was cancelled, so nothing is written. imageCounter
               // advances only after encode succeeds, so a failed save offers the same default
               // name next time.
               if(fileName != null) {
                  FileOutputStream outputStream = new FileOutputStream(fileName);
                  Graphics graphics = null;
                  try {
                     // The image has the canvas size.
                     Image img = graphPanel.createImage(graphPanel.getSize().width, graphPanel.getSize().height);
                     graphics = img.getGraphics();
                     graphPanel.printAll(graphics);
                     JpegWriter jpegWriter = new JpegWriter(img,70,outputStream);
                     jpegWriter.encode();
                  } finally {
                     outputStream.close();
                     if (graphics != null) graphics.dispose();
                  }
                  // Increase the image counter
                  imageCounter++;
               }
            } catch(Exception e) {
               // Show the error message to the user
               new MessageDialog(this,"Couldn't save as image:\n" + e.getMessage());
            }
            return(true);
         } else if (evt.target instanceof MenuItem) {
            if (((MenuItem)evt.target).getLabel().equalsIgnoreCase("close")) {
               // Hide rather than dispose, so the window and its view settings survive and can be
               // shown again.
               hide();
               return(true);
            } else if ((evt.target instanceof MenuItem) && ((MenuItem)evt.target).getLabel().equalsIgnoreCase("reset")) {
               // These restore the field start values, including the sample count shown in the
               // control frame.
               xMin=-10;
               xMax=10;
               yMin=-10;
               yMax=10;
               stepCount=200;
               setViewWindow(xMin, xMax, yMin, yMax);
               controlPanel.resField.setText(String.valueOf(stepCount));
               updateGraph();
               return(true);
            } else if ((evt.target instanceof MenuItem) && ((MenuItem)evt.target).getLabel().equalsIgnoreCase("roots & points")) {
               new HelpWindow("Functions", graphPanel.exportCurves());
               return(true);
            // Zoom in
            } else if (((MenuItem)evt.target).getParent() == zoomInMenu) {
               if (((MenuItem)evt.target).getLabel().equalsIgnoreCase("x2")) {
                  xMin/=2;
                  xMax/=2;
                  yMin/=2;
                  yMax/=2;
                  setViewWindow(xMin, xMax, yMin, yMax);
                  updateGraph();
               } else if (((MenuItem)evt.target).getLabel().equalsIgnoreCase("x5")) {
                  xMin/=5;
                  xMax/=5;
                  yMin/=5;
                  yMax/=5;
                  setViewWindow(xMin, xMax, yMin, yMax);
                  updateGraph();
               } else if (((MenuItem)evt.target).getLabel().equalsIgnoreCase("x10")) {
                  xMin/=10;
                  xMax/=10;
                  yMin/=10;
                  yMax/=10;
                  setViewWindow(xMin, xMax, yMin, yMax);
                  updateGraph();
               }
            // Zoom out
            } else if (((MenuItem)evt.target).getParent() == zoomOutMenu) {
               if (((MenuItem)evt.target).getLabel().equalsIgnoreCase("x2")) {
                  xMin*=2;
                  xMax*=2;
                  yMin*=2;
                  yMax*=2;
                  setViewWindow(xMin, xMax, yMin, yMax);
                  updateGraph();
               } else if (((MenuItem)evt.target).getLabel().equalsIgnoreCase("x5")) {
                  xMin*=5;
                  xMax*=5;
                  yMin*=5;
                  yMax*=5;
                  setViewWindow(xMin, xMax, yMin, yMax);
                  updateGraph();
               } else if (((MenuItem)evt.target).getLabel().equalsIgnoreCase("x10")) {
                  xMin*=10;
                  xMax*=10;
                  yMin*=10;
                  yMax*=10;
                  setViewWindow(xMin, xMax, yMin, yMax);
                  updateGraph();
               }
            }
         }
      } else if (evt.id == Event.WINDOW_DESTROY) {
         // Closing the window only hides it, as the Close menu item does.
         hide();
         return(true);
      }
      return(super.handleEvent(evt));
   }

   /**
    * Returns the directory plus file name from a save dialog, or null if the user cancels. The
    * suggested name is graph<imageCounter>.jpg, for example graph1.jpg for the first save.
    */
   private String askSavePath() {
      Frame fileSaveWindow = new Frame();
      Point parentPos = getLocationOnScreen();
      fileSaveWindow.setLocation(parentPos.x, parentPos.y);
      // Create a new file dialog window and show it
      FileDialog fileSaveDialog = new FileDialog(fileSaveWindow,"Save File As", FileDialog.SAVE);
      fileSaveDialog.setFile("graph" + imageCounter + ".jpg");
      fileSaveDialog.setLocation(parentPos.x, parentPos.y);
      fileSaveDialog.show();
      String inputFileName = fileSaveDialog.getFile();
      fileSaveWindow.dispose();
      // Make sure that the user didn't cancel...
      if(inputFileName != null)
	return(fileSaveDialog.getDirectory()+inputFileName);
      return(null);
   }

   /**
    * Draws one function in the given colour over freshly redrawn axes. Errors go to a message
    * dialog, and the Graphics is disposed in either case.
    */
   public void drawFunction(String func, Color color) {
      graphics = graphPanel.getGraphics();
      graphics.setColor(color);
      try {
         // Sync first, so the plot uses the current view range and step count.
         syncToPanel();
         // Clear the old image
         graphPanel.redrawAxes();
         graphPanel.plotFunction(func, graphics);
      } catch(Exception e) {
         // Show the error message to the user
         new MessageDialog(this,e.getMessage());
      }
      graphics.dispose();
   }

   /**
    * Pushes the current view into the canvas and redraws it. Code that changes the view calls this
    * after setViewWindow.
    */
   public void updateGraph() {
      try {
         syncToPanel();
         graphPanel.redraw();
      } catch(Exception e) {
         // Show the error message to the user
         new MessageDialog(this,e.getMessage());
      }
   }

   public void removeFunction(String func) {
      graphPanel.removeCurveAndRedraw(func);
   }

   public Enumeration getFunctions() {
      return(graphPanel.getCurveNames());
   }

   public void showMessage(String message) {
      new MessageDialog(this, message);
   }

   /**
    * The canvas keeps its own copies of these values, so this must run before any canvas draw.
    */
   void syncToPanel() {
      graphPanel.xMin = xMin;
      graphPanel.xMax = xMax;
      graphPanel.yMin = yMin;
      graphPanel.yMax = yMax;
      graphPanel.sampleCount = stepCount;
   }

   public void repaintGraph() {
      graphPanel.repaint();
   }

   /**
    * Writes the bounds to the control frame's text fields and to this window's fields, but draws
    * nothing. The parameters shadow the fields, hence the "this." prefix.
    */
   public void setViewWindow(double xMin, double xMax, double yMin, double yMax) {
      controlPanel.xMinField.setText(String.valueOf(xMin));
      controlPanel.xMaxField.setText(String.valueOf(xMax));
      controlPanel.yMinField.setText(String.valueOf(yMin));
      controlPanel.yMaxField.setText(String.valueOf(yMax));
      this.xMin = xMin;
      this.xMax = xMax;
      this.yMin = yMin;
      this.yMax = yMax;
    }
}
