/*
 * Plays a live stream from the backend in PlayerActivity, with an episode_id extra. It waits until
 * ExoPlayer has mapped tracks and knows the duration. It then drives the audio and subtitle menus
 * and checks the track selector parameters they leave behind. Finally, pausing the activity
 * controller is checked to save the episode's progress through WatchProgressStore.
 */
package zb.zebra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import player.trackselection.WatchProgressStore;
import zb.zebra.iptvapplication.R;

/** The player opens the stand-in's playlist; the audio menu switches language; an episode's progress is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerActivityTest {

    /**
     * Collects every CheckedTextView under v depth-first in child order, so menu rows come out in
     * the order they are displayed.
     */
    private static void rows(View v, List<CheckedTextView> out) {
        if (v instanceof CheckedTextView) out.add((CheckedTextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void playsTheStreamPicksAudioFromTheMenuAndSavesEpisodeProgress() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestEnv.signInBehindGate(ctx);
        SharedPreferences p = ctx.getSharedPreferences("ZebraUser", 0);
        // A channel with the data's default audio languages (fr, en).
        long id = IptvActivityTest.rows("content.json", "live", r -> !r.has("audio")).get(0).getLong("stream_id");
        String path = "/live/" + p.getString("user", "") + "/" + p.getString("pass", "") + "/" + id + ".m3u8";
        Intent intent = new Intent(ctx, PlayerActivity.class).putExtra("url", p.getString("url", "") + path).putExtra("episode_id", "e1");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity a = controller.get();
        // Waits for both the mapped track info and a positive duration, since neither is ready
        // when setup returns.
        TestEnv.idleUntil(() -> a.trackSelector.getCurrentMappedTrackInfo() != null && a.player.getDuration() > 0);
        // The request log confirms that the player fetched exactly this playlist path.
        assertTrue(TestEnv.requests().contains(path));

        a.findViewById(R.id.audiobtn).performClick();
        assertEquals(View.VISIBLE, a.audioMenu.getVisibility());
        List<CheckedTextView> rows = new ArrayList<>();
        rows(a.audioMenu, rows);
        List<String> names = new ArrayList<>();
        for (CheckedTextView row : rows) names.add(row.getText().toString());
        assertEquals(List.of("Français", "English"), names);

        // Clicking a row applies the choice and hides the menu again.
        rows.get(names.indexOf("English")).performClick();
        assertEquals(View.INVISIBLE, a.audioMenu.getVisibility());
        MappingTrackSelector.MappedTrackInfo info = a.trackSelector.getCurrentMappedTrackInfo();
        // rendererIndex is the activity's own lookup of the renderer that handles audio in the
        // mapped info.
        int renderer = PlayerActivity.rendererIndex(info, C.TRACK_TYPE_AUDIO);
        TrackGroupArray groups = info.getTrackGroups(renderer);
        DefaultTrackSelector.SelectionOverride override = a.trackSelector.getParameters().getSelectionOverride(renderer, groups);
        assertNotNull(override);
        // The override's first track in the chosen group must carry the language code en.
        assertEquals("en", groups.get(override.groupIndex).getFormat(override.tracks[0]).language);

        // The disabled row of the subtitle menu turns subtitles off.
        a.findViewById(R.id.subtitlebtn).performClick();
        rows.clear();
        rows(a.subtitleMenu, rows);
        // The disabled row is taken as the last row collected from the subtitle menu.
        CheckedTextView off = rows.get(rows.size() - 1);
        assertEquals(ctx.getString(R.string.selection_disabled), off.getText().toString());
        off.performClick();
        assertTrue(a.trackSelector.getParameters().getRendererDisabled(PlayerActivity.rendererIndex(info, C.TRACK_TYPE_TEXT)));

        controller.pause();
        // Pausing saves progress under the episode_id extra, and the saved duration equals the
        // player's duration.
        assertEquals(a.player.getDuration(), WatchProgressStore.load(ctx).getJSONObject("e1").getLong("duration"));
    }
}
