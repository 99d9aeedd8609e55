/*
 * Drives a GenreAdapter shown in a ListView through focus moves and a selection change, then
 * checks each row's background drawable and text colour. The helpers activity, show, redraw, bg
 * and text come from ChannelAdapterTest. Every change to the adapter is followed by redraw, so the
 * rows are bound again before they are read. The configuration qualifier fixes a landscape
 * medium-density screen, so the layout is the same on every run.
 */
package app.adapters;

import static app.adapters.ChannelAdapterTest.activity;
import static app.adapters.ChannelAdapterTest.bg;
import static app.adapters.ChannelAdapterTest.redraw;
import static app.adapters.ChannelAdapterTest.show;
import static app.adapters.ChannelAdapterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.iptv.model.Genre;
import zb.zebra.iptvapplication.R;

/** GenreAdapter: selection wins over focus; the row that lost focus reverses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GenreAdapterTest {

    @Test
    public void selectionFocusAndReturningFocus() {
        AppCompatActivity a = activity();
        // The last argument, 0, acts as the initially selected row, as the first assertions show.
        // Row 0 starts with full_selector, is activated and has black text, while an unselected
        // row stays transparent with white text.
        GenreAdapter adapter = new GenreAdapter(Arrays.asList(new Genre(1, "Généraliste"), new Genre(2, "Sport"),
                new Genre(3, "Cinéma"), new Genre(4, "Info")), a, 0);
        ListView list = show(a, adapter);
        assertEquals(R.drawable.full_selector, bg(list, 0));
        assertTrue(list.getChildAt(0).isActivated());
        assertEquals(Color.BLACK, text(list, 0, R.id.textView));
        assertEquals(Color.TRANSPARENT, bg(list, 1));
        assertEquals(Color.WHITE, text(list, 1, R.id.textView));

        // Focusing row 2 leaves the selected row 0 drawn with outselector rather than
        // full_selector, so a selected row without focus has its own drawable.
        adapter.moveFocus(2);
        redraw(list);
        assertEquals(R.drawable.outselector, bg(list, 0));
        assertEquals(R.drawable.selector_anim, bg(list, 2));
        adapter.moveFocus(3);
        redraw(list);
        assertEquals(R.drawable.selector_anim_reverse, bg(list, 2));
        assertEquals(R.drawable.selector_anim, bg(list, 3));
        // Back to the row focused before: row 3, which lost focus, reverses.
        adapter.moveFocus(2);
        redraw(list);
        assertEquals(R.drawable.selector_anim, bg(list, 2));
        assertEquals(R.drawable.selector_anim_reverse, bg(list, 3));

        // Selecting the row that already has focus draws it with full_selector, not selector_anim.
        // The old selected row 0 goes back to transparent with white text.
        adapter.setSelectedPosition(2);
        redraw(list);
        assertEquals(R.drawable.full_selector, bg(list, 2));
        assertEquals(Color.TRANSPARENT, bg(list, 0));
        assertEquals(Color.WHITE, text(list, 0, R.id.textView));
        assertEquals(2, adapter.getSelectedPosition());
    }
}
