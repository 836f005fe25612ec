/*
 * Builds an authenticated GET for events inside a time window and turns the JSON array it returns
 * into one string record per event, on top of TimeBasedPlugin. sendRequest gathers the search
 * phrase, the order, page-size and include parameters, the base URL and a Basic auth header, then
 * hands them to makeRequest, which retries once. getTimeFromEvent and getIdFromEvent read
 * configured fields from each parsed event. init must run first, since it sets the config and the
 * formatter that the other methods read.
 */
package impl.githubaudit.datasource;

import api.exeptions.PluginBadConfigException;
import api.exeptions.PluginErrorResponseException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xpolog.plugins.common.interfaces.services.http.CallType;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpMessageProperties;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;

import impl.timebased.TimeBasedPlugin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

import utils.http.PluginHttpServiceImpl;

public class GithubAuditPlugin extends TimeBasedPlugin {

    /**
     * Null until init builds it from the "formatForNowFunc" pattern; getInstantInFormat depends on
     * it.
     */
    private DateTimeFormatter formatter;

    public void connect() {
        noOp();
    }

    protected List<String> getRecordsFromUrlList(List<String> records) {
        return null;
    }

    protected void extractNextToken(XpoLogHttpResponse response) {

    }

    /**
     * The body must be a JSON array, or readValue throws; each element is re-serialized as compact
     * JSON and kept in order, and an empty array gives an empty list.
     */
    protected List<String> extractRecordsFromEvent(String content) throws Exception {
        ArrayNode eventNodes = mapper.readValue(content, ArrayNode.class);
        List<String> events = new ArrayList<>();
        eventNodes.forEach(e -> events.add(e.toString()));
        return events;
    }

