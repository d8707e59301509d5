import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image to a stream as a JPEG at a quality of 0 to 100, through javax.imageio.
 */
public class JpegWriter {
   Image image;
   int quality;
   OutputStream outputStream;

   public JpegWriter(Image image, int quality, OutputStream outputStream) {
      this.image = image;
      this.quality = quality;
      this.outputStream = outputStream;
   }

   /**
    * The stream is left open for the caller to close.
    */
   public void encode() throws IOException {
      // JPEG has no alpha, so the image is first drawn onto a plain RGB one.
      BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null),
                                            BufferedImage.TYPE_INT_RGB);
      Graphics g = rgb.getGraphics();
      g.drawImage(image, 0, 0, null);
      g.dispose();
      ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
      ImageWriteParam param = writer.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(quality / 100f);
      ImageOutputStream out = ImageIO.createImageOutputStream(outputStream);
      try {
         writer.setOutput(out);
         writer.write(null, new IIOImage(rgb, null, null), param);
      } finally {
         writer.dispose();
         out.close();
      }
   }
}
