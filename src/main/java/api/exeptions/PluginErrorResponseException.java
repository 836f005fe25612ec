/*
 * Checked exception that getRecords throws for a status outside the OK list; it can also wrap a
 * cause such as an IOException.
 */
package api.exeptions;

public class PluginErrorResponseException extends Exception {

    public PluginErrorResponseException(String message) {
        super(message);
    }

    public PluginErrorResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
