/* Stand-in for GitHub's audit-log endpoint, GET /orgs/{org}/audit-log, serving the events of a JSON file on localhost. */
package github;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.StreamSupport;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AuditLogServer {

    public static HttpServer start(int port, String eventsFile, String org, String user, String token) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode events = mapper.readTree(new File(eventsFile));
        String auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + token).getBytes(UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String body;
            if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                body = "{\"message\":\"Bad credentials\"}";
            } else if (!exchange.getRequestURI().getPath().equals("/orgs/" + org + "/audit-log")) {
                status = 404;
                body = "{\"message\":\"Not Found\"}";
            } else {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    query.put(keyValue[0], URLDecoder.decode(keyValue[1], UTF_8));
                }
                long[] range = range(query.get("phrase"));
                Comparator<JsonNode> byTime = Comparator.comparingLong(e -> e.get("@timestamp").asLong());
                // Unless order is desc, the stub returns events oldest first, while GitHub
                // defaults to newest first. per_page is not capped at 100 as on GitHub, and no
                // Link header for further pages is sent.
                body = mapper.writeValueAsString(StreamSupport.stream(events.spliterator(), false)
                        .filter(e -> e.get("@timestamp").asLong() >= range[0] && e.get("@timestamp").asLong() <= range[1])
                        .sorted("desc".equals(query.get("order")) ? byTime.reversed() : byTime)
                        .limit(Integer.parseInt(query.getOrDefault("per_page", "30"))).toArray());
            }
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    // created:A..B keeps A to B, created:>A after A, created:<B before B, in epoch milliseconds
    private static long[] range(String phrase) {
        long[] range = {Long.MIN_VALUE, Long.MAX_VALUE};
        if (phrase != null) {
            // Only the >, < and A..B forms with full instants are parsed; GitHub also accepts >=,
            // <= and plain dates, which this stub cannot read.
            String bounds = phrase.substring(phrase.indexOf(':') + 1);
            if (bounds.startsWith(">")) {
                range[0] = Instant.parse(bounds.substring(1)).toEpochMilli() + 1;
            } else if (bounds.startsWith("<")) {
                range[1] = Instant.parse(bounds.substring(1)).toEpochMilli() - 1;
            } else {
                String[] startEnd = bounds.split("\\.\\.");
                range[0] = Instant.parse(startEnd[0]).toEpochMilli();
                range[1] = Instant.parse(startEnd[1]).toEpochMilli();
            }
        }
        return range;
    }

    // PORT EVENTS_FILE ORG USER TOKEN
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
        System.out.println("listening on port " + args[0]);
    }
}
