/*
 * Starts CountrySelectorActivity with an empty countries extra, so its list arrives later and the
 * test has to idle. It checks each grid card against the top-level live categories that have a
 * flag. A card click is checked through the next started intent. Four DPAD_UP presses are checked
 * to switch the screen to the carousel and to store the mode in the default preferences.
 */
package zb.zebra.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.iptv.model.Country;
import zb.zebra.iptvapplication.R;

/** Countries from the stand-in fill the grid; a card opens IptvActivity; four ups switch to the carousel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CountrySelectorActivityTest {

    @Test
    public void countriesFillTheGridACardOpensIptvAndFourUpsSwitchToTheCarousel() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestEnv.signInBehindGate(ctx);
        List<JSONObject> countries = IptvActivityTest.rows("categories.json", "rows", r -> r.optInt("parent_id") == 0
                && !r.isNull("flag") && r.optString("category_type").equals("live"));
        // The empty list means the grid has nothing to draw when setup returns.
        Intent intent = new Intent(ctx, CountrySelectorActivity.class).putParcelableArrayListExtra("countries", new ArrayList<Country>());
        CountrySelectorActivity a = Robolectric.buildActivity(CountrySelectorActivity.class, intent).setup().get();
        // Before the countries arrive, four ups and four taps on the logo have nothing to switch.
        for (int i = 0; i < 4; i++) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            a.findViewById(R.id.zebra_logo).performClick();
        }
        RecyclerView grid = a.findViewById(R.id.my_recycler_view);
        // Waits until the adapter is set and there is one child view per expected country.
        // getChildCount counts only laid-out views, so this relies on every card fitting on the
        // fixed screen size.
        TestEnv.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == countries.size());
        for (int i = 0; i < countries.size(); i++) {
            View card = grid.getLayoutManager().findViewByPosition(i);
            // The grid order must match the cat_order sort that rows applies.
            assertEquals(countries.get(i).getString("category_name"), ((TextView) card.findViewById(R.id.countryName)).getText().toString());
        }

        // The card at position 1 is clicked and its id compared, so a click that always opened the
        // first country would fail.
        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent iptv = shadowOf(a).getNextStartedActivity();
        assertEquals(IptvActivity.class.getName(), iptv.getComponent().getClassName());
        assertEquals(countries.get(1).getLong("id"), ((Country) iptv.getParcelableExtra("country")).getId());

        // Now that the countries have loaded, the same four ups do switch. The carousel becomes
        // visible, the grid is taken out of layout with GONE, and menuMode is saved as 1.
        for (int i = 0; i < 4; i++) a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(View.VISIBLE, a.findViewById(R.id.carouselPager).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("menuMode", 0));
    }
}
