/*
 * Saves watch positions through WatchProgressStore, keyed by episode id. It then binds
 * EpisodeAdapter rows for three episodes and checks each row's progress bar against what was
 * saved. The same application context is passed to both the store and the adapter.
 */
package player.trackselection;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.adapters.EpisodeAdapter;
import app.adapters.EpisodeViewHolder;
import app.iptv.model.Episode;

/** Progress saved as the player saves it shows on the episode cards as EpisodeViewHolder reads it. */
@RunWith(RobolectricTestRunner.class)
public class WatchProgressStoreTest {

    @Test
    public void savedProgressShowsOnEpisodeCards() {
        Context context = RuntimeEnvironment.getApplication();
        WatchProgressStore.save(context, "41", 600000, 1500000);
        WatchProgressStore.save(context, "42", 100000, 1200000);
        // The second save for episode 42 replaces the first, so the card shows 300000 of 1200000,
        // not 100000.
        WatchProgressStore.save(context, "42", 300000, 1200000);

        EpisodeAdapter adapter = new EpisodeAdapter(context, null, null);
        adapter.setEpisodes(Arrays.asList(new Episode("41", "E1", "", "mp4"),
                new Episode("42", "E2", "", "mp4"), new Episode("43", "E3", "", "mp4")));
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        int[][] expected = {{600000, 1500000}, {300000, 1200000}};
        for (int i = 0; i < 3; i++) {
            // createViewHolder and bindViewHolder are called directly, and the RecyclerView has no
            // adapter attached, so each row is built and bound without any layout pass.
            EpisodeViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            if (i < 2) {
                assertEquals(View.VISIBLE, holder.progressBar.getVisibility());
                assertEquals(expected[i][0], holder.progressBar.getProgress());
                assertEquals(expected[i][1], holder.progressBar.getMax());
            } else {
                // Episode 43 was never saved, so its bar is INVISIBLE, which keeps its space,
                // rather than GONE.
                assertEquals(View.INVISIBLE, holder.progressBar.getVisibility());
            }
        }
    }
}
