/*
 * Binds one season card. It loads the cover with Glide, sizes the poster, overlay and group from
 * the poster's measured height just before the next draw, and ties focus and click handling to the
 * bound season. Gaining focus brightens and raises the card, shows the overlay and plays a short
 * pulse, and losing focus undoes these. Every focus change is also reported to the focus listener.
 */
package app.adapters;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import com.bumptech.glide.Glide;

import app.iptv.model.Season;
import zb.zebra.iptvapplication.R;

public class SeasonViewHolder extends RecyclerView.ViewHolder {

    public ImageView poster;
    public TextView title;
    public RelativeLayout overlay;
    public RelativeLayout seasonGroup;

    public SeasonViewHolder(View itemView) {
        super(itemView);
        poster = itemView.findViewById(R.id.imageView);
        title = itemView.findViewById(R.id.saisonTitle);
        overlay = itemView.findViewById(R.id.overlay);
        seasonGroup = itemView.findViewById(R.id.saisonGroup);
    }

    public void bind(final Season current, final SeasonAdapter.SeasonClickListener clickListener, final SeasonAdapter.SeasonFocusListener focusListener) {
        // The placeholder is set first so a recycled card does not keep showing the previous
        // season's cover while the new one loads.
        poster.setImageResource(R.drawable.empty);
        poster.setTag(current.getCover());
        Glide.with(itemView.getContext()).load( current.getCover()).into(poster);

        title.setText(current.getNumber());

        // Runs once, just before the next draw, when sizes are measured. A poster height of 300
        // gives a poster, overlay and group width of 200 and an overlay height of 330.
        poster.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                poster.getViewTreeObserver().removeOnPreDrawListener(this);
                overlay.getLayoutParams().width = (int)(poster.getMeasuredHeight()/1.5);
                overlay.getLayoutParams().height = (int)(poster.getMeasuredHeight()*1.1);
                seasonGroup.getLayoutParams().width = (int)(poster.getMeasuredHeight()/1.5);
                poster.getLayoutParams().width = (int)(poster.getMeasuredHeight()/1.5);
                poster.requestLayout();
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

        // Unfocused cards sit at 70% opacity, and focus raises this to full.
        itemView.setAlpha(0.7f);
        // The listeners are replaced on every bind, so callbacks from a recycled holder carry the
        // season it currently shows.
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                focusListener.onItemFocus(current, v, getAdapterPosition());

                if (hasFocus) {
                    ViewCompat.setElevation(itemView, 1f);
                    itemView.setAlpha(1f);
                    overlay.setVisibility(View.VISIBLE);

                    // Pulse animation on the focused card
                    YoYo.AnimationComposer yoyo = YoYo.with(Techniques.Pulse);
                    yoyo.duration(600L);
                    yoyo.playOn(v);
                } else {
                    ViewCompat.setElevation(itemView, 0f);
                    itemView.setAlpha(0.7f);
                    overlay.setVisibility(View.INVISIBLE);

                }

            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(current, v);
            }
        });


    }







}
