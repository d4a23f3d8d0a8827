/*
 * Login window of the desktop program: it takes a server address and a password, and on Start it
 * swaps its content for the server-status panel and runs the scanner on a separate thread. The
 * scanner gets the same options a command line would pass. The constructor attaches the
 * application's main frame before building the components, because initComponents lays them out in
 * that frame's content pane. Closing the frame asks the application to exit, so registered exit
 * listeners can still veto it.
 */
package velvivex;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import elrevik.Cityware;

/**
 * The login window: takes the server and the password, then starts the scan
 */
public class MainForm extends FrameView {

    private JLabel jLabel1;
    private JLabel jLabel2;
    /**
     * The component names set on this field, password and startButton are how CityRestTest finds
     * them, so renaming them breaks that test.
     */
    private JTextField server;
    private JPasswordField password;
    private JButton startButton;

    /** Creates new form MainForm */
    public MainForm(SingleFrameApplication app) {
        super(app);
        // Alerts come over this window, and closing it ends the program
        setFrame(app.getMainFrame());
        // Routes the window close through Application.exit rather than ending the JVM directly.
        getFrame().addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                getApplication().exit(evt);
            }
        });
        initComponents();
    }

    /**
     * Starts the scan with the server and password entered,
     * and shows the server status in place of the login fields
     */
    private void start() {
        final String[] args = {"-s", server.getText(), "-p", new String(password.getPassword())};

        // The status panel comes from the application and is marked Online before it is shown.
        ServerStatus srv = CityRest.getApplication().getServerStatus();
        srv.setStatus("Online");
        // Replaces the login fields with the status panel; validate lays out the new content pane
        // so it appears at once.
        getFrame().setContentPane(srv);
        getFrame().validate();

        // The scanner loops for as long as the scan runs
        new Thread() {
            // Constructing Cityware runs the scan, so it is kept off the Swing event thread and
            // the window keeps responding.
            public void run() { new Cityware(args); }
        }.start();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        server = new JTextField();
        password = new JPasswordField();
        startButton = new JButton();

        // FrameView's resource map for MainForm supplies the label texts, the button text and a
        // default server address.
        org.jdesktop.application.ResourceMap resourceMap = getResourceMap();
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        // The server field starts with a default from the resources, while the password field has
        // no preset text.
        server.setText(resourceMap.getString("server.text")); // NOI18N
        server.setName("server"); // NOI18N

        password.setName("password"); // NOI18N

        startButton.setText(resourceMap.getString("startButton.text")); // NOI18N
        startButton.setName("startButton"); // NOI18N
        // The Start button is the only way into start().
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                start();
            }
        });

        // Lays out the frame's content pane, which only works because the constructor called
        // setFrame first.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getFrame().getContentPane());
        getFrame().getContentPane().setLayout(layout);
        // The labels share a left column. The fields and the button share a right-aligned column,
        // in which each field starts 300 wide and can grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(server, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .add(password, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .add(startButton))
                .addContainerGap())
        );
        // Each label is aligned on the baseline of its field, and any extra height goes below the
        // button.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(server, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(password, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(startButton)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

}
