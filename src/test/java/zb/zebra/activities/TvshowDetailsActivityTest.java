package zb.zebra.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.iptv.model.Series;
import zb.zebra.iptvapplication.R;

/** A poster of the series screen opens the details: name, plot, and only the seasons with episodes, sorted. */
@RunWith(RobolectricTestRunner.class)
public class TvshowDetailsActivityTest {

    /** Clicks the first poster of the series screen and opens what it starts; waits for the seasons. */
    static TvshowDetailsActivity openDetails() {
        TvshowActivity series = TvshowActivityTest.openSeries();
        Intent intent = TvshowActivityTest.click(series, series.findViewById(R.id.tvshowsGrid), 0);
        assertEquals(TvshowDetailsActivity.class.getName(), intent.getComponent().getClassName());
        TvshowDetailsActivity a = Robolectric.buildActivity(TvshowDetailsActivity.class, intent).setup().get();
        RecyclerView seasons = a.findViewById(R.id.recyclerView);
        TestEnv.idleUntil(() -> seasons.getChildCount() > 0);
        return a;
    }

    @Test
    public void listsSeasonsWithEpisodesSorted() throws Exception {
        TvshowDetailsActivity a = openDetails();
        Series shown = a.getIntent().getParcelableExtra(Series.class.getSimpleName());
        JSONArray all = TvshowActivityTest.content().getJSONArray("series");
        JSONObject data = null;
        for (int i = 0; data == null; i++) {
            if (all.getJSONObject(i).getString("series_id").equals(shown.getId())) data = all.getJSONObject(i);
        }
        List<Integer> numbers = new ArrayList<>();
        JSONArray seasons = data.getJSONArray("seasons");
        for (int i = 0; i < seasons.length(); i++) {
            int n = seasons.getJSONObject(i).getInt("season_number");
            if (data.getJSONObject("episodes").has(String.valueOf(n))) numbers.add(n);
        }
        Collections.sort(numbers);
        List<String> expected = new ArrayList<>();
        for (int n : numbers) expected.add(String.valueOf(n));

        assertEquals(expected, TvshowActivityTest.texts(a.findViewById(R.id.recyclerView), R.id.saisonTitle));
        assertEquals(data.getString("name"), ((TextView) a.findViewById(R.id.titletextview)).getText().toString());
        assertEquals(data.getString("plot"), ((TextView) a.findViewById(R.id.plotTextView)).getText().toString());
    }
    @Test
    public void aSeriesWithoutBackdropListsItsSeasonsAndAnAnswerAfterLeavingIsDropped() throws Exception {
        TvshowActivity series = TvshowActivityTest.openSeries();
        RecyclerView grid = series.findViewById(R.id.tvshowsGrid);
        // The second series has no backdrop: the stand-in answers an empty backdrop_path.
        TvshowDetailsActivity a = Robolectric.buildActivity(TvshowDetailsActivity.class, TvshowActivityTest.click(series, grid, 1)).setup().get();
        RecyclerView seasons = a.findViewById(R.id.recyclerView);
        TestEnv.idleUntil(() -> seasons.getChildCount() > 0);

        // The first series has one; its screen is left before the answer comes back.
        int before = TestEnv.requests().size();
        Robolectric.buildActivity(TvshowDetailsActivity.class, TvshowActivityTest.click(series, grid, 0)).setup().pause().stop().destroy();
        TestEnv.idleUntil(() -> TestEnv.requests().size() > before);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
