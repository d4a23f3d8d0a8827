package velvivex;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class CityRest extends SingleFrameApplication {

    public static ServerStatus serverStatus;

    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {
        
        // Manually center the window
        java.awt.Dimension screen;
        screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        MainForm login = new MainForm(this);

        login.getFrame().setBounds((screen.width-400)/2, (screen.height-200)/2, 400, 200);
        login.getFrame().setResizable(false);
        login.getFrame().setVisible(true);
        
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of CityRest
     */
    public static CityRest getApplication() {
        return Application.getInstance(CityRest.class);
    }

    public ServerStatus getServerStatus() {
        return serverStatus;
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {

        serverStatus=new ServerStatus();
        launch(CityRest.class, args);
    }
}
