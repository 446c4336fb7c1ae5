/*
 * One eagerly created shared instance holds the ads switch, which stays true until setAdEnabled
 * changes it.
 */
package u5;

/** App-wide settings: whether ads are on. */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private boolean adEnabled = true;

    public static AppConfig getInstance() {
        return instance;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }
}
