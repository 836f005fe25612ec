/* Stand-in for the host that loads the plug-in: CONFIG_FILE [START [END]] prints the records of that window. */
package host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import impl.githubaudit.datasource.GithubAuditPlugin;

import java.io.File;
import java.io.IOException;
import java.time.Instant;

public class Host {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    // the plug-in's settings, overlaid with the UI's formData and any setting of the file
    public static ObjectNode config(String file) throws IOException {
        ObjectNode config = (ObjectNode) MAPPER.readTree(Host.class.getResource("/github-audit.json"));
        config.setAll((ObjectNode) MAPPER.readTree(new File(file)));
        return config;
    }

    public static void main(String[] args) throws Exception {
        GithubAuditPlugin plugin = new GithubAuditPlugin();
        plugin.init(config(args[0]));
        plugin.connect();
        for (String record : plugin.getRecords(instant(args, 1), instant(args, 2))) {
            ObjectNode event = (ObjectNode) MAPPER.readTree(record);
            System.out.println(plugin.getTimeFromEvent(event) + "\t" + plugin.getIdFromEvent(event) + "\t" + record);
        }
    }

    private static Instant instant(String[] args, int index) {
        return args.length > index ? Instant.parse(args[index]) : null;
    }
}
