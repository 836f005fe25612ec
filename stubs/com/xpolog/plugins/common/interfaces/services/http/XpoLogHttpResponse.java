/* Stand-in for the host's XpoLogHttpResponse: the status code and content of a response. */
package com.xpolog.plugins.common.interfaces.services.http;

public class XpoLogHttpResponse {

    private final int statusCode;
    private final String content;

    public XpoLogHttpResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
