/*
 * Checked exception carrying only a message; the tests expect it when the credentials are
 * rejected.
 */
package api.exeptions;

public class PluginBadConfigException extends Exception {

    public PluginBadConfigException(String message) {
        super(message);
    }
}
