/*
 * Checks IptvActivity against the JSON data files the backend serves, reading them directly from
 * the directory named by the stub.data system property. The static helpers rows, text and loaded
 * are shared with the other activity tests. rows filters and orders data rows, and loaded waits
 * until the channel list and the EPG map match the data for one genre. The test goes from the
 * first country and its first genre to the programme on air, moves down one channel with the DPAD,
 * and checks the URL in the play intent.
 */
package zb.zebra.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import app.iptv.model.Country;
import app.iptv.model.Programme;
import zb.zebra.iptvapplication.R;

/** A country's live TV: first genre, its channels with the programme on air, OK plays a channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class IptvActivityTest {

    /** Rows of one of the stand-in's data files that pass keep, in cat_order where they have one. */
    static List<JSONObject> rows(String file, String array, Predicate<JSONObject> keep) throws Exception {
        // The file is decoded as UTF-8 and must hold a top-level object containing the named
        // array. If stub.data is unset, Paths.get receives null and throws.
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), file)), UTF_8))
                .getJSONArray(array);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (keep.test(all.getJSONObject(i))) out.add(all.getJSONObject(i));
        }
        // List.sort is stable, and optInt returns 0 for a row without cat_order, so such rows sort
        // first among rows with positive orders and keep their file order.
        out.sort(Comparator.comparingInt(r -> r.optInt("cat_order")));
        return out;
    }

    /**
     * row is a child index of the laid-out list, not an adapter position, so it must refer to a
     * visible row.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Waits for the screen's genres and channels, and checks them against the data. */
    static List<JSONObject> loaded(IptvActivity a, JSONObject genre) throws Exception {
        List<JSONObject> live = rows("content.json", "live", r -> r.optString("category_id").equals(genre.optString("id")));
        // Both conditions must hold: one list row for each live stream in the genre, and an EPG
        // entry for each of their stream ids.
        TestEnv.idleUntil(() -> a.channelsList.getChildCount() == live.size()
                && live.stream().allMatch(r -> a.epgMap.containsKey(r.optLong("stream_id"))));
        // The screen opens with the given genre as its first row.
        assertEquals(genre.getString("category_name"), text(a.genresList, 0, R.id.textView));
        for (int i = 0; i < live.size(); i++) {
            assertEquals(live.get(i).getString("name"), text(a.channelsList, i, R.id.textView));
        }
        return live;
    }

    @Test
    public void firstGenreShowsChannelsWithTheProgrammeOnAirAndOkPlaysTheChannel() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestEnv.signInBehindGate(ctx);
        // The country is the first top-level live category with a flag, in cat_order. The genre
        // below is that country's first child category.
        JSONObject c = rows("categories.json", "rows", r -> r.optInt("parent_id") == 0 && !r.isNull("flag")
                && r.optString("category_type").equals("live")).get(0);
        JSONObject genre = rows("categories.json", "rows", r -> r.optLong("parent_id") == c.optLong("id")).get(0);
        Intent intent = new Intent(ctx, IptvActivity.class).putExtra("country", new Country(c.getLong("id"), c.getString("category_name"), ""));
        IptvActivity a = Robolectric.buildActivity(IptvActivity.class, intent).setup().get();
        List<JSONObject> live = loaded(a, genre);

        // The first entry in a channel's EPG list is taken as the programme on air, and it is
        // checked against the clock.
        Programme now = a.epgMap.get(live.get(0).getLong("stream_id")).get(0);
        long time = System.currentTimeMillis();
        assertTrue(now.getStartTimestamp().getTime() <= time && time < now.getStopTimestamp().getTime());
        // The contains check matches the title as the first string of an entry in the data's epg
        // array.
        assertTrue(live.get(0).getJSONArray("epg").toString().contains("[\"" + now.getTitle() + "\""));
        assertEquals(now.getTitle(), text(a.channelsList, 0, R.id.currentProg));

        // Down to the second channel shows its programmes; OK plays it.
        a.channelsList.requestFocus();
        // With focus on the channel list, DPAD_DOWN moves within it to channel index 1.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        long second = live.get(1).getLong("stream_id");
        TestEnv.idleUntil(() -> a.programmesList.getChildCount() == a.epgMap.get(second).size());
        // Row 1 of the programme list shows that channel's second EPG entry.
        assertEquals(a.epgMap.get(second).get(1).getTitle(), text(a.programmesList, 1, R.id.textView));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        SharedPreferences p = ctx.getSharedPreferences("ZebraUser", 0);
        // The play URL is built from the saved url, user and pass, followed by /live/, the stream
        // id and .m3u8.
        assertEquals(p.getString("url", "") + "/live/" + p.getString("user", "") + "/" + p.getString("pass", "") + "/" + second + ".m3u8",
                play.getStringExtra("url"));
    }
}
