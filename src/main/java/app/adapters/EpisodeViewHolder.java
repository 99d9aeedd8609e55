/*
 * Shows one episode card: its poster, its title and a watch progress bar read from
 * WatchProgressStore under the episode id. bind loads the store, sets the bar, loads or clears the
 * poster, and installs focus and click listeners that call back into EpisodeAdapter's listeners.
 * On focus the card is raised, an overlay is shown and the bar is hidden. On losing focus the
 * overlay hides and the bar is worked out again from a fresh load.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import app.iptv.model.Episode;
import player.trackselection.WatchProgressStore;
import zb.zebra.iptvapplication.R;

public class EpisodeViewHolder extends RecyclerView.ViewHolder  {
    public ImageView poster;
    public ProgressBar progressBar;
    public TextView episodeTitle;
    public ConstraintLayout overlay;
    public Context context;
    public JSONObject progress;
    public EpisodeViewHolder(View itemView, Context context) {
        super(itemView);
        // Views are looked up once here; the progress bar has the id checkMark in the layout.
        poster = itemView.findViewById(R.id.imageView);
        progressBar =  itemView.findViewById(R.id.checkMark);
        episodeTitle = itemView.findViewById(R.id.episodeTitle);
        overlay = itemView.findViewById(R.id.overlay);
        this.context = context;
    }

    /**
     * Reloads the whole progress store on every bind and keeps it in progress. Each focus change
     * reloads it again, and the unfocus branch reads that fresh snapshot.
     */
    public void bind(final Episode episode,  final EpisodeAdapter.EpisodeClickListener clickListener, EpisodeAdapter.EpisodeFocusListener focusListener){

        try {
            progress = WatchProgressStore.load(context);


           // The bar is hidden when the episode has no entry or its "current" value is at most
           // 1000, and also for values up to 5000 below; it shows only above 5000. If the entry
           // lacks "current" or "duration", getInt or getDouble throws, and the catch leaves the
           // bar as a previous bind left it.
           if (!progress.has(String.valueOf(episode.getId())) || ((JSONObject) progress.get(String.valueOf(episode.getId()))).getInt("current") <= 1000) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (((JSONObject) progress.get(String.valueOf(episode.getId()))).getInt("current") > 5000) {
                    // Worked example: duration 2400000 and current 600000 give 2400000 / 600000 =
                    // 4 and 60 / 4 = 15, which is above 0. The bar then gets max 2400000 and
                    // progress 600000, a quarter full.
                    if (60 / (Double.valueOf(((JSONObject) progress.get(String.valueOf(episode.getId()))).getDouble("duration")) / ((JSONObject) progress.get(String.valueOf(episode.getId()))).getDouble("current")) > 0) {
                        progressBar.setIndeterminate(false);
                        progressBar.setMax(((JSONObject) progress.get(String.valueOf(episode.getId()))).getInt("duration"));
                        progressBar.setProgress(((JSONObject) progress.get(String.valueOf(episode.getId()))).getInt("current"));
                    }

                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // With no image the poster is cleared, so a recycled card shows no other episode's image.
        if (episode != null && episode.getImage() != null && !episode.getImage().isEmpty()) {
            Glide.with(poster.getContext()).load(episode.getImage()).into(poster);
        } else {
            Glide.with(poster.getContext()).clear(poster);
        }
        episodeTitle.setText(episode.getName());
        // The adapter's focus listener is called first, with the adapter position at the time of
        // the change, before any bar update.
        this.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                focusListener.onFocus(episode,view,getAdapterPosition());
                try {
                    System.out.println("CURRENT");
                    JSONObject pr = WatchProgressStore.load(context);
                    progress = pr;
                    // The same rules as in bind, applied to a fresh load; a null result here hides
                    // the bar.
                    if (pr == null || !pr.has(String.valueOf(episode.getId())) || ((JSONObject) pr.get(String.valueOf(episode.getId()))).getInt("current") <= 1000) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        if (((JSONObject) pr.get(String.valueOf(episode.getId()))).getInt("current") > 5000) {
                            if (60 / (Double.valueOf(((JSONObject) pr.get(String.valueOf(episode.getId()))).getDouble("duration")) / ((JSONObject) pr.get(String.valueOf(episode.getId()))).getDouble("current")) > 0) {
                                progressBar.setIndeterminate(false);
                                progressBar.setMax(((JSONObject) pr.get(String.valueOf(episode.getId()))).getInt("duration"));
                                progressBar.setProgress(((JSONObject) pr.get(String.valueOf(episode.getId()))).getInt("current"));
                                System.out.println("CURRENT = "+((JSONObject) pr.get(String.valueOf(episode.getId()))).getInt("current"));
                            }
                            progressBar.setVisibility(View.VISIBLE);

                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Focus wins over the refresh just done: the bar is hidden while the overlay is
                // shown, so a focused card shows the overlay instead of progress.
                if (hasFocus) {
                    System.out.println("CURRENT3");
                    ViewCompat.setElevation(itemView,1.0f);
                    overlay.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    // An unfocused card drops back to elevation 0, hides the overlay and shows the
                    // bar again when current is above 5000.
                    ViewCompat.setElevation(itemView,0.0f);
                    overlay.setVisibility(View.INVISIBLE);
                    try {
                        // Reads the snapshot just reloaded above. An episode with no entry makes get throw
                        // JSONException, which is caught below, leaving the bar as the refresh
                        // above set it.
                        if (((JSONObject) progress.get(String.valueOf(episode.getId()))).getInt("current") > 5000) {
                            if (60 / (Double.valueOf(((JSONObject) progress.get(String.valueOf(episode.getId()))).getDouble("duration")) / ((JSONObject) progress.get(String.valueOf(episode.getId()))).getDouble("current")) > 0) {
                                progressBar.setIndeterminate(false);
                                progressBar.setMax(((JSONObject) progress.get(String.valueOf(episode.getId()))).getInt("duration"));
                                progressBar.setProgress(((JSONObject) progress.get(String.valueOf(episode.getId()))).getInt("current"));
                                System.out.println("CURRENT = "+((JSONObject) progress.get(String.valueOf(episode.getId()))).getInt("current"));
                            }

                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

        });

        // Clicks pass the bound episode and the clicked view to the adapter's click listener.
        this.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onClick(episode, v);
            }
        });
    }
}
