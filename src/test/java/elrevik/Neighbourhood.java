package elrevik;

import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.sun.net.httpserver.HttpServer;

/**
 * What the scanner finds and posts to in the tests: the emulated neighbours of stubs/Neighbours.java,
 * and an HTTP listener on 127.0.0.1 that keeps each request body and answers with the given reply.
 */
public class Neighbourhood {

    public static final String CLASSPATH = System.getProperty("surefire.test.class.path");
    public static final String EMULATOR_PORT = String.valueOf(freePort());
    public static final List<String> neighbours = new ArrayList<String>();
    public static final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
    public static volatile String reply = "OK";

    /** Starts two emulated neighbours and keeps their addresses */
    public static void start() throws Exception {
        File out = File.createTempFile("neighbours", ".txt");
        run(new ProcessBuilder("java", "-cp", CLASSPATH, new File(System.getProperty("basedir"), "stubs/Neighbours.java").getPath(),
                EMULATOR_PORT, "2").redirectErrorStream(true).redirectOutput(out));
        for (String line : waitFor(out, "\n", 2).split("\n")) { neighbours.add(line.split(" ")[0]); }
    }

    /** Listens on the port and returns the URL the scanner posts to */
    public static String listen(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/DBAdmin/Log.php", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return url(port);
    }

    /** Starts a process that ends with the tests */
    public static Process run(ProcessBuilder builder) throws Exception {
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
        return process;
    }

    public static String url(int port) {
        return "http://127.0.0.1:" + port + "/DBAdmin/Log.php";
    }

    public static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** Waits until the file holds the text the given number of times, and returns what it holds */
    public static String waitFor(File file, String text, int times) throws Exception {
        for (int i = 0; i < 600; i++) {
            String content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            if (content.split(java.util.regex.Pattern.quote(text), -1).length > times) { return content; }
            Thread.sleep(100);
        }
        fail(file + " never held " + times + " x " + text);
        return null;
    }
}
