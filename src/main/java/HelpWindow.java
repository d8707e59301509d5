import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;

/** A window for displaying help info
 *
 * Uses a pop-up colored TextArea.
 */
 class HelpWindow extends AppFrame implements WindowListener, ActionListener {

   // Constructs a help window with the specified (help) text
   public HelpWindow(String title, String text) {
      initWindow(title, text);
   }

   // Constructs a help window containing info from the specified file
   public HelpWindow(String title, FileReader filereader) {
      try {
         BufferedReader file = new BufferedReader(filereader);
         String line = "";
         StringBuffer strbuffer = new StringBuffer(1024);

         // readLine strips line terminators, so each line gets '\n' added back to keep the text's
         // line breaks.
         while ( (line = file.readLine()) != null )
            strbuffer.append(line).append('\n');
         file.close();

         initWindow(title, strbuffer.toString());

      } catch(Exception e) {
         // Any read failure replaces the whole content with an error message, and the window still
         // opens.
         initWindow("Error", "Error reading from help file");
      }
   }

   // Configure and initialize the frame (window)
   private void initWindow(String title, String text) {
      setTitle(title); // Frame title
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      setLayout(gbl);
      // Create the interface components and set their attributes
      Component info = new TextArea(text, 30, 70);
      Button OKButton = new Button("OK, Close This Window");
      setBackground(new Color(0xEEEE66));
      info.setBackground(new Color(0xEEEE66)); // Hard-coded for now
      info.setForeground(Color.black);
      info.setFont(new Font("Times Roman", Font.BOLD, 12));
      // Set the grid constraints for the various components and place
      // them in the layout
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.gridx = 0; gbc.gridy = 0;
      gbl.setConstraints(info, gbc);
      add(info);
      // The text area fills its cell in both directions, while the button only stretches across.
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.gridx = 0; gbc.gridy = 1;
      gbl.setConstraints(OKButton, gbc);
	add(OKButton);
      pack();
      // Set the window in the center of the screen
      Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
      // pack must come first because the centring uses the packed size. For example, a 600x500
      // window on a 1024x768 screen goes to (212, 134).
      setLocation(screenSize.width/2-this.getSize().width/2,screenSize.height/2-this.getSize().height/2);
      addWindowListener(this);
      OKButton.addActionListener(this);
      setVisible(true);
   }

   // Listener for the button
   public void actionPerformed(ActionEvent event) {
      // Both OK and window closing dispose the window, so each help window is shown only once.
      setVisible(false);
      dispose();
   }

   // Listeners for the window
   public void windowClosing(WindowEvent event) {
      setVisible(false);
      dispose();
   }
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
