import java.awt.Frame;

/**
 * Base frame of the program's windows. It registers no listener and enables no events, so a
 * subclass without listeners still gets its events through the old handleEvent.
 */
public class AppFrame extends Frame {
   public AppFrame() {
      super();
   }

   public AppFrame(String title) {
      super(title);
   }
}
