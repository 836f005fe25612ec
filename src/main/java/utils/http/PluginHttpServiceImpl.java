/*
 * Sends one XpoLogHttpMessageProperties over HttpURLConnection and wraps the status and the UTF-8
 * body as an XpoLogHttpResponse. Params become a URL-encoded query string and the header map
 * becomes request properties.
 */
package utils.http;

import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpMessageProperties;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringJoiner;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PluginHttpServiceImpl {

    public XpoLogHttpResponse sendMessage(XpoLogHttpMessageProperties message) throws IOException {
        StringJoiner query = new StringJoiner("&");
        message.getParams().forEach((key, value) -> query.add(URLEncoder.encode(key, UTF_8) + "=" + URLEncoder.encode(value, UTF_8)));
        // The "?" is always appended, so with no params the URL ends in a bare "?".
        HttpURLConnection connection = (HttpURLConnection) new URL(message.getBaseUrl() + "?" + query).openConnection();
        connection.setRequestMethod(message.getCallType().name());
        message.getHeaderProperties().forEach(connection::setRequestProperty);
        int status = connection.getResponseCode();
        // From 400 up the body comes from the error stream, so a 404 is returned as a response
        // rather than thrown; a refused connection throws IOException from getResponseCode.
        try (InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            return new XpoLogHttpResponse(status, new String(body.readAllBytes(), UTF_8));
        }
    }
}
