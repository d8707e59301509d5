import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Modal options dialog. The checkboxes start from the calculator's flags, and those flags change
 * only when OK is pressed.
 */
public final class OptionsDialog extends Dialog implements ActionListener, WindowListener, ItemListener {
   // Reference to the "parent" calculator object
   Calculator calculator;
   // Interface elements
   Checkbox splashCheckbox;
   Checkbox smartParenCheckbox;
   Checkbox spareCheckbox1;
   Checkbox spareCheckbox2;
   Checkbox spareCheckbox3;
   TextField spareTextField1;
   TextField spareTextField2;
   TextField spareTextField3;
   Label spareLabel1;
   Label spareLabel2;
   Label spareLabel3;
   Label spareLabel4;
   Label spareLabel5;
   Button okButton;
   Button cancelButton;
   // Panel for the buttons
   Panel buttonPanel;

   public OptionsDialog(Calculator parent) {
      // Create the dialog in modal mode
      super(parent, "Options", true);
      // The dialog box is *never* resizeable
      this.setResizable(false);
      // Save the parent reference
      calculator = parent;
      // Create the layout managers / constraint objects
      GridBagLayout mainLayout = new GridBagLayout();
      GridBagLayout buttonLayout = new GridBagLayout();
      GridBagConstraints gbConstraints = new GridBagConstraints();
      // Set the layout for this dialog
      setLayout(mainLayout);
      // Create the interface objects
      splashCheckbox = new Checkbox("Disable splash screen", isSplashDisabled());
      smartParenCheckbox = new Checkbox("Disable \"smart\" parantesis", isSmartParenDisabled());
      // Create the buttons
      okButton = new Button("Ok"); cancelButton = new Button("Cancel");
      // Create a dedicated panel for the cancel / ok buttons
      buttonPanel = new Panel(); buttonPanel.setLayout(buttonLayout);
      // Configure the various components' display attributes
      okButton.setFont(new Font("Dialog", Font.BOLD, 11));
      cancelButton.setFont(new Font("Dialog", Font.BOLD, 11));
      this.setBackground(Color.lightGray);
      this.setForeground(Color.white);
      // Place the visual components in the main layout
      // Checkboxes:
      // splashCheckbox
      configureConstraints( gbConstraints, 0, 1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0,5,5,5 );
      mainLayout.setConstraints(splashCheckbox, gbConstraints);
      // smartParenCheckbox
      configureConstraints( gbConstraints, 0, 2, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0,5,5,5 );
      mainLayout.setConstraints(smartParenCheckbox, gbConstraints);
      // Buttons:
      // buttonPanel
      configureConstraints( gbConstraints, 0, 3, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 5,5,5,5 );
      mainLayout.setConstraints(buttonPanel, gbConstraints);
      // okButton
      configureConstraints( gbConstraints, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.EAST, 0,0,0,5 );
      buttonLayout.setConstraints(okButton, gbConstraints);
      // cancelButton
      configureConstraints( gbConstraints, 1, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, 0,5,0,0 );
      buttonLayout.setConstraints(cancelButton, gbConstraints);
      // Add the components to the dialog
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      // Checkboxes:
      add(splashCheckbox);
      add(smartParenCheckbox);
      // Buttons:
      add(buttonPanel);
      // Register this object as the default listener
      this.addWindowListener(this);
      splashCheckbox.addItemListener(this);
      smartParenCheckbox.addItemListener(this);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      // Show up in the correct location (i.e., the parent frame location)
      setLocation(calculator.getLocation());
      // Pack and show this dialog
      pack();
      // The dialog is modal, so show() blocks until it is hidden, and the constructor returns only
      // after the dialog closes.
      this.show();
      this.requestFocus();
   }

   // Utility function for configuring GridBagConstraint objects
   private void configureConstraints(GridBagConstraints gbc, int x, int y, int w, int h, int wx, int wy, int f, int a, int iT, int iL, int iB, int iR) {
      gbc.gridx=x;
      gbc.gridy=y;
      gbc.gridwidth=w;
      gbc.gridheight=h;
      gbc.weightx=wx;
      gbc.weighty=wy;
      gbc.fill=f;
      gbc.anchor=a;
      gbc.insets=new Insets(iT,iL,iB,iR);
   }

   // Handle actions
   public void actionPerformed(ActionEvent evt) {
      Object arg=evt.getSource();

      if (arg==okButton) {
         // Update the options
         saveOptions();
         // Hide this dialog and release associated resources
         setVisible(false);
         dispose();
      } else if (arg==cancelButton) {
         // Hide this dialog and release resources
         setVisible(false);
         dispose();
      }
   }

   // Window closing event listeners
   // windowClosing() must be implemented. The rest of the methods
   // are left empty.

   public void windowActivated(WindowEvent e) {}
   public void windowClosed(WindowEvent e) {}
   public void windowClosing(WindowEvent e) {
      setVisible(false);
      dispose();
   }
   public void windowDeactivated(WindowEvent e) {}
   public void windowDeiconified(WindowEvent e) {}
   public void windowIconified(WindowEvent e) {}
   public void windowOpened(WindowEvent e) {}

   // Checkbox toggle events
   public void itemStateChanged(ItemEvent evt) {}

   // Various methods for initializing the option checkboxes' states
   boolean isSplashDisabled() {
      return(calculator.splashDisabled);
   }

   boolean isSmartParenDisabled() {
      return(calculator.smartParensDisabled);
   }

   // Store the checkbox states in the calculator
   void saveOptions() {
      // Both flags are copied straight from the current checkbox states.
      calculator.splashDisabled = splashCheckbox.getState();
      calculator.smartParensDisabled = smartParenCheckbox.getState();
   }
}
