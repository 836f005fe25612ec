/*
 * Runs GithubAuditPlugin end to end against AuditLogServer, started once on a free localhost port
 * with the events of stubs/audit-log.json for org acme. Each test builds its plugin from
 * Host.config, points github_netloc at the server and lets a lambda alter the configuration. It
 * then calls init and connect in that order. The events helper reduces each record to its time and
 * id.
 */
package impl.githubaudit.datasource;

import api.exeptions.PluginBadConfigException;
import api.exeptions.PluginErrorResponseException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import github.AuditLogServer;
import host.Host;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GithubAuditPluginTest {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static HttpServer server;

    @BeforeAll
    static void start() throws IOException {
        server = AuditLogServer.start(0, "stubs/audit-log.json", "acme", "octocat", "test-token");
    }

    // configured as the host stand-in does, then changed
    static GithubAuditPlugin plugin(Consumer<ObjectNode> change) throws Exception {
        ObjectNode config = Host.config("stubs/plugin-config.json");
        // This is set before change runs, so a test can still override it, as errorPaths does with
        // a closed port.
        config.put("github_netloc", "localhost:" + server.getAddress().getPort());
        change.accept(config);
        GithubAuditPlugin plugin = new GithubAuditPlugin();
        plugin.init(config);
        plugin.connect();
        return plugin;
    }

    // each record as its time and id
    static List<String> events(GithubAuditPlugin plugin, Instant start, Instant end) throws Exception {
        List<String> events = new ArrayList<>();
        for (String record : plugin.getRecords(start, end)) {
            ObjectNode event = (ObjectNode) MAPPER.readTree(record);
            events.add(plugin.getTimeFromEvent(event) + " " + plugin.getIdFromEvent(event));
        }
        return events;
    }

    @Test
    void windowGivesItsEventsInOrderWithTimeAndId() throws Exception {
        assertEquals(List.of("2026-12-01T15:30:00Z doc-2", "2026-12-02T08:00:00Z doc-3"),
                events(plugin(config -> { }), Instant.parse("2026-12-01T12:00:00Z"), Instant.parse("2026-12-02T12:00:00Z")));
    }

    @Test
    void otherPhraseForms() throws Exception {
        GithubAuditPlugin plugin = plugin(config -> { });
        // A null end leaves the window open above and a null start leaves it open below; both null
        // return all four events, and an empty window gives an empty list.
        assertEquals(List.of("2026-12-02T08:00:00Z doc-3", "2026-12-02T20:45:00Z doc-4"), events(plugin, Instant.parse("2026-12-02T00:00:00Z"), null));
        assertEquals(List.of("2026-12-01T09:00:00Z doc-1"), events(plugin, null, Instant.parse("2026-12-01T12:00:00Z")));
        assertEquals(4, events(plugin, null, null).size());
        assertEquals(List.of(), events(plugin, Instant.parse("2026-12-03T00:00:00Z"), Instant.parse("2026-12-04T00:00:00Z")));
    }

    @Test
    void errorPaths() throws Exception {
        // A wrong personal_token makes the server answer 401, which must surface as
        // PluginBadConfigException.
        assertThrows(PluginBadConfigException.class,
                () -> plugin(config -> config.withObject("formData").put("personal_token", "wrong")).getRecords(null, null));

        int closed;
        // The socket is closed on leaving the block, so that port is very likely unused;
        // connecting to it must fail with an IOException wrapped as the cause.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertInstanceOf(IOException.class, assertThrows(PluginErrorResponseException.class,
                () -> plugin(config -> config.put("github_netloc", "localhost:" + closed)).getRecords(null, null)).getCause());

        // An unknown org_name takes the server's 404 path, and the status must appear in the
        // message.
        assertTrue(assertThrows(PluginErrorResponseException.class,
                () -> plugin(config -> config.withObject("formData").put("org_name", "other")).getRecords(null, null)).getMessage().contains("404"));
    }

    @Test
    void timeFallsBackAndIdJoinsPresentFields() throws Exception {
        // id_field names the fields joined in order, here _document_id then action, giving "xy".
        GithubAuditPlugin plugin = plugin(config -> config.putArray("id_field").add("_document_id").add("action"));
        // With no @timestamp, the time falls back to created_at as epoch milliseconds, so 5
        // becomes 1970-01-01T00:00:00.005Z.
        ObjectNode event = MAPPER.createObjectNode().put("action", "y").put("_document_id", "x").put("created_at", 5);
        assertEquals(Instant.ofEpochMilli(5), plugin.getTimeFromEvent(event));
        assertEquals("xy", plugin.getIdFromEvent(event));
        assertNull(plugin.getTimeFromEvent(MAPPER.createObjectNode()));
        assertEquals("", plugin.getIdFromEvent(MAPPER.createObjectNode()));
    }
}
