/*
 * Feeds Stream items to a RecyclerView as TV show cards. setItems copies the given list in its
 * given order, each new holder inflates the card layout, and each bind passes TvShowViewHolder the
 * stream plus the click and focus listeners fixed at construction.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.iptv.model.Stream;
import zb.zebra.iptvapplication.R;

public class TvShowAdapter extends RecyclerView.Adapter<TvShowViewHolder> {


    private LayoutInflater inflater;
    private List<Stream> items;
    private final TvShowClickListener clickListener;
    private final TvShowFocusListener focusListener;


    public TvShowAdapter(Context context, TvShowClickListener clickListener, TvShowFocusListener focusListener) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<Stream>();
        this.clickListener = clickListener;
        this.focusListener = focusListener;
    }

    @Override
    public int getItemCount() {
        if(items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(TvShowViewHolder holder, int position) {
        holder.bind(items.get(position), clickListener, focusListener);
    }

    @Override
    public TvShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated with the parent for its layout parameters but is not attached,
        // because RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.card_tvshow, parent, false);
        return new TvShowViewHolder(view);
    }

    public interface TvShowClickListener {
        void onItemClick(Stream item, View v);
    }

    public interface TvShowFocusListener {
        void onItemFocus(Stream item, View v, int position);
    }

    /**
     * Copies the references into the adapter's own list. Unlike SeasonAdapter, it keeps the
     * caller's order and leaves the caller's list untouched; a null list throws from addAll.
     */
    public void setItems(List<Stream> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }



}