    protected XpoLogHttpResponse sendRequest(Instant startTime, Instant endTime) throws Exception {
        // create request
        XpoLogHttpMessageProperties req = new XpoLogHttpMessageProperties();
        req.setCallType(CallType.GET);

        Map<String, String> params = new HashMap<>();
        String timePhrase = searchPhraseByTime(startTime, endTime);
        // With both bounds null no phrase parameter is sent at all.
        if (timePhrase != null) {
            params.put("phrase", timePhrase);
        }
        params.put("order", pluginConfig.getConfigAsString(GithubPluginConfig.ORDER));
        params.put("per_page", pluginConfig.getConfigAsString(GithubPluginConfig.MAX_PER_PAGE));
        params.put("include", pluginConfig.getConfigAsString(GithubPluginConfig.INCLUDE));
        req.setParams(params);

        // compose the base uri
        String uri = String.format(pluginConfig.getConfigAsString(GithubPluginConfig.BASE_URI_FORMAT), pluginConfig.getConfigAsString(GithubPluginConfig.GITHUB_NETLOC), this.getPluginConfig().getOrgName());
        req.setBaseUrl(uri);

        // compose authentication header
        String user = this.getPluginConfig().getGithubUser();
        String password = this.getPluginConfig().getPersonalToken();
        // Basic auth over user:token as UTF-8; user "u" with token "t" encodes "u:t" into the
        // header value "Basic dTp0".
        String auth = user + ":" + password;
        byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.UTF_8));
        String authHeaderValue = "Basic " + new String(encodedAuth);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authHeaderValue);
        req.setHeaderProperties(headers);

        // One retry is allowed for this request.
        return makeRequest(req, 1);
    }

    private String getInstantInFormat(Instant instant) {
        return ZonedDateTime.ofInstant(instant, ZoneOffset.UTC)
                .format(formatter);
    }

    /**
     * Prefix and bounds give "prefix start..end" for both, "prefix>start" for only a start,
     * "prefix<end" for only an end, and null for neither; with prefix "created:" and formatted
     * bounds A and B the phrase is "created:A..B".
     */
    private String searchPhraseByTime(Instant start, Instant end) {
        String prefix = pluginConfig.getConfigAsString(GithubPluginConfig.SEARCH_PHRASE_PREFIX);

        if (start != null && end != null) {
            return String.format("%s%s..%s", prefix, getInstantInFormat(start), getInstantInFormat(end));
        } else if (start != null) {
            return String.format("%s>%s", prefix, getInstantInFormat(start));
        } else if (end != null) {
            return String.format("%s<%s", prefix, getInstantInFormat(end));
        }

        return null;
    }

    /**
     * Each IOException or unaccepted status uses up one retryAttempts and resends the same request
     * recursively; with 1, a first IO failure leads to a call with 0, where a second failure
     * becomes PluginErrorResponseException while an unaccepted status is returned as is.
     */
    private XpoLogHttpResponse makeRequest(XpoLogHttpMessageProperties request, int retryAttempts) throws Exception {

        logger.info("parameters were " + request.toString());
        XpoLogHttpResponse response = null;
        try {
            // make request
            response = new PluginHttpServiceImpl().sendMessage(request);
            logger.info("STATUS\t: -> " + response.getStatusCode());
            logger.info("Content\t: -> " + response.getContent());
        } catch (IOException e) {
            if (retryAttempts > 0) {
                logger.error("retrying : ");
                --retryAttempts;
                return makeRequest(request, retryAttempts);
            } else {
                throw new PluginErrorResponseException("send http message has failed", e);
            }
        }

        // Accepted statuses come from the configured list rather than a fixed 2xx range.
        if (!getPluginConfig().getListOfOkHttpStatuses().contains(response.getStatusCode())) {
            // A 401 throws at once without using any retries.
            if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new PluginBadConfigException("Bad credentials configured");
            }

            logger.error("response status code was " + response.getStatusCode());
            logger.error("with the content" + response.getContent());
            if (retryAttempts > 0) {
                logger.error("retrying : ");
                --retryAttempts;
                return makeRequest(request, retryAttempts);
            }
        } else {
            logger.debug("happy flow");
        }
        return response;
    }

    /**
     * Configured field names are tried in order and the first one present wins; its value is read
     * with asLong as epoch milliseconds, so fields [a, b] on an event that has only b use b.
     */
    public Instant getTimeFromEvent(Object eventObj) {
        List<String> timestampFieldNames = pluginConfig.getConfigAsListOfString(GithubPluginConfig.TIMESTAMP_FIELD);
        // The event must be an ObjectNode; any other type fails the cast.
        ObjectNode event = (ObjectNode) eventObj;

        for (String timestampFieldName : timestampFieldNames) {
            JsonNode jsonNode = event.get(timestampFieldName);
            if (jsonNode != null) {
                return Instant.ofEpochMilli(jsonNode.asLong());
            }
        }

        // none of the configured timestamp fields is present
        return null;
    }

    /**
     * Text of every configured field present is joined in order with no separator, so x="1" and
     * y="23" give "123"; if none is present the id is an empty string.
     */
    public String getIdFromEvent(Object eventObj) {
        List<String> idFieldNames = pluginConfig.getConfigAsListOfString(GithubPluginConfig.ID_FIELD);
        ObjectNode event = (ObjectNode) eventObj;
        StringBuilder id = new StringBuilder();

        for (String idFieldName : idFieldNames) {
            JsonNode idNode = event.get(idFieldName);
            if (idNode != null) {
                id.append(idNode.asText());
            }
        }
        return id.toString();
    }

    public void init(ObjectNode pluginConfig) throws Exception {
        this.pluginConfig = new GithubPluginConfig(pluginConfig);
        // The formatter pattern comes from the same config, so init must finish before any request
        // is built.
        formatter = DateTimeFormatter.ofPattern(this.pluginConfig.getConfigAsString("formatForNowFunc"));
    }

    /**
     * Narrows the inherited field by a cast, which holds once init has set it to a
     * GithubPluginConfig.
     */
    @Override
    public GithubPluginConfig getPluginConfig() {
        return (GithubPluginConfig) pluginConfig;
    }
}
