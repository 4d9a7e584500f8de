/*
 * Stand-in for the SMS Traffic gateway, for trying the program on this machine; it sends no SMS.
 * It takes the gateway's GET .../multi.php?login=&password=&originator=&rus=&phones=&message=&start_date=,
 * prints each message it accepted (phone, text, start date) and answers the XML reply that
 * SmsTrafficService reads. A request without phones or message gets a failed reply instead.
 *
 * Run: java stubs/SmsGateway.java [port]   (default 8091; scripts/start.sh starts it)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            String phones = query.getOrDefault("phones", "");
            String message = query.getOrDefault("message", "");
            String reply;
            if (phones.isBlank() || message.isBlank()) {
                reply = "<reply><result>ERROR</result><code>401</code><description>phones and message are required</description></reply>";
            } else {
                System.out.println("SMS to " + phones + (query.getOrDefault("start_date", "").isBlank() ? "" : " at " + query.get("start_date"))
                        + ": " + message);
                reply = "<reply><result>OK</result><code>0</code><description>queued 1 messages</description></reply>";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("SMS gateway stand-in on http://127.0.0.1:" + port + "/multi.php");
    }
}
