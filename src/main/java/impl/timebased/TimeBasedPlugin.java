/*
 * Fetches the records of one time window. getRecords asks the subclass's sendRequest for an HTTP
 * response, rejects any status not in the configured OK list, and lets extractRecordsFromEvent
 * split the content into record strings. init must set pluginConfig before getRecords runs,
 * because getRecords reads the OK statuses from it and would otherwise fail with a
 * NullPointerException. Callers then read each record's time and id through getTimeFromEvent and
 * getIdFromEvent.
 */
package impl.timebased;

import api.exeptions.PluginErrorResponseException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;

import java.time.Instant;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
    base of the plugins that the host reads by time window through getRecords
 */
public abstract class TimeBasedPlugin {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected final ObjectMapper mapper = new ObjectMapper();
    protected TimedPluginConfiguration pluginConfig;

    public abstract void init(ObjectNode pluginConfig) throws Exception;

    public abstract void connect();

    protected abstract XpoLogHttpResponse sendRequest(Instant startTime, Instant endTime) throws Exception;

    protected abstract List<String> extractRecordsFromEvent(String content) throws Exception;

    public abstract Instant getTimeFromEvent(Object eventObj);

    public abstract String getIdFromEvent(Object eventObj);

    public TimedPluginConfiguration getPluginConfig() {
        return pluginConfig;
    }

    protected void noOp() {
    }

    /**
     * Either bound may be null. A response whose status is not OK throws.
     */
    public List<String> getRecords(Instant startTime, Instant endTime) throws Exception {
        XpoLogHttpResponse response = sendRequest(startTime, endTime);
        // The message carries both the status and the body, for example "response status 404:
        // {...}", which is what lets the tests find the 404.
        if (!pluginConfig.getListOfOkHttpStatuses().contains(response.getStatusCode())) {
            throw new PluginErrorResponseException("response status " + response.getStatusCode() + ": " + response.getContent());
        }
        return extractRecordsFromEvent(response.getContent());
    }
}
