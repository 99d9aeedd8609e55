/*
 * Supplies Programme rows to an Android list view. ProgrammeViewHolder fills each row with its
 * title, start time and progress, and the adapter then paints the row from the selected, focused
 * and previously focused positions. updateFocus shifts the two focus markers. selectedPosition is
 * package-visible and has no setter here. lastSelectedPosition records which selection has already
 * played its entry animation, so later rebinds of that row show a settled background. Selection
 * outranks focus, and Lollipop and later get animated vector drawables with static fallbacks
 * below.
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

import app.iptv.model.Programme;
import zb.zebra.iptvapplication.R;

public class ProgrammeAdapter extends BaseAdapter {

    private List<Programme> programmes = new ArrayList<>();
    private Context context;
    /**
     * Package-visible with no setter in this class; -1 matches no row, so nothing starts selected.
     */
    int selectedPosition = -1;
    private int focusedPosition = -1;
    private int previousFocusedPosition  = -1;
    /**
     * The value -2 keeps this distinct from selectedPosition's starting -1, so whichever row
     * becomes selected first plays the entry animation.
     */
    private int lastSelectedPosition = -2;


    /**
     * The list is stored by reference, so the caller and the adapter share one list, and getCount
     * reads its size directly.
     */
    public ProgrammeAdapter(List<Programme> programmes, Context context) {
        this.programmes = programmes;
        this.context = context;
    }

    // Tracks the current and previously focused rows for the focus animations.
    public void updateFocus(int position){
        // Example: updateFocus(3), then (4), then (3) leaves focused 3 and previous 4, so row 4
        // plays the reverse animation.
        previousFocusedPosition = this.focusedPosition;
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
    public View getView( int position, View view, ViewGroup parent) {
        ProgrammeViewHolder holder;
        int sdkVersion = Build.VERSION.SDK_INT;
        Drawable background;
        AnimatedVectorDrawable backgroundA;

       // Recycled rows reuse the holder saved in the view's tag; only new rows are inflated.
       if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            view = inflater.inflate(R.layout.programme_view, null);
            holder = new ProgrammeViewHolder(view);
            view.setTag(holder);


        } else {
            holder = (ProgrammeViewHolder) view.getTag();
        }
        // bind refreshes the title, start time and progress for every row, whichever branch below
        // then applies.
        holder.bind(this.programmes.get(position));

            // The selection just changed to this row, so the full selector animation starts and
            // lastSelectedPosition catches up. For example, setting selectedPosition to 4 while
            // last is 2 plays the animation on row 4 and sets last to 4.
            if (lastSelectedPosition != selectedPosition && selectedPosition == position) {
                // context.getDrawable and the animated drawable class need API 21.
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    backgroundA = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.full_selector);
                    holder.itemView.setBackground(backgroundA);
                    holder.itemView.setActivated(true);

                    backgroundA.start();
                } else {
                    background = this.context.getResources().getDrawable(R.drawable.full_selector_old);
                    holder.itemView.setBackground(background);
                    holder.itemView.setActivated(true);
                }

                // Selected rows get black title and start-time text; only the plain branch resets
                // both to white.
                holder.title.setTextColor(Color.BLACK);
                ((TextView) holder.itemView.findViewById(R.id.startView)).setTextColor(Color.BLACK);
                    lastSelectedPosition = selectedPosition;

            } else if (lastSelectedPosition == selectedPosition && selectedPosition== position){
                // The selection has already animated, so the static outselector is shown, with its
                // own pre-Lollipop variant.
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        backgroundA = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.outselector);
                        holder.itemView.setBackground(backgroundA);
                    } else {
                        background  = this.context.getResources().getDrawable(R.drawable.outselector_old);
                        holder.itemView.setBackground(background);
                    }
                    holder.itemView.setActivated(true);
                    holder.title.setTextColor(Color.BLACK);
                    ((TextView) holder.itemView.findViewById(R.id.startView)).setTextColor(Color.BLACK);

                } else if (focusedPosition == position) {
                    // This row is focused but not selected. The focus animation restarts from a
                    // freshly loaded drawable on each rebind, and text colours are not touched
                    // here.
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        backgroundA = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.selector_anim);
                        holder.itemView.setBackground(backgroundA);
                        backgroundA.start();
                    } else {
                        background = this.context.getResources().getDrawable(R.drawable.selector_anim_old);
                        holder.itemView.setBackground(background);
                    }
                } else if (previousFocusedPosition > -1 && previousFocusedPosition == position) {
                    // The row that lost focus plays the reverse animation; a value of -1 means
                    // there was no earlier focus.
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        backgroundA = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.selector_anim_reverse);
                        holder.itemView.setBackground(backgroundA);
                        backgroundA.start();
                    } else {
                        background  = this.context.getResources().getDrawable(R.drawable.selector_anim_reverse_old);
                        holder.itemView.setBackground(background);
                    }
                } else {
                    // Plain rows clear any background and text colour a recycled row carried over
                    // from the selected state.
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    holder.title.setTextColor(Color.WHITE);
                    ((TextView) holder.itemView.findViewById(R.id.startView)).setTextColor(Color.WHITE);
                }

        return view;
    }


}
