/*
 * Shows a modal message box. The constructor builds the dialog, lays it out, positions it and
 * displays it in one pass: a centered bold white label on a reddish background sits in grid row 0,
 * above an OK button in row 1. Because setModal(true) comes before setVisible(true), the
 * constructor does not return until the button or the window's close box hides and disposes the
 * dialog.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
* MessageDialog makes use of GridBag constraints to position
* each components: a message label above a closing button.
*/
public class MessageDialog extends Dialog implements WindowListener, ActionListener
{
	GridBagLayout			layout;
	GridBagConstraints	constraints;
	
	Dimension	dimension;
	FontMetrics metrics;
	Label		messageLabel;     
	Font		messageFont;
	Button	okButton;
	
	public MessageDialog(Frame parent, String message)
	{
		super(parent);
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();

		setLayout(layout);
			
		// create the components
		messageLabel = new Label(message,Label.CENTER);
		okButton = new Button("OK, Close !");
		
		addWindowListener(this);
		okButton.addActionListener(this);
		
		messageFont = new Font("Dialog", Font.BOLD, 11); 
		messageLabel.setFont(messageFont);
	    		
		setBackground(new Color(0xdd6666));
		messageLabel.setBackground(new Color(0xdd6666));
		messageLabel.setForeground(Color.white);
	    		
		metrics = getFontMetrics(messageFont);
		// Width is the text width plus 20 pixels and height is five text lines; for example,
		// 100-pixel text with 13-pixel lines gives 120 by 65.
		messageLabel.setSize(metrics.stringWidth(message)+20,metrics.getHeight() * 5);
	
		// Row 0 stretches the label horizontally with 2-pixel insets, and zero weights leave any
		// extra space undistributed.
		setGridConstraints(constraints,0,0,1,1,0,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,2,2,2);
		// GridBagLayout stores a copy of the constraints, so the same object can be refilled for
		// the button.
		layout.setConstraints(messageLabel,constraints);
			            		
		// Row 1 uses NONE, so the button keeps its natural size and stays centered.
		setGridConstraints(constraints,0,1,1,1,0,0,GridBagConstraints.NONE,GridBagConstraints.CENTER,2,2,2,2);
		layout.setConstraints(okButton,constraints);
			            
		add(messageLabel);
		add(okButton);
		setModal(true);
		
		// Sizing with pack() before showing is needed because a modal setVisible(true) blocks.
		pack();
		setLocation(parent.getLocation());
		setVisible(true);		
	}

	
	private void setGridConstraints(GridBagConstraints constraints,
                 int x, int y, int w, int h, int weightx, int weighty, 
          	     int fill, int anchor, int top, int left, int bottom, int right)
	{
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = w;
		constraints.gridheight = h;
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		constraints.fill = fill;
		constraints.anchor = anchor;
		constraints.insets = new Insets(top,left,bottom,right);  
	} 
	
	public void windowActivated(WindowEvent event) { }
	public void windowClosed(WindowEvent event) { }
	public void windowDeactivated(WindowEvent event) { }
	public void windowDeiconified(WindowEvent event) { }
	public void windowIconified(WindowEvent event) { }
	public void windowOpened(WindowEvent event) { }

	public void actionPerformed(ActionEvent event)    
    {
        // The OK button is the only action source this class registers.
        if (event.getSource() instanceof Button)
        {
            hide();
            dispose();
        }
    }
    
	/**
	 * The close box dismisses the dialog the same way the button does.
	 */
	public void windowClosing(WindowEvent event)
    {
        setVisible(false);
        dispose();
    }
}
