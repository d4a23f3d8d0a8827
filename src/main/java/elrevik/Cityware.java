package elrevik;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.swing.JFrame;

import velvivex.AlertDialog;
import velvivex.CityRest;
import velvivex.ServerStatus;

/**
 * This is a Bluetooth interface to the REST interface provided
 * by Cityware.
 *
 * It is a simple, text-based application that scans for Bluetooth
 * devices, and sends the information it collects ot Cityware
 */
public class Cityware implements DiscoveryListener {

    // Required to support Synchronous inquiry
    private Object lock = new Object();

    // Store devices as thery are discovered
    private RemoteDevice[] vecDevices;

    // Discover bluetooth devices
    private DiscoveryAgent  agent;

    // Format date and time
    private SimpleDateFormat date;

    // Verbose
    private boolean verbose;
    private boolean getnames;
    private boolean offline;

    // Needed by Cityware
    private String source, server, password;

    private myURLencode Encoder;

    // Used for buffering data before it is uploaded
    private String queue;
    private int queue_size;

    /**
     * Starts the programme.
     * @param args
     */
    public static void main(String[] args) {
        CityRest.serverStatus = new ServerStatus();
        new Cityware(args);
        // The scanner has stopped: end the programme
        System.exit(0);
    }

    /**
     * Cityware's constructor
     */
    public Cityware(String[] args) {
        try {

            // Variable initialisation
            queue = "";
            queue_size = 0;

            // Check for arguments
            parseArguements(args);

            LocalDevice localDevice = LocalDevice.getLocalDevice();
            source = localDevice.getBluetoothAddress();
            vecDevices = new RemoteDevice[128];
            agent = localDevice.getDiscoveryAgent();

            // The local device is always detected, will the options specidied by the user
            // This means that a value has to be passed to Cityware for the local device,
            // so that we know if user prefers to log his own device's name
            enqueue(localDevice.getBluetoothAddress(),localDevice.getFriendlyName());

        } catch (Exception e) { alert("An initialisation error has occured.  Is your Bluetooth enabled?"); }

        // Main loop.  This is the core of the program's functionality
        while(true) {

            // Do the initial detection
            try {
                agent.startInquiry(DiscoveryAgent.GIAC, this);
                // Yield to inquiry
                synchronized (lock) { lock.wait();}
            } catch (Exception e) { alert("Cannot start Bluetooth discovery.  Try reseting your Bluetooth dongle."); 
            ServerStatus srv = CityRest.getApplication().getServerStatus();
            srv.setStatus("Offline");
            // Stop here
            return;
            }

            // Retrieve the name of each Bluetooth device we found.
            int i = 0;
            while (vecDevices[i]!=null){
                 RemoteDevice remoteDevice = vecDevices[i];
                 if (getnames==true) {
                     String name;
                     try { name=remoteDevice.getFriendlyName(true);
                     if (name.equals("null") || name.equals(null)) { name = "(unknown)"; }
                     } catch (Exception e) { name = "(unknown)"; }
                     enqueue(remoteDevice.getBluetoothAddress(), name); // Queue it
                 }
                 vecDevices[i]=null;
                 // increase counter
                 i++;
            }

            // Send the contents of the queue to the server
            sendData(queue);

        }

    }

    /**
     * Issues a dialog box
     * @param s
     */
    public void alert(String s) {
        if (s.length()>0) {
        new CityRest();

        JFrame mainFrame = CityRest.getApplication().getMainFrame();
        AlertDialog error = new AlertDialog(mainFrame, true, s);
        error.setVisible(true);
        }
    }

    /**
     * Parse any arguments the application might have been
     * started with
     * @param args
     */
    public void parseArguements(String[] args) {

        verbose = false;
        getnames = true;
        offline = false;
        server = "http://logger.example/DBAdmin/Log.php";
        password = "";

        int i = 0;
        while (i<args.length && args[i].startsWith("-")) {
            String arg = args[i++];
            if (arg.equals("-v")) {
                verbose = true;
            }
            if (arg.equals("-f")) {
                offline = true;
            }
            if (arg.equals("-n")) {
                getnames = false;
            }
            if (arg.equals("-h")) {
                System.out.println("");System.out.println("");
                System.out.println("This is the Cityware utility that allows you to scan for nearby devices and store the data locally.");
                System.out.println("Developed by Jane Doe, Example University, 2008.");
                System.out.println("");
                System.out.println("Usage:");
                System.out.println("");
                System.out.println("-h             : Prints this message.");
                System.out.println("-p <password>  : Set the access password.  You can obtain it from http://apps.facebook.com/cityware");
                System.out.println("-s <server>    : Specifies a Cityware server.  If not set, the default value is used.");
                System.out.println("-v             : Verbose mode.  Prints debugging information.");
                System.out.println("-n             : No names.  Does not inquire device names.");
                System.out.println("-f             : Offline.  Do not attempt to upload data.");
                System.out.println("");
                System.exit(0); // quit application
            }
            if (arg.equals("-s")) {
                // The next argument is the server's URL
                if (i<args.length) { server = args[i++]; }
                else {
                    System.err.println("-s requires a parameter.  Reverting to default.");
                }
            }
            if (arg.equals("-p")) {
                // The next argument is the password
                if (i<args.length) { password = args[i++]; }
                else {
                    System.err.println("-p requires a password.  Stopping...");
                    System.exit(1); // cannot continue without a valid password
                }
            }
        }

        // One reader for every prompt, so that no typed line is lost
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        while ("".equals(password)) {
            try {
                // The user did not supply as password, ask for it
	        System.out.print("Please enter your password: ");
	        password = stdin.readLine();
            } catch (Exception e) { System.exit(1); }
        }


    }

