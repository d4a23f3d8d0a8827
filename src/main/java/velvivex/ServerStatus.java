/*
 * Builds a Swing panel that reports upload state: a status label whose background turns green for
 * "online" and red for "offline", and a read-only text area that collects messages. Callers such
 * as the scanner call setStatus and setOutput on a shared instance. The constructor must build the
 * widgets first, since every accessor works on them. The label texts and the icon are read from
 * the CityRest application's resources.
 */
package velvivex;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Class to display information about the server
 */
public class ServerStatus extends JPanel {

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JTextArea serverOutput;
    /**
     * Holds the status text; its background colour marks whether the server is reached.
     */
    private JLabel serverStatus;

    /** Creates new form ServerStatus */
    public ServerStatus() {
        // Runs before any setter can be used, because the fields stay null until it creates the
        // components.
        initComponents();
    }

    /**
     * Set message in the label
     * @param status
     */
    public void setStatus(String status) {
        serverStatus.setText(status);

        // The match ignores case, so "ONLINE" or "Online" gives green; any other text leaves the
        // previous background in place.
        if (status.compareToIgnoreCase("online")==0) {
            serverStatus.setBackground(Color.GREEN);
        }
        else if (status.compareToIgnoreCase("offline")==0) {
            serverStatus.setBackground(Color.RED);
        }

        // Makes the panel visible on each status change.
        this.setVisible(true);
    }

    /**
     * Get message in the label
     * @return String serverStatus
     */
    public String getStatus() {
        return serverStatus.getText();
    }

    /**
     * Append message to the server Output
     * @param output
     */
    public void setOutput(String output) {
      // Appends by copying the whole current text and setting it again, so each call costs more as
      // the log grows; the scanner passes lines ending in a newline.
      String old = serverOutput.getText();
      serverOutput.setText(old+output);
    }

    /**
     * Get the text of the server Output
     * @return String server output
     */
    public String getOutput() {
        return serverOutput.getText();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        serverStatus = new JLabel();
        jScrollPane1 = new JScrollPane();
        serverOutput = new JTextArea();

        setName("Form"); // NOI18N

        // Texts and the icon are looked up by key in the resource map for this class within the
        // CityRest application context.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(velvivex.CityRest.class).getContext().getResourceMap(ServerStatus.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setIcon(resourceMap.getIcon("jLabel2.icon")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        serverStatus.setText(resourceMap.getString("serverStatus.text")); // NOI18N
        serverStatus.setName("serverStatus"); // NOI18N
        serverStatus.setOpaque(true); // so that the status colour shows

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        serverOutput.setColumns(20);
        // Only setOutput changes this text.
        serverOutput.setEditable(false);
        serverOutput.setLineWrap(true);
        serverOutput.setRows(5);
        serverOutput.setWrapStyleWord(true);
        serverOutput.setName("serverOutput"); // NOI18N
        jScrollPane1.setViewportView(serverOutput);

        // The scroll pane spans the full width beneath a row of icon, label and status, with an 18
        // pixel gap. That row aligns on its baseline, and the pane takes the remaining height.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabel2)
                        .add(18, 18, 18)
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(serverStatus)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jLabel1)
                    .add(serverStatus))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

}
