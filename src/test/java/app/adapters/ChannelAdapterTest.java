/*
 * Robolectric tests that bind ChannelAdapter into real ListView rows and check each row's
 * background, text colours, favourite icon and current programme. The helpers host the list in a
 * bare activity and idle the main looper so rows get laid out. They redraw by notifying the
 * adapter and rebinding every visible row. Programmes are placed relative to the current clock, in
 * minutes. The EPG tests read TestEnv's request log to see which get_short_epg calls the adapter
 * sent, and poll with idleUntil while answers arrive.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.iptv.model.Channel;
import app.iptv.model.Programme;
import zb.zebra.activities.TestEnv;
import zb.zebra.iptvapplication.R;

/** ChannelAdapter's selection and focus drawing, and its EPG cache in front of get_short_epg. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ChannelAdapterTest {

    static AppCompatActivity activity() {
        // setup() drives the activity through create, start and resume, so it can host views right
        // away.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    static ListView show(AppCompatActivity a, BaseAdapter adapter) {
        ListView list = new ListView(a);
        list.setAdapter(adapter);
        a.setContentView(list);
        // Until the main looper idles, the list has no laid-out rows and getChildAt returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static void redraw(ListView list) {
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's background: its drawable resource, or the plain colour it was set to. */
    static int bg(ListView list, int row) {
        Drawable d = list.getChildAt(row).getBackground();
        // A ColorDrawable is compared by its colour, such as Color.TRANSPARENT. Any other
        // background is compared by the resource id Robolectric recorded when inflating it.
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : shadowOf(d).getCreatedFromResId();
    }

    static int text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getCurrentTextColor();
    }

    static Programme programme(String title, long fromMinutes, long toMinutes) {
        long now = System.currentTimeMillis();
        // Offsets are in minutes; for example, -15 to 15 is a slot that began 15 minutes ago and
        // ends in 15.
        return new Programme(title, "", new Timestamp(now + fromMinutes * 60000), new Timestamp(now + toMinutes * 60000));
    }

    private static int heart(ListView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.isFav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selectionPlaysOnceThenHoldsAndTheOldRowReversesFocusMovesSeparately() {
        AppCompatActivity a = activity();
        List<Channel> channels = new ArrayList<>();
        Map<Long, List<Programme>> epg = new HashMap<>();
        for (long id = 1; id <= 4; id++) {
            // Only channel 2 is a favourite.
            channels.add(new Channel(id, "Chaîne " + id, "", id == 2));
            epg.put(id, new ArrayList<>(Arrays.asList(programme("Journal " + id, -15, 15), programme("Météo", 15, 30))));
        }
        // Selection 1 is the second row, the favourite "Chaîne 2".
        ChannelAdapter adapter = new ChannelAdapter(channels, a, epg, 1);
        ListView list = show(a, adapter);
        assertEquals(R.drawable.full_selector, bg(list, 1));
        assertTrue(list.getChildAt(1).isActivated());
        assertEquals(Color.BLACK, text(list, 1, R.id.textView));
        // The selected favourite draws its heart in black, matching its black title.
        assertEquals(R.drawable.heart_black, heart(list, 1));
        assertEquals("Journal 2", ((TextView) list.getChildAt(1).findViewById(R.id.currentProg)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.isFav).getVisibility());
        // A non-favourite's heart is INVISIBLE, so it still takes its space in the row.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.isFav).getVisibility());
        assertEquals(Color.TRANSPARENT, bg(list, 0));
        assertEquals(Color.WHITE, text(list, 0, R.id.currentProg));

        // On the second bind of the still-selected row, full_selector gives way to outselector:
        // the selection plays once and then holds.
        redraw(list);
        assertEquals(R.drawable.outselector, bg(list, 1));

        // Moving the selection makes the old row play full_selector_reverse and lose its activated
        // state, while the new row plays full_selector.
        adapter.setSelectedPosition(2);
        redraw(list);
        assertEquals(R.drawable.full_selector_reverse, bg(list, 1));
        assertFalse(list.getChildAt(1).isActivated());
        assertEquals(Color.WHITE, text(list, 1, R.id.currentProgTime));
        assertEquals(R.drawable.full_selector, bg(list, 2));

        // Choosing the selected row again replays its selection instead of holding it.
        adapter.setSelectedPosition(2);
        redraw(list);
        assertEquals(R.drawable.full_selector, bg(list, 2));

        // Focus is tracked apart from the selection, and the focused row plays selector_anim.
        adapter.setFocusedPosition(3);
        redraw(list);
        assertEquals(R.drawable.selector_anim, bg(list, 3));
        assertEquals(R.drawable.heart_black, heart(list, 3));
        // When focus leaves row 3, that row plays selector_anim_reverse and its heart goes back
        // from heart_black to heart.
        adapter.setFocusedPosition(0);
        redraw(list);
        assertEquals(R.drawable.selector_anim, bg(list, 0));
        assertEquals(R.drawable.selector_anim_reverse, bg(list, 3));
        assertEquals(R.drawable.heart, heart(list, 3));
    }

    @Test
    public void epgIsFetchedForUnknownAndEndedListingsOnly() throws Exception {
        TestEnv.startBackend();
        AppCompatActivity a = activity();
        TestEnv.signInBehindGate(a);
        // Stream ids of the stand-in's data: its get_short_epg answers only for those.
        Map<Long, List<Programme>> epg = new HashMap<>();
        // 3102's first entry is on air and is followed by another, so no request is expected for
        // it.
        epg.put(3102L, new ArrayList<>(Arrays.asList(programme("En cours", -10, 10), programme("Ensuite", 10, 20))));
        // 3103's first entry ended 30 minutes ago, so its listing counts as ended even though a
        // later entry is still on.
        epg.put(3103L, new ArrayList<>(Arrays.asList(programme("Fini", -60, -30), programme("Pas fini", -1, 30))));
        List<Channel> channels = Arrays.asList(new Channel(3101L, "Al Oula", "", false), new Channel(3102L, "2M", "", false),
                new Channel(3103L, "Medi 1", "", false));
        // Requests logged before this point belong to earlier work and are left out of the check.
        int before = TestEnv.requests().size();
        ListView list = show(a, new ChannelAdapter(channels, a, epg, -1));
        // Waits until 3101 has a listing and 3103's ended first entry has been replaced by fetched
        // data.
        TestEnv.idleUntil(() -> epg.containsKey(3101L) && !"Fini".equals(epg.get(3103L).get(0).getTitle()));
        int fetched = TestEnv.requests().size();
        String sent = String.join("\n", TestEnv.requests().subList(before, fetched));
        assertTrue(sent, sent.contains("action=get_short_epg&stream_id=3101") && sent.contains("action=get_short_epg&stream_id=3103"));
        assertFalse(sent, sent.contains("stream_id=3102"));
        assertEquals(epg.get(3101L).get(0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.currentProg)).getText().toString());

        // Every listing now runs into the future, so drawing the rows again asks for nothing.
        redraw(list);
        assertEquals("En cours", ((TextView) list.getChildAt(1).findViewById(R.id.currentProg)).getText().toString());
        // Leaves time for any late request to go out before the count is compared.
        Thread.sleep(500);
        assertEquals(fetched, TestEnv.requests().size());
    }
    @Test
    public void aRecycledRowShowsOnlyTheProgrammeOfTheChannelItNowShows() throws Exception {
        AppCompatActivity a = activity();
        TestEnv.signInBehindGate(a);
        Map<Long, List<Programme>> epg = new HashMap<>();
        // An empty list marks a known empty EPG, unlike a missing key such as 3101's.
        epg.put(3102L, new ArrayList<>());
        epg.put(3103L, new ArrayList<>(Arrays.asList(programme("Sport", -10, 10))));
        List<Channel> channels = Arrays.asList(new Channel(3101L, "Al Oula", "", false), new Channel(3102L, "2M", "", false),
                new Channel(3103L, "Medi 1", "", false));
        ChannelAdapter adapter = new ChannelAdapter(channels, a, epg, -1);
        ListView parent = new ListView(a);
        // The same row view is then passed back for other positions, as a ListView does when it
        // recycles rows.
        View row = adapter.getView(2, null, parent);
        TextView current = row.findViewById(R.id.currentProg);
        assertEquals("Sport", current.getText().toString());
        // A channel whose EPG is known to be empty clears the row.
        adapter.getView(1, row, parent);
        assertEquals(View.GONE, current.getVisibility());

        // The row moves on before the answer for 3101 comes back: the answer must not land on it.
        int before = TestEnv.requests().size();
        // 3101 has no listing, so this bind sends a request; the immediate rebind to position 2
        // must win over its answer.
        adapter.getView(0, row, parent);
        adapter.getView(2, row, parent);
        TestEnv.idleUntil(() -> TestEnv.requests().subList(before, TestEnv.requests().size()).stream().anyMatch(r -> r.endsWith("stream_id=3101")));
        // Twenty-five rounds of 20 ms give about half a second for the answer to 3101 to arrive
        // and be handled.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still "Sport": the late answer for 3101 did not overwrite the row that now shows 3103.
        assertEquals("Sport", current.getText().toString());
    }
}