    /**
     * Called for each device found during the inquiry
     */
    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
        // Retrieve the address
        enqueue(btDevice.getBluetoothAddress(),"");
        int i = 0;
        while (vecDevices[i]!=null) { i++; }
        vecDevices[i]=btDevice;
        // Grow the store, keeping a free place at its end
        if (i==vecDevices.length-1) { vecDevices = java.util.Arrays.copyOf(vecDevices, 2*vecDevices.length); }
    }

    /**
     * Writes the inquired blue tooth details to a text file on the system
     * and queues them for uploading
     * @param address
     * @param name
     */
    public void enqueue(String address, String name) {

        // Increase the number of queued data elements
        queue_size++;

        // Datetime of now
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String time = new SimpleDateFormat("HH:mm:ss").format(new java.util.Date());

        // Initialise teh file to write to it
        try{
            FileWriter fwriter = new FileWriter("db_devices.txt",true);
            BufferedWriter bufWriter = new BufferedWriter(fwriter);
            PrintWriter printer = new PrintWriter(bufWriter);


            String output=date+","+time+","+address+","+name;
            printer.println(output);

            printer.close(); // close file

            if ((name.length()>0)&&(name.compareToIgnoreCase("(unknown)")!=0)) {
                // Name notification
                ServerStatus srv = CityRest.getApplication().getServerStatus();
                srv.setOutput(name+" is being detected!\n");
            }

        } catch (IOException e) { alert("Error: could not create database file. Check permissions!"); }

        // Cityware specific
        String rawData = "&Data"+queue_size+"="+address+"&Name"+queue_size+"="+Encoder.encode(name)+"&Date"+queue_size+"="+date+"&Time"+queue_size+"="+time+"&Context_type"+queue_size+"=101";

        // Add the device to the queue for uploading
        queue = queue + rawData;

    }

    /**
     * Sends the buffered data to Cityware's server
     * @param data
     */
    public void sendData(String data) {
        boolean fail = false;
        if (offline) {
            // We are offline, so don't attempt to upload
            // Reset the buffer
            queue = "";
            queue_size = 0;
            if (verbose==true) { System.out.println("In offline mode, not uploading"); }
        } else {
            // Online, attempt to upload
            try {

                String date_now = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                String time_now = new SimpleDateFormat("HH:mm:ss").format(new java.util.Date());

                String now = "&Date_now="+date_now+"&Time_now="+time_now;
                String s = "Source="+source+"&p="+Encoder.encode(String.valueOf(password))+now+data;
                

                // Send data
                URL url = new URL(server);
                URLConnection conn = url.openConnection();

                conn.setDoOutput(true);

                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(s);
                out.close();

                //  Get the response
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String reply = "";
                String line;
                while ((line = in.readLine()) != null) {
                    reply = reply + line;
                }
                // The password is masked in the printed request
                if (verbose==true) { System.out.println("Source="+source+"&p=***"+now+data); System.out.println("Response - "+reply); }
                else {
                    // If no error, don't display any message.  Otherwise, make alert.
                    if (reply.toLowerCase().indexOf("error") > -1) {
                        System.err.println("The server reported an error - "+reply);
                        alert("The server reported an error - "+reply);
                    }
                }
                in.close();

            } catch (MalformedURLException mue) {
                System.err.println("Could not send the data.  Check that the server URL is valid.");
                fail = true;
                return;
            } catch (IOException ioe) {
                System.err.println("Could not send the data: no connection available, or the the server is down. Buffering ("+queue_size+")");
                fail = true;
                return;
            } catch (Exception e) {
                System.err.println("An error has occured."); e.printStackTrace();
                fail = true;
                return;
            } finally {
                if (!fail) {
                    // Reset the buffer
                    queue = "";
                    queue_size = 0;
                }
            }
        }
    }

    /**
     * Added for the sake of the implementation
     */
    public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {}

    /**
     * Added for the sake of the implementation
     */
    public void serviceSearchCompleted(int transID, int respCode) {}

    /**
     * Inquiry is complete.
     * This is where the synchronous call is released, since we do not know
     * when exactly the inquiry is complete
     */
    public void inquiryCompleted(int discType) {
        // Inquiry complete
        synchronized (lock) { lock.notify(); }

        switch (discType) {
            case DiscoveryListener.INQUIRY_COMPLETED:
                break;
            // The inquiry was cancelled
            case DiscoveryListener.INQUIRY_TERMINATED :
		System.err.println("An error has occured: INQUIRY_TERMINATED.");
                break;
            // If the inquiry was not successful
            case DiscoveryListener.INQUIRY_ERROR :
		System.err.println("An error has occured:  INQUIRY_ERROR.");
                break;
            // Unknown response code
            default : System.err.println("An error has occured: Unknown Response Code.");
        }
    }

    
}
