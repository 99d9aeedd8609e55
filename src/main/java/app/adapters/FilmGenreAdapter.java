/*
 * Supplies rows of KeyValue labels to an Android list view and paints each row from three shared
 * markers: the selected row, the focused row and the row that just lost focus. Callers move focus
 * through updateFocus and selection through setSelectedPosition, and getView reads those markers
 * whenever a row is bound. Selection takes precedence over focus. lastSelectedPosition remembers
 * which selection has already played its entry animation, so later rebinds of that row show a
 * settled background instead of replaying it. Lollipop and later use animated vector drawables,
 * and older versions get static fallbacks.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.iptv.model.KeyValue;
import zb.zebra.iptvapplication.R;

public class FilmGenreAdapter extends BaseAdapter {
    private List<KeyValue> programmes = new ArrayList<>();
    private Context context;


    /**
     * Index of the chosen row, or -1 for none; it is package-visible and is compared against
     * lastSelectedPosition in getView.
     */
    int selectedPosition = -1;
    private int focusedPosition = -1;
    private int previousFocusedPosition  = -1;
    /**
     * Starts at -2 so it differs from every selectedPosition, including -1. A selection passed to
     * the constructor therefore still plays its entry animation on its first draw.
     */
    private int lastSelectedPosition = -2;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * When the new value differs from lastSelectedPosition, the next draw of that row plays the
     * full selector animation again; setting the same value does not replay it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public FilmGenreAdapter(List<KeyValue> programmes, Context context, int selectedPosition) {
        this.programmes = programmes;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }



    // Tracks the current and previously focused rows for the focus animations.
    public void updateFocus(int position){
        // Returning focus to the row that was previous clears the previous marker. For example,
        // focusing 3, then 4, then 3 leaves focused 3 and previous -1, so row 4 gets no reverse
        // animation.
        previousFocusedPosition = previousFocusedPosition == position ? -1 : this.focusedPosition;
        this.focusedPosition = position;
    }



    @Override
    public int getCount() {
        return programmes.size();
    }

    @Override
    public Object getItem(int i) {
        return programmes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        FilmGenreViewHolder holder;
        int sdkVersion = Build.VERSION.SDK_INT;


        // Rows are inflated once and then recycled, and the holder stored in the view's tag spares
        // repeated view lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            view = inflater.inflate(R.layout.filmgenre_view, null);
            holder = new FilmGenreViewHolder(view);
            holder.title = view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (FilmGenreViewHolder) view.getTag();
        }

        holder.title.setText(programmes.get(i).getValue());
        AnimatedVectorDrawable background;
        Drawable backgroundL;



        // The selection changed to this row and has not been drawn since, so the full selector
        // animation plays once. lastSelectedPosition then catches up, so the next rebind takes the
        // settled branch.
        if (lastSelectedPosition !=  selectedPosition && selectedPosition == i) {

            // context.getDrawable and AnimatedVectorDrawable need API 21, so older devices take
            // the static fallback.
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                background = (AnimatedVectorDrawable) context.getDrawable(R.drawable.full_selector);
                holder.itemView.setBackground(background);
                holder.itemView.setActivated(true);
                holder.title.setTextColor(context.getResources().getColor(R.color.black));
                background.start();
            } else {
                backgroundL = context.getResources().getDrawable(R.drawable.full_selector_old);
                holder.itemView.setBackground(backgroundL);
                holder.itemView.setActivated(true);
            }
            holder.title.setTextColor(Color.BLACK);
            ((TextView) holder.itemView.findViewById(R.id.textView)).setTextColor(Color.BLACK);
            lastSelectedPosition  = selectedPosition;
        } else if (lastSelectedPosition == selectedPosition && selectedPosition == i){
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                background = (AnimatedVectorDrawable) context.getDrawable(R.drawable.outselector);
                holder.itemView.setBackground(background);
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
            holder.itemView.setActivated(true);
            holder.title.setTextColor(Color.BLACK);
            ((TextView) holder.itemView.findViewById(R.id.textView)).setTextColor(Color.BLACK);

        } else if (focusedPosition == i) {
            // This row is focused but not selected. A freshly loaded drawable is started, so the
            // focus animation plays from its beginning on every rebind of this row.
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                background = (AnimatedVectorDrawable) context.getDrawable(R.drawable.selector_anim);
                holder.itemView.setBackground(background);

                background.start();
            } else {
                backgroundL = context.getResources().getDrawable(R.drawable.selector_anim_old);
                holder.itemView.setBackground(backgroundL);
            }
        } else {
            // The row that just lost focus plays the reverse animation; a value of -1 means there
            // is no earlier focus to reverse.
            if (previousFocusedPosition > -1 && previousFocusedPosition == i) {
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    background = (AnimatedVectorDrawable) context.getDrawable(R.drawable.selector_anim_reverse);
                    holder.itemView.setBackground(background);
                    background.start();
                } else {
                    backgroundL = context.getResources().getDrawable(R.drawable.selector_anim_reverse_old);
                    holder.itemView.setBackground(backgroundL);
                }
            } else {
                // Every other row is cleared to transparent, which also removes a background left
                // on a recycled view.
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);

            }
            // White text covers both the reverse-animation row and plain rows, replacing black
            // text a recycled selected row may carry.
            holder.title.setTextColor(Color.WHITE);
        }




        return view;
    }
}
