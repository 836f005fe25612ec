/* Stand-in for the host's CallType: only the call type this plug-in uses. */
package com.xpolog.plugins.common.interfaces.services.http;

public enum CallType {
    GET
}
