/**
 * What a PlotCanvas tells the window that holds it.
 */
public interface GraphView {
   /**
    * Called with the message of an error raised while the canvas repaints.
    */
   void showMessage(String message);

   /**
    * Called with the new bounds after a mouse drag has zoomed the canvas.
    */
   void setViewWindow(double xMin, double xMax, double yMin, double yMax);
}
