/*
 * Reads settings from the JSON handed to init. The string lookups give null for an absent key,
 * while the list lookups need the key to be present and to hold an array; formData is captured
 * once and is null when absent.
 */
package impl.timebased;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/*
    wraps the plugin configuration handed to init: the settings at its top level, the UI values under formData
 */
public class TimedPluginConfiguration {

    private final JsonNode pluginConfiguration;
    protected JsonNode formData;

    public TimedPluginConfiguration(JsonNode pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
        this.formData = pluginConfiguration.get("formData");
    }

    public String getConfigAsString(String key) {
        return getConfigAsString(pluginConfiguration, key);
    }

    public String getConfigAsString(JsonNode node, String key) {
        JsonNode value = node.get(key);
        return value == null ? null : value.asText();
    }

    public List<String> getConfigAsListOfString(String key) {
        List<String> values = new ArrayList<>();
        // An absent key makes get return null, so forEach throws a NullPointerException; a scalar
        // value yields an empty list.
        pluginConfiguration.get(key).forEach(value -> values.add(value.asText()));
        return values;
    }

    public List<Integer> getListOfOkHttpStatuses() {
        List<Integer> statuses = new ArrayList<>();
        // A non-numeric entry becomes 0 through asInt, so it never matches a real status.
        pluginConfiguration.get("ok_http_statuses").forEach(status -> statuses.add(status.asInt()));
        return statuses;
    }
}
