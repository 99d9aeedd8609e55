/*
 * Binds one TV show card in a six-column grid. Glide loads the cropped poster, the poster height
 * is set from its measured width before the next draw, and the title is cut to 30 characters. On a
 * focus change the card first reports to the focus listener. Gaining focus then raises the card,
 * makes it fully opaque and scales it in with an animation whose pivot depends on its grid
 * position; losing focus reverses each step with a matching scale-out. Scale animations play only
 * on Lollipop and later, so older devices see only the opacity, elevation and overlay changes.
 */
package app.adapters;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

import app.iptv.model.Stream;
import zb.zebra.iptvapplication.R;

public class TvShowViewHolder extends RecyclerView.ViewHolder {

    public ImageView poster;
    public TextView title;
    public LinearLayout overlay;

    public TvShowViewHolder(View itemView) {
        super(itemView);
        poster = itemView.findViewById(R.id.imageView);
        title = itemView.findViewById(R.id.tvshowTitle);
        overlay = itemView.findViewById(R.id.overlay);


    }



    public void bind(final Stream current, final TvShowAdapter.TvShowClickListener clickListener, final TvShowAdapter.TvShowFocusListener focusListener) {

        Glide.with(itemView.getContext()).load( current.getImage()).centerCrop().into(poster);
        // Makes the poster a 2:3 portrait: a measured width of 200 gives a height of 300. The
        // listener removes itself, so this runs once per bind.
        poster.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                poster.getViewTreeObserver().removeOnPreDrawListener(this);
                poster.getLayoutParams().height = (int)(poster.getMeasuredWidth()*1.5);
                poster.requestLayout();
                return true;
            }
        });

        // Unfocused cards stay at 90% opacity.
        itemView.setAlpha(0.9f);

        // Keeps at most the first 30 characters: a 45-character name shows 30, and a 12-character
        // name is unchanged. A null name throws.
        title.setText(current.getName().substring(0, current.getName().length() > 30 ? 30 : current.getName().length()));
        // The listener is replaced on each bind, so a recycled card reports the stream it
        // currently shows.
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                final int sdkVersion = Build.VERSION.SDK_INT;

                // Reports both gain and loss of focus, passing getAdapterPosition().
                focusListener.onItemFocus(current, v, getAdapterPosition());

                if (hasFocus) {
                    ViewCompat.setElevation(itemView, 1f);


                    itemView.setAlpha(1f);
                    Animation scaleAnimIn ;
                    // The scale pivot depends on the card's place in the six-column grid
                    if (getAdapterPosition() == 0) {
                        scaleAnimIn = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_in_tv_left_corner);
                    } else if (getAdapterPosition() == 5) {
                        scaleAnimIn = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_in_tv_right_corner);
                    } else if (getAdapterPosition() < 5) {
                        // Reached only after the 0 and 5 checks, so it covers positions 1 to 4.
                        // Example: 6 maps to the left edge, 11 to the right edge, and 7 to normal.
                        scaleAnimIn = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_in_tv_top_edge);
                    } else if (getAdapterPosition() % 6 == 0) {
                        scaleAnimIn = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_in_tv_left_edge);
                    } else if (getAdapterPosition() % 6 == 5) {
                        scaleAnimIn = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_in_tv_right_edge);
                    } else {
                        scaleAnimIn = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_in_tv_normal);
                    }

                    // Below Lollipop the animation is loaded but never started.
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {

                        itemView.startAnimation(scaleAnimIn);
                    }
                    // Fill-after is set after startAnimation but before the first animated frame,
                    // so the card holds its final scale when the animation ends.
                    scaleAnimIn.setFillAfter(true);


                    itemView.setAlpha(1f);
                    // The overlay is visible only while the card has focus.
                    overlay.setVisibility(View.VISIBLE);
                } else {
                    ViewCompat.setElevation(itemView, 0f);
                    // A holder that is being removed reports position -1
                    // (RecyclerView.NO_POSITION). In Java, -1 % 6 is -1, so it falls to the normal
                    // scale-out, while on focus gain -1 < 5 picks the top edge.
                    Animation scaleAnimOut;
                    // Scale-out has no top-edge case, so positions 1 to 4 use the normal
                    // scale-out.
                    if (getAdapterPosition() == 0) {
                        scaleAnimOut = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_out_tv_left_corner);
                    } else if (getAdapterPosition() == 5) {
                        scaleAnimOut = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_out_tv_right_corner);
                    } else if (getAdapterPosition() % 6 == 0) {
                        scaleAnimOut = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_out_tv_left_edge);
                    } else if (getAdapterPosition() % 6 == 5) {
                        scaleAnimOut = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_out_tv_right_edge);
                    } else {
                        scaleAnimOut = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_out_tv_normal);
                    }
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {

                        itemView.startAnimation(scaleAnimOut);
                    }

                    // Keeps the end state, so the card rests at its regular size after scaling
                    // out.
                    scaleAnimOut.setFillAfter(true);
                    // Returns to 90%, matching the opacity set at bind.
                    itemView.setAlpha(0.9f);

                    overlay.setVisibility(View.INVISIBLE);

                }

            }
        });

        // Clicks hand the bound stream and the clicked view to the adapter's listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(current, v);
            }
        });


    }






}
