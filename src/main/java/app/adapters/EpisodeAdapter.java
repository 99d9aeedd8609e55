/*
 * Feeds episodes to a RecyclerView, creating an EpisodeViewHolder from the card_episode layout for
 * each row and binding it with the click and focus listeners given at construction. setEpisodes
 * replaces the list, and reloadProgress makes every visible row bind again, which rereads watch
 * progress.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.iptv.model.Episode;
import player.trackselection.WatchProgressStore;
import zb.zebra.iptvapplication.R;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {
    private LayoutInflater inflater;
    private List<Episode> episodes;
    private Context context;

    private final EpisodeClickListener clickListener;
    private final EpisodeFocusListener focusListener;

    public interface EpisodeClickListener{
        void onClick(Episode episode, View view);
    }

    public interface EpisodeFocusListener{
        void onFocus(Episode episode, View view, int index);
    }


    public EpisodeAdapter(Context context, EpisodeClickListener clickListener, EpisodeFocusListener focusListener){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.episodes = new ArrayList<>();
        this.clickListener = clickListener;
        this.focusListener = focusListener;
    }


    @Override
    public int getItemCount() {
        return episodes == null ? 0 : episodes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as the view type means a recycled holder is only ever bound to the same
     * position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The loaded result is not kept here; notifyDataSetChanged makes each visible holder's bind
     * load the store again.
     */
    public void reloadProgress(){
        WatchProgressStore.load(context);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        holder.bind(episodes.get(position), clickListener, focusListener);
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WatchProgressStore.load(context);
        View itemView = inflater.inflate(R.layout.card_episode, parent, false);
        return new EpisodeViewHolder(itemView, context);
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show until this is called again.
     */
    public void setEpisodes(List<Episode> episodes) {
        this.episodes.clear();
        this.episodes.addAll(episodes);

        for (Episode ep: episodes) {
            System.out.println("ep.getName() = "+ep.getName());
        }
        notifyDataSetChanged();
    }
}
