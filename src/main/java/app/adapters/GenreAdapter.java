/*
 * Draws a list of genre rows and paints each one with a background that tracks selection and
 * focus. setSelectedPosition and moveFocus only record positions; a row changes its look when
 * getView next draws it. getView checks, in order, the selected row, the focused row, the
 * previously focused row and all others, so a selected row keeps its selected look even when
 * focused. On API 21 and up the backgrounds are animated vector drawables started as they are
 * applied; older devices get other drawables or plain colours.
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

import app.iptv.model.Genre;
import zb.zebra.iptvapplication.R;

public class GenreAdapter extends BaseAdapter
{
    private List<Genre> genres = new ArrayList<>();
    private Context context;
    int selectedPosition = -1;
    private int focusedPosition = -1;
    private int prevFocusedPosition = -1;
    /**
     * Starts at -2 so it can never equal a real selection or the -1 "none" value, which lets the
     * first draw of the selected row count as a new activation.
     */
    private int prevSelectedPosition = -2;
    public GenreAdapter(List<Genre> list, Context context,int position) {
        this.genres = list;
        this.context = context;
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The row that loses focus becomes the previous one. For example, focus 2 then 3 gives prev 2
     * and focused 3; moving to 2 again gives prev 3 and focused 2.
     */
    public void moveFocus(int position){
        this.prevFocusedPosition = focusedPosition;
        this.focusedPosition = position;
    }

    @Override
    public int getCount() {
        return genres.size();
    }

    @Override
    public Object getItem(int position) {
        return genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int sdk = Build.VERSION.SDK_INT;
        GenreViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the holder is stored as the tag so a recycled convertView
            // skips the lookups.
            view = inflater.inflate(R.layout.filmgenre_view, null);
            holder = new GenreViewHolder(view);
            holder.title = view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (GenreViewHolder) convertView.getTag();
            view = convertView;

        }

        holder.title.setText(genres.get(position).getName());
        // getView changes state here: drawing the selected row records it in prevSelectedPosition.
        // Example: after setSelectedPosition(4), the first draw of row 4 plays full_selector and
        // sets prev to 4; any later draw of row 4 takes the next branch and plays outselector.
        if(prevSelectedPosition != selectedPosition && selectedPosition==position){ // Another genre activated
            if(sdk >= Build.VERSION_CODES.LOLLIPOP) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) context.getDrawable(R.drawable.full_selector);
                holder.root.setBackground(drawable);
                holder.root.setActivated(true);
                holder.title.setTextColor(context.getResources().getColor(R.color.black));
                drawable.start();
            }else{
                holder.root.setBackgroundColor(Color.WHITE);
                holder.root.setActivated(true);
            }
            holder.title.setTextColor(Color.BLACK);
            TextView t = holder.root.findViewById(R.id.textView);
            t.setTextColor(Color.BLACK);
            prevSelectedPosition = selectedPosition;
        }
        else if(prevSelectedPosition == selectedPosition && selectedPosition==position){ // Out from genre activated
            if(sdk >= Build.VERSION_CODES.LOLLIPOP) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) context.getDrawable(R.drawable.outselector);
                holder.root.setBackground(drawable);
            }else{
                Drawable drawable = context.getResources().getDrawable(R.drawable.outselector_old);
                holder.root.setBackground(drawable);
                holder.root.setBackgroundColor(Color.WHITE);
            }
            holder.root.setActivated(true);
            holder.title.setTextColor(Color.BLACK);
            TextView t = holder.root.findViewById(R.id.textView);
            t.setTextColor(Color.BLACK);
        }

        else if(focusedPosition == position){ // Focussed
            // A focused row that is not selected is deactivated and drawn with white text over the
            // focus animation.
            holder.root.setActivated(false);
            holder.title.setTextColor(Color.WHITE);
            if(sdk >= Build.VERSION_CODES.LOLLIPOP) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) context.getDrawable(R.drawable.selector_anim);
                holder.root.setBackground(drawable);
                drawable.start();
            }else{
                Drawable drawable = context.getResources().getDrawable(R.drawable.selector_anim_old);
                holder.root.setBackground(drawable);
            }
        }else if(prevFocusedPosition>-1 && prevFocusedPosition == position) {
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) context.getDrawable(R.drawable.selector_anim_reverse);
                holder.root.setBackground(drawable);
                drawable.start();
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.selector_anim_reverse_old);
                holder.root.setBackground(drawable);
            }
            holder.title.setTextColor(Color.WHITE);

        }else{ // Normal
            holder.root.setBackgroundColor(Color.TRANSPARENT);
            holder.title.setTextColor(Color.WHITE);
        }



        return view;
    }
}
