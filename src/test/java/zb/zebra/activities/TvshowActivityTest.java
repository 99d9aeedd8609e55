package zb.zebra.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zb.zebra.iptvapplication.R;

/** Series screen on the stand-in: the first category, a search, an empty search, category "118". */
@RunWith(RobolectricTestRunner.class)
public class TvshowActivityTest {
    TvshowActivity activity;
    RecyclerView grid;

    /** The stand-in's content data, from which the expectations are read. */
    static JSONObject content() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/backend/data"), "content.json")), UTF_8));
    }

    /** The texts of view id in each shown row of list, in order. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Clicks row i of list and returns the intent that the click started. */
    static Intent click(Activity a, ViewGroup list, int i) {
        list.getChildAt(i).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Opens the series screen behind the gate and waits for the first category's posters. */
    static TvshowActivity openSeries() {
        TestEnv.startBackend();
        TestEnv.signInBehindGate(RuntimeEnvironment.getApplication());
        TvshowActivity a = Robolectric.buildActivity(TvshowActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.tvshowsGrid);
        TestEnv.idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
        return a;
    }

    @Before
    public void setUp() {
        activity = openSeries();
        grid = activity.findViewById(R.id.tvshowsGrid);
    }

    private List<String> names(String categoryId, String search) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray series = content().getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject s = series.getJSONObject(i);
            if ((categoryId == null || categoryId.equals(s.getString("category_id")))
                    && s.getString("name").toLowerCase(Locale.ROOT).contains(search)) {
                out.add(s.getString("name"));
            }
        }
        return out;
    }

    @Test
    public void showsFirstCategorySeries() throws Exception {
        String first = content().getJSONArray("series_categories").getJSONObject(0).getString("category_id");
        assertEquals(names(first, ""), texts(grid, R.id.tvshowTitle));
    }

    @Test
    public void searchShowsOnlyItsResults() throws Exception {
        List<String> expected = names(null, "le");
        search("le");
        TestEnv.idleUntil(() -> texts(grid, R.id.tvshowTitle).equals(expected));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.emptySearch).getVisibility());
    }

    @Test
    public void searchWithoutMatchShowsEmptySearch() {
        search("zzz-nothing");
        TestEnv.idleUntil(() -> activity.findViewById(R.id.emptySearch).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void category118ShowsTwoPosters() throws Exception {
        JSONArray categories = content().getJSONArray("series_categories");
        int pos = 0;
        while (!categories.getJSONObject(pos).getString("category_id").equals("118")) pos++;
        ListView list = activity.findViewById(R.id.categoriesList);
        list.performItemClick(list.getChildAt(pos), pos, pos);
        ImageButton poster1 = activity.findViewById(R.id.tvshowPoster1), poster2 = activity.findViewById(R.id.tvshowPoster2);
        TestEnv.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return poster1.getDrawable() != null && poster2.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvshowCustomGrid).getVisibility());
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(2, names("118", "").size());
    }

    @Test
    public void leavingTheSearchFieldBeforeAnySeriesArriveKeepsTheScreen() {
        TvshowActivity early = Robolectric.buildActivity(TvshowActivity.class).setup().get();
        EditText input = early.findViewById(R.id.searchinput);
        input.requestFocus();
        input.clearFocus();
        RecyclerView posters = early.findViewById(R.id.tvshowsGrid);
        TestEnv.idleUntil(() -> posters.getVisibility() == View.VISIBLE && posters.getChildCount() > 0);
    }

    private void search(String text) {
        EditText input = activity.findViewById(R.id.searchinput);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
