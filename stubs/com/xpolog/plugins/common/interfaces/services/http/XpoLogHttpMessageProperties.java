/* Stand-in for the host's XpoLogHttpMessageProperties: what an HTTP request is made of. */
package com.xpolog.plugins.common.interfaces.services.http;

import java.util.Map;

public class XpoLogHttpMessageProperties {

    private CallType callType;
    private String baseUrl;
    private Map<String, String> params;
    private Map<String, String> headerProperties;

    public CallType getCallType() {
        return callType;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaderProperties() {
        return headerProperties;
    }

    public void setHeaderProperties(Map<String, String> headerProperties) {
        this.headerProperties = headerProperties;
    }

    // the headers carry the credentials and are left out
    @Override
    public String toString() {
        return callType + " " + baseUrl + " " + params;
    }
}
