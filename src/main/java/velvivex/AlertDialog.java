/*
 * Shows a text message in a dialog that the user closes with its single button, with the title and
 * button text taken from the application's resource map. The constructor builds the components,
 * then sets the text, then packs and centres the dialog over the parent. Packing after the text is
 * set sizes the dialog to fit the message.
 */
package velvivex;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Dialog box that shows a message until its button is pressed
 */
public class AlertDialog extends JDialog {

    /**
     * Closes the dialog; its text comes from the resource key closeButton.text.
     */
    private JButton closeButton;
    /**
     * Holds the message; its text is set by the constructor after initComponents has created it.
     */
    private JLabel message;

    /** Creates new form AlertDialog */
    public AlertDialog(Frame parent, boolean modal, String text) {
        super(parent, modal);
        initComponents();
        message.setText(text);
        pack();
        setLocationRelativeTo(parent);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        message = new JLabel();
        closeButton = new JButton();

        // Closing from the title bar releases the dialog in the same way as the button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N

        // Title and button text are looked up in the resource map for AlertDialog, through the
        // application context of the CityRest application class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(velvivex.CityRest.class).getContext().getResourceMap(AlertDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        message.setName("message"); // NOI18N

        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // dispose leaves the window no longer displayable, which is what the scanner test
                // checks after clicking the button.
                dispose();
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the message is padded by container gaps and the button is centred under
        // it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(message)
                .addContainerGap())
            .add(closeButton)
        );
        // Vertically, the message sits above the button, separated by the wider
        // unrelated-component gap.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addContainerGap()
            .add(message)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(closeButton)
            .addContainerGap()
        );
    }

}
