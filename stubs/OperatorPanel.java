/*
 * Stand-in for the operator panel, the LED display above an operator's window (device type 3),
 * for trying the program on this machine; there is no display. It takes the panel's HTTP GET
 * commands as OperatorConsoleService sends them (?command=getinfo|cls|print|outscr&text=...&x=&y=...,
 * the characters in Windows-1251, not encrypted), keeps what it was told to print, prints the
 * screen on outscr, and answers each command with Answer=OK; getinfo also reports encryption=0.
 *
 * Run: java stubs/OperatorPanel.java [port]   (default 8090, the panel port of the default
 * settings, with the panel address 127.0.0.1; scripts/start.sh starts it)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperatorPanel {
    private static final Charset WINDOWS_1251 = Charset.forName("windows-1251");

    /**
     * Percent-decodes the raw query into Windows-1251 text and splits it into its parameters.
     */
    static Map<String, String> parameters(String raw) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; raw != null && i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length()) {
                bytes.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        Map<String, String> parameters = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), WINDOWS_1251).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return parameters;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        List<String> screen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> command = parameters(exchange.getRequestURI().getRawQuery());
            String answer = "Answer=OK";
            synchronized (screen) {
                switch (command.getOrDefault("command", "")) {
                    case "getinfo":
                        answer = "Answer=OK\r\nencryption=0\r\nwidth=64\r\nheight=32";
                        break;
                    case "cls":
                        screen.clear();
                        break;
                    case "print":
                        screen.add("\"" + command.get("text") + "\" at " + command.get("x") + "," + command.get("y")
                                + " font " + command.get("font") + " colour " + command.get("fcolor"));
                        break;
                    case "outscr":
                        System.out.println("Panel shows " + (screen.isEmpty() ? "nothing" : String.join(", ", screen)));
                        break;
                    default:
                        answer = "Answer=ERROR";
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Operator panel stand-in on http://127.0.0.1:" + port + "/");
    }
}
