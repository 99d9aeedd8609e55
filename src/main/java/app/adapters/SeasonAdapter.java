/*
 * Feeds Season cards to a RecyclerView. setItems sorts and copies the given list,
 * onCreateViewHolder inflates a card for each new holder, and onBindViewHolder hands each
 * SeasonViewHolder its season plus the click and focus listeners supplied at construction.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.iptv.model.Season;
import zb.zebra.iptvapplication.R;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonViewHolder> {


    private LayoutInflater inflater;
    private List<Season> items;
    private final SeasonClickListener clickListener;
    private final SeasonFocusListener focusListener;


    public SeasonAdapter(Context context, SeasonClickListener clickListener, SeasonFocusListener focusListener) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<Season>();
        this.clickListener = clickListener;
        this.focusListener = focusListener;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(SeasonViewHolder holder, int position) {
        holder.bind(items.get(position), clickListener, focusListener);
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.card_saison, parent, false);
        return new SeasonViewHolder(view);
    }

    public interface SeasonClickListener {
        void onItemClick(Season item, View v);
    }

    /**
     * Fired on both focus gain and loss; position is the holder's adapter position at that moment.
     */
    public interface SeasonFocusListener {
        void onItemFocus(Season item, View v, int position);
    }

    /**
     * Sorts the caller's list in place by Season's natural order before copying it, so the caller
     * sees its own list reordered; a null list throws.
     */
    public void setItems(List<Season> items) {
        this.items.clear();
        Collections.sort(items);
        this.items.addAll(items);
        // This is a whole-list refresh, so every visible card is rebound.
        notifyDataSetChanged();
    }



}
