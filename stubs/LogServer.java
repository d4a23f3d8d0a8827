/*
 * Stand-in for the logging server behind the scanner's upload URL. It listens on 127.0.0.1 at the given
 * port, path /DBAdmin/Log.php, reads the POSTed form, answers a wrong password with an error, and otherwise
 * prints each record, one line each, and answers how many records it took from which Source.
 * Usage: java stubs/LogServer.java PORT PASSWORD
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class LogServer {

    public static void main(String[] args) throws Exception {
        String password = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/DBAdmin/Log.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String reply;
            if (!password.equals(form.get("p"))) {
                reply = "Error: wrong password for " + form.get("Source");
            } else {
                int n = 0;
                while (form.containsKey("Data" + (n + 1))) {
                    n++;
                    System.out.println(form.get("Source") + " " + form.get("Date" + n) + " " + form.get("Time" + n) + " "
                            + form.get("Data" + n) + " [" + form.get("Name" + n) + "] type " + form.get("Context_type" + n));
                }
                reply = "OK: " + n + " records from " + form.get("Source") + " at " + form.get("Date_now") + " " + form.get("Time_now");
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        System.out.println("Logging server on http://127.0.0.1:" + args[0] + "/DBAdmin/Log.php");
    }
}
