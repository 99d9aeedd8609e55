package zb.zebra.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import app.iptv.model.Season;
import app.iptv.model.Series;
import player.trackselection.WatchProgressStore;
import zb.zebra.iptvapplication.R;

/** The first season of the details screen: its episodes, a click plays one, saved progress shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SaisonDetailsActivityTest {
    ActivityController<SaisonDetailsActivity> controller;
    RecyclerView episodes;
    JSONArray data;
    String seriesName;

    /** Clicks the first season of the details screen; keeps that season's episodes from the data. */
    private Intent clickSeason() throws Exception {
        TvshowDetailsActivity details = TvshowDetailsActivityTest.openDetails();
        Intent intent = TvshowActivityTest.click(details, details.findViewById(R.id.recyclerView), 0);
        assertEquals(SaisonDetailsActivity.class.getName(), intent.getComponent().getClassName());
        String seriesId = details.getIntent().<Series>getParcelableExtra(Series.class.getSimpleName()).getId();
        JSONArray all = TvshowActivityTest.content().getJSONArray("series");
        for (int i = 0; data == null; i++) {
            if (all.getJSONObject(i).getString("series_id").equals(seriesId)) {
                seriesName = all.getJSONObject(i).getString("name");
                data = all.getJSONObject(i).getJSONObject("episodes")
                        .getJSONArray(intent.<Season>getParcelableExtra(Season.class.getSimpleName()).getNumber());
            }
        }
        return intent;
    }

    /** Opens the season screen with the intent that the details screen sent; waits for its episodes. */
    private SaisonDetailsActivity open(Intent intent) {
        controller = Robolectric.buildActivity(SaisonDetailsActivity.class, intent).setup();
        episodes = controller.get().findViewById(R.id.recyclerView);
        TestEnv.idleUntil(() -> episodes.getChildCount() == data.length());
        return controller.get();
    }

    @Test
    public void listsEpisodesAndClickPlaysIt() throws Exception {
        SaisonDetailsActivity a = open(clickSeason());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) titles.add(data.getJSONObject(i).getString("title"));
        assertEquals(titles, TvshowActivityTest.texts(episodes, R.id.episodeTitle));
        assertEquals(seriesName, ((TextView) a.findViewById(R.id.seriestextview)).getText().toString());

        Intent play = TvshowActivityTest.click(a, episodes, 1);
        JSONObject episode = data.getJSONObject(1);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        SharedPreferences user = a.getSharedPreferences("ZebraUser", 0);
        assertEquals(user.getString("url", "") + "/series/" + user.getString("user", "") + "/" + user.getString("pass", "") + "/" + episode.getString("id") + "."
                + episode.getString("container_extension"), play.getStringExtra("url"));
        assertEquals(episode.getString("id"), play.getStringExtra("episode_id"));

        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        TestEnv.idleUntil(() -> player.get().player.getDuration() > 0);
        player.pause();
        assertEquals(episode.optInt("duration_secs", 60) * 1000L, WatchProgressStore.load(a).getJSONObject(episode.getString("id")).getLong("duration"));
    }

    @Test
    public void savedProgressShowsBar() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = clickSeason();
        WatchProgressStore.save(ctx, data.getJSONObject(0).getString("id"), 300000, 1200000);
        open(intent);
        ProgressBar first = episodes.getChildAt(0).findViewById(R.id.checkMark);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(300000, first.getProgress());
        assertEquals(View.INVISIBLE, episodes.getChildAt(1).findViewById(R.id.checkMark).getVisibility());

        // back from the player, which saved the second episode's progress
        WatchProgressStore.save(ctx, data.getJSONObject(1).getString("id"), 6000, 1200000);
        controller.pause().resume();
        TestEnv.idleUntil(() -> episodes.getChildAt(1).findViewById(R.id.checkMark).getVisibility() == View.VISIBLE);
    }
}
