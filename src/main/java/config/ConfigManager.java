/*
 * getConfig always returns the one shared JSONObject, so entries any caller puts are seen by all.
 */
package config;

import org.json.JSONObject;

/** The download settings ("ab": 1 keeps the jump screen open after opening the app); empty by default. */
public class ConfigManager {
    private static final JSONObject config = new JSONObject();

    public static JSONObject getConfig() {
        return config;
    }
}
