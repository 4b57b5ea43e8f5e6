// Stand-in for the school portal that Clerksms talks to, which can't be had here; the SMS gateway
// behind it is not rebuilt. Serves <any base>/clerknames.php (the classes of classes.txt beside
// this file, as JSON) and <any base>/clerksms.php (queues the message for each number of the chosen
// class, appending "number<TAB>text" a line to the outbox file, and answers in plain text).
// Run from the project root: java stubs/SchoolPortal.java [port, 0 for a free one] [outbox file]

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolPortal {

    public static void main(String[] args) throws Exception {
        Map<String, List<String>> classes = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/classes.txt"))) {
            String[] parts = line.split("=", 2);
            if (!line.startsWith("#") && parts.length == 2) {
                classes.put(parts[0].trim(), Arrays.asList(parts[1].trim().split("\\s*,\\s*")));
            }
        }
        Path outbox = Paths.get(args.length > 1 ? args[1] : "outbox.txt");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String answer;
            int status = 200;
            if (path.endsWith("/clerknames.php")) {
                StringJoiner rows = new StringJoiner(",", "{\"Section\":[", "]}");
                for (String title : classes.keySet()) {
                    rows.add("{\"class_title\":\"" + title.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
                }
                answer = rows.toString();
            } else if (path.endsWith("/clerksms.php")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                    String[] field = pair.split("=", 2);
                    if (field.length == 2) {
                        form.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
                    }
                }
                String message = form.getOrDefault("message", "").trim();
                String chosen = form.getOrDefault("select", "");
                List<String> numbers = classes.get(chosen);
                if (message.isEmpty()) {
                    answer = "Not sent: the message is empty";
                } else if (numbers == null) {
                    answer = "Not sent: no class " + chosen;
                } else {
                    StringBuilder queued = new StringBuilder();
                    for (String number : numbers) {
                        queued.append(number).append('\t').append(message).append('\n');
                    }
                    Files.writeString(outbox, queued, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    answer = "SMS queued for " + numbers.size() + " numbers of " + chosen;
                }
            } else {
                answer = "Not found";
                status = 404;
            }
            byte[] body = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("School portal stand-in at http://127.0.0.1:" + server.getAddress().getPort()
                + "/SchoolApp/apptest, outbox " + outbox.toAbsolutePath());
    }
}
