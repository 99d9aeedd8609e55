/*
 * Builds three programmes with ChannelAdapterTest.programme, whose two numbers read as start and
 * stop offsets from now, as the expected progress implies. Each row's progress bar, formatted
 * start time and background are checked. The test then moves focus and writes the selected field
 * directly, redrawing after each step so the rows are bound again before they are read.
 */
package app.adapters;

import static app.adapters.ChannelAdapterTest.activity;
import static app.adapters.ChannelAdapterTest.bg;
import static app.adapters.ChannelAdapterTest.programme;
import static app.adapters.ChannelAdapterTest.redraw;
import static app.adapters.ChannelAdapterTest.show;
import static app.adapters.ChannelAdapterTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import app.iptv.model.Programme;
import zb.zebra.iptvapplication.R;

/** ProgrammeAdapter rows: start time and clamped progress, selection and focus drawing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ProgrammeAdapterTest {

    @Test
    public void rowsShowStartAndProgressAndFollowFocus() {
        AppCompatActivity a = activity();
        List<Programme> programmes = Arrays.asList(programme("Avant", -90, -30), programme("Maintenant", -30, 30),
                programme("Après", 30, 90));
        ProgrammeAdapter adapter = new ProgrammeAdapter(programmes, a);
        ListView list = show(a, adapter);
        // The expected progress per row is traced as follows. -90 to -30 has ended, so 100. -30 to
        // 30 is at its midpoint, so 50. 30 to 90 has not begun, so 0. The delta of 1 in the
        // assertion absorbs the time that passes between building the programmes and binding the
        // rows.
        int[] progress = {100, 50, 0};
        for (int i = 0; i < 3; i++) {
            assertEquals(progress[i], ((ProgressBar) list.getChildAt(i).findViewById(R.id.progressBar)).getProgress(), 1);
            // The pattern HH'H'mm puts a literal H between hours and minutes, so a start at 20:05
            // shows as 20H05.
            assertEquals(new SimpleDateFormat("HH'H'mm").format(programmes.get(i).getStartTimestamp()),
                    ((TextView) list.getChildAt(i).findViewById(R.id.startView)).getText().toString());
            assertEquals(Color.TRANSPARENT, bg(list, i));
        }

        // Two focus moves happen with no redraw between them. After the second, row 1 is the row
        // that lost focus and draws the reverse animation, while row 2 draws the forward one.
        adapter.updateFocus(1);
        adapter.updateFocus(2);
        redraw(list);
        assertEquals(R.drawable.selector_anim_reverse, bg(list, 1));
        assertEquals(R.drawable.selector_anim, bg(list, 2));
        adapter.updateFocus(1);
        redraw(list);
        assertEquals(R.drawable.selector_anim, bg(list, 1));
        assertEquals(R.drawable.selector_anim_reverse, bg(list, 2));

        // selectedPosition is a field written directly, with no setter or notify call, so only the
        // following redraw makes it visible.
        adapter.selectedPosition = 1;
        redraw(list);
        assertEquals(R.drawable.full_selector, bg(list, 1));
        assertEquals(Color.BLACK, text(list, 1, R.id.startView));
        // A second redraw with no change in between turns row 1 from full_selector into
        // outselector. The drawing of the selected row therefore depends on how many times it has
        // been bound, and these assertions depend on this exact count of redraws.
        redraw(list);
        assertEquals(R.drawable.outselector, bg(list, 1));
    }
}
