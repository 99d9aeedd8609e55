package player.trackselection;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watch progress of episodes, kept in the private "WatchProgress" preferences as one JSON object:
 * keys are episode ids, values {"current": ms, "duration": ms}.
 */
public class WatchProgressStore {
    private static final String PREFS = "WatchProgress";
    private static final String KEY = "progress";

    /** Never null: an empty object when nothing was saved. */
    public static JSONObject load(Context context) {
        String json = prefs(context).getString(KEY, "{}");
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static void save(Context context, String episodeId, long currentMs, long durationMs) {
        JSONObject all = load(context);
        try {
            all.put(episodeId, new JSONObject().put("current", currentMs).put("duration", durationMs));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        prefs(context).edit().putString(KEY, all.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
