/*
 * Shows an undecorated window centred on the screen that draws an image from the working
 * directory. A thread started in the constructor shows the window and sleeps for the given time.
 * It then hides the window, shows the parent frame and disposes of itself, so the parent appears
 * only after the splash closes.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;

public class SplashWindow extends Window implements Runnable {
   /**
    * Resolved in paint against the user.dir working directory, not the class path.
    */
   private static String imageName = "about.jpg";
   Toolkit toolkit = Toolkit.getDefaultToolkit();
   Thread thread;
   Frame parent;
   int displayMillis;
   
   
   /**
    * The sign of displaySeconds is dropped, so 3 and -3 both give 3000 ms. The display thread
    * starts before the constructor returns.
    */
   public SplashWindow(Frame parent, int width, int height, int displaySeconds) {
      super(parent);
      
      // Get dimensions.
      Dimension scrnDim = toolkit.getScreenSize();
      
      // Size window.
      this.setSize(width, height);
      
      // Center window.
      this.setLocation(scrnDim.width / 2 - width / 2,
                        scrnDim.height / 2 - height / 2);
      
      // Set display time.
      this.displayMillis = Math.abs(displaySeconds) * 1000;
      
      this.parent = parent;
      
      // Start splash window.
      thread = new Thread(this);
      thread.start();
   }
   
   public void paint(Graphics g) {
      Image image = toolkit.getImage(System.getProperty("user.dir")
                                      + System.getProperty("file.separator") 
                                      + imageName);
      // Passing this as the observer makes AWT repaint as the image loads.
      g.drawImage(image, 0, 0, this);
   }
   
   public void run() {
      if (thread instanceof Thread) {
         setVisible(true);
         try {
            // An interruption is ignored; finally still closes the splash and shows the parent.
            Thread.sleep(displayMillis);
         } catch (Exception e) {
         } finally {
            setVisible(false);
            thread = null;
            parent.setVisible(true);
            dispose();
         }
      }
   }
   
}
