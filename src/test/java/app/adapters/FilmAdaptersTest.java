/*
 * Robolectric tests on a 960x540 dp mdpi landscape screen for the film card adapter, the grid
 * spacing decoration and the genre list adapter. grid builds a FilmAdapter in a GridLayoutManager
 * 600 px wide and records click and focus callbacks in the two lists. Cards are then reached by
 * adapter position. Zoom animations are compared through mid, which samples matrix and alpha
 * halfway on a fixed 100x100 view, so animations with different pivots give different strings. The
 * genre test rebinds the list after each focus or selection change and checks each row's
 * background resource and text colour.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.iptv.model.KeyValue;
import app.iptv.model.Movie;
import zb.zebra.activities.GridSpacingItemDecoration;
import zb.zebra.iptvapplication.R;

/** FilmAdapter/FilmViewHolder in a grid, GridSpacingItemDecoration, FilmGenreAdapter in a list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilmAdaptersTest {
    /**
     * JUnit makes a new instance for each test, so both lists start empty in every test.
     */
    private final List<Movie> clicked = new ArrayList<>();
    private final List<Integer> focused = new ArrayList<>();

    private static void show(View content, int width) {
        ((AppCompatActivity) content.getContext()).setContentView(content, new ViewGroup.LayoutParams(width, -1));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView grid(int span, int count, String firstName) {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FilmAdapter adapter = new FilmAdapter(a, (m, v) -> clicked.add(m), (m, v, i) -> focused.add(i));
        List<Movie> movies = new ArrayList<>();
        for (int i = 0; i < count; i++) movies.add(new Movie(i == 0 ? firstName : "Film " + i, null));
        adapter.setFilms(movies);
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new GridLayoutManager(a, span));
        rv.setAdapter(adapter);
        // At mdpi a px is a dp, so 600 px across 6 spans gives each card 100 px.
        show(rv, 600);
        return rv;
    }

    private static FilmViewHolder card(RecyclerView rv, int position) {
        return (FilmViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    /** Mid-run state of an animation on a 100x100 view: tells the pivots apart. */
    private static String mid(Animation an) {
        // Fixed sizes make relative pivots resolve to the same point on every call, so the strings
        // can be compared.
        an.initialize(100, 100, 600, 600);
        an.setStartTime(0);
        Transformation t = new Transformation();
        // Samples at half the duration hint; for example, a 300 ms animation is read at 150 ms.
        an.getTransformation(an.computeDurationHint() / 2, t);
        // A different pivot changes the translation part of the matrix even when the scale is the
        // same.
        return t.getMatrix().toShortString() + t.getAlpha();
    }

    private static String mid(View v, int anim) {
        return mid(AnimationUtils.loadAnimation(v.getContext(), anim));
    }

    @Test
    public void filmCardsCutLongNamesClickAndZoomFromTheirPlaceInTheGrid() {
        RecyclerView rv = grid(6, 12, "A name much longer than thirty characters");
        // Names are cut to 30 characters, so the 41-character name keeps its first 30.
        assertEquals("A name much longer than thirty", card(rv, 0).title.getText().toString());
        assertEquals("Film 7", card(rv, 7).title.getText().toString());
        card(rv, 7).itemView.performClick();
        assertEquals("Film 7", clicked.get(0).getName());

        // In the 6-wide grid these are, as (row, column), (0,0), (0,5), (0,3), (1,0), (1,5) and
        // (1,2). First-row ends get corner zooms, first-row middles a top-edge zoom, second-row
        // ends edge zooms, and inner cards the normal zoom.
        int[] positions = {0, 5, 3, 6, 11, 8};
        int[] anims = {R.anim.scale_in_tv_left_corner, R.anim.scale_in_tv_right_corner, R.anim.scale_in_tv_top_edge,
                R.anim.scale_in_tv_left_edge, R.anim.scale_in_tv_right_edge, R.anim.scale_in_tv_normal};
        for (int k = 0; k < positions.length; k++) {
            FilmViewHolder h = card(rv, positions[k]);
            // Each request takes focus from the previous card, so the loop also drives the
            // focus-out path.
            assertTrue(h.itemView.requestFocus());
            assertEquals(View.VISIBLE, h.overlay.getVisibility());
            assertEquals(1f, h.itemView.getAlpha(), 0f);
            assertEquals("in anim at " + positions[k], mid(h.itemView, anims[k]), mid(h.itemView.getAnimation()));
            // Neighbouring expected animations must differ, otherwise the equality above would not
            // tell the pivots apart.
            if (k > 0) assertNotEquals(mid(h.itemView, anims[k - 1]), mid(h.itemView, anims[k]));
        }
        // The first card lost focus to the second: back to dim, no overlay, scaled out from its corner.
        View first = card(rv, 0).itemView;
        assertEquals(View.INVISIBLE, card(rv, 0).overlay.getVisibility());
        // Unfocused cards sit at 0.9 alpha, while a focused card is at 1.
        assertEquals(0.9f, first.getAlpha(), 0f);
        assertEquals(mid(first, R.anim.scale_out_tv_left_corner), mid(first.getAnimation()));
        // Focus callbacks report positions in order, and position 0 is reported twice before 5.
        assertEquals(Arrays.asList(0, 0, 5), focused.subList(0, 3));
    }

    @Test
    public void gridSpacingGivesEqualGapsAndTopOnlyOnTheFirstRow() {
        RecyclerView rv = grid(3, 6, "Film 0");
        rv.addItemDecoration(new GridSpacingItemDecoration(3, 30, 12));
        idle();
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // Per column, the 30 px spacing is split so the outer edges get 30 and each inner gap sums
        // to 30. Column 0 gets 30 and 10, column 1 gets 20 and 20, column 2 gets 10 and 30; each
        // card's total is 40.
        int[][] leftRight = {{30, 10}, {20, 20}, {10, 30}};
        for (int i = 0; i < 6; i++) {
            View c = lm.findViewByPosition(i);
            assertEquals(leftRight[i % 3][0], lm.getLeftDecorationWidth(c));
            assertEquals(leftRight[i % 3][1], lm.getRightDecorationWidth(c));
            // Only positions 0 to 2, the first row, get top spacing, while every row gets 12 px at
            // the bottom.
            assertEquals(i < 3 ? 12 : 0, lm.getTopDecorationHeight(c));
            assertEquals(12, lm.getBottomDecorationHeight(c));
        }
    }

    private static void assertRow(ListView list, int i, int background, int textColor) {
        // getChildAt counts from the first visible row, not from the adapter's start.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        // A zero argument skips that check.
        if (background != 0) assertEquals("row " + i, background, shadowOf(row.getBackground()).getCreatedFromResId());
        if (textColor != 0) assertEquals("row " + i, textColor, ((TextView) row.findViewById(R.id.textView)).getCurrentTextColor());
    }

    @Test
    public void genreListDrawsSelectionThenFocusThenReverseOnThePreviousFocus() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<KeyValue> categories = Arrays.asList(new KeyValue("1", "Action"), new KeyValue("2", "Drame"),
                new KeyValue("3", "Kids"), new KeyValue("4", "Docs"));
        // Row 0 starts selected, as the assertions below show.
        FilmGenreAdapter adapter = new FilmGenreAdapter(categories, a, 0);
        ListView list = new ListView(a);
        list.setAdapter(adapter);
        show(list, -1);
        assertEquals("Drame", ((TextView) list.getChildAt(1).findViewById(R.id.textView)).getText().toString());
        assertRow(list, 0, R.drawable.full_selector, Color.BLACK);
        assertTrue(list.getChildAt(0).isActivated());
        assertRow(list, 1, 0, Color.WHITE);

        // Rebinding after the focus move also redraws selected row 0, which now holds with
        // outselector.
        adapter.updateFocus(2);
        adapter.notifyDataSetChanged();
        idle();
        assertRow(list, 0, R.drawable.outselector, Color.BLACK);
        assertRow(list, 2, R.drawable.selector_anim, 0);

        adapter.updateFocus(3);
        adapter.notifyDataSetChanged();
        idle();
        // The previously focused row plays selector_anim_reverse and its text goes back to white.
        assertRow(list, 2, R.drawable.selector_anim_reverse, Color.WHITE);
        assertRow(list, 3, R.drawable.selector_anim, 0);

        // Selecting the focused row draws it fully selected with black text, and row 0 returns to
        // white text.
        adapter.setSelectedPosition(2);
        adapter.notifyDataSetChanged();
        idle();
        assertRow(list, 2, R.drawable.full_selector, Color.BLACK);
        assertRow(list, 0, 0, Color.WHITE);
    }
}
