package analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the analytics service (not rebuilt): writes each event to the log. */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void logEvent(Context context, String event, Map<String, String> params) {
        Log.i("Analytics", event + (params == null ? "" : " " + params));
    }
}
