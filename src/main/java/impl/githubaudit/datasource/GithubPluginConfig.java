/*
 * Wraps the plugin's JSON configuration through TimedPluginConfiguration and names the keys the
 * plugin reads. User, token and org name are private keys read from formData through their own
 * getters, while the public constants are passed by the plugin to getConfigAsString or
 * getConfigAsListOfString.
 */
package impl.githubaudit.datasource;

import com.fasterxml.jackson.databind.JsonNode;

import impl.timebased.TimedPluginConfiguration;

/*
    the purpose of this class is to wrap the properties defined in the UI when composing the plugin
 */
public class GithubPluginConfig extends TimedPluginConfiguration {
    // private from the UI
    private static final String GITHUB_USER = "github_user";
    private static final String PERSONAL_TOKEN = "personal_token";
    private static final String ORG_NAME = "org_name";

    // non UI resources
    public static final String GITHUB_NETLOC = "github_netloc";
    public static final String BASE_URI_FORMAT = "base_uri_format";
    public static final String MAX_PER_PAGE = "max_per_page";
    public static final String INCLUDE = "include";
    public static final String ORDER = "order";
    public static final String TIMESTAMP_FIELD = "timestamp_field";
    public static final String ID_FIELD = "id_field";
    public static final String SEARCH_PHRASE_PREFIX = "search_phrase_prefix";

    public GithubPluginConfig(JsonNode pluginConfiguration) {
        super(pluginConfiguration);
    }

    /**
     * Each getter returns the value stored under its key in formData, which is filled by the
     * superclass from the JSON given to the constructor.
     */
    public String getGithubUser() {
        return getConfigAsString(formData, GITHUB_USER);
    }

    public String getPersonalToken() {
        return getConfigAsString(formData, PERSONAL_TOKEN);
    }

    public String getOrgName() {
        return getConfigAsString(formData, ORG_NAME);
    }
}
