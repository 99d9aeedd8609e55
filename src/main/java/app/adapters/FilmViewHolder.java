/*
 * Shows one movie card in a six-column grid: a poster sized to a 2:3 shape, a title cut to 30
 * characters, and focus effects. Focusing a card raises it, makes it fully opaque, shows its
 * overlay and plays a scale animation whose pivot depends on where the card sits in the grid.
 * Losing focus undoes each of these. FilmAdapter's focus listener hears every change before the
 * animation, and clicks go to its click listener.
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

import app.iptv.model.Movie;
import zb.zebra.iptvapplication.R;

public class FilmViewHolder extends RecyclerView.ViewHolder {
    public ImageView poster;
    public TextView title;
    public LinearLayout overlay;

    public FilmViewHolder(final View itemView) {
        super(itemView);
        poster = itemView.findViewById(R.id.imageView);
        title = itemView.findViewById(R.id.filmTitle);
        overlay = itemView.findViewById(R.id.overlay);
    }

    public void bind(final Movie movie, final FilmAdapter.FilmClickListener clickListener, final FilmAdapter.FilmFocusListener focusListener){
          Glide.with(this.itemView.getContext()).load(movie.getImage()).into(poster);
        // Once the poster is measured, its height is set to 1.5 times its width, so a poster 200
        // pixels wide becomes 300 tall. The listener removes itself first so it runs only once per
        // bind, and returning true lets the frame draw.
        poster.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        poster.getViewTreeObserver().removeOnPreDrawListener(this);
                        poster.getLayoutParams().height = (int) (poster.getMeasuredWidth()*1.5);
                        poster.requestLayout();
                        return true;
                    }
                });
        // Unfocused cards are slightly dimmed at 0.9 alpha; focus raises it to 1.0.
        this.itemView.setAlpha(0.9f);
        // Names over 30 characters are cut to their first 30; shorter names stay whole.
        title.setText(movie.getName().substring(0, movie.getName().length()<=30 ? movie.getName().length() : 30));
        this.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The SDK level is read once per change and gates both animation starts.
                int sdk = Build.VERSION.SDK_INT;

                focusListener.onFocus(movie,view,getAdapterPosition());
                if (hasFocus) {
                    ViewCompat.setElevation(itemView,1.0f);

                    itemView.setAlpha(1.0f);
                    // Worked example: position 0 takes the left corner, 5 the right corner, 1 to 4
                    // the top edge, 12 the left edge (12 % 6 = 0), 17 the right edge (17 % 6 = 5)
                    // and 8 the normal scale.
                    Animation animation;
                    // Pick the scale pivot from the card's place in the six-column grid
                    if(getAdapterPosition() == 0)
                      animation = AnimationUtils.loadAnimation(
                            itemView.getContext(),
                            R.anim.scale_in_tv_left_corner);
                    else
                        if(getAdapterPosition() == 5)
                            animation = AnimationUtils.loadAnimation(
                                    itemView.getContext(),
                                    R.anim.scale_in_tv_right_corner);
                    else
                        if(getAdapterPosition() < 5)
                            animation = AnimationUtils.loadAnimation(
                                    itemView.getContext(),
                                    R.anim.scale_in_tv_top_edge);
                    else
                        if(getAdapterPosition() % 6 == 0)
                            animation = AnimationUtils.loadAnimation(
                                    itemView.getContext(),
                                    R.anim.scale_in_tv_left_edge);
                    else
                        if(getAdapterPosition() % 6 == 5)
                            animation = AnimationUtils.loadAnimation(
                                    itemView.getContext(),
                                    R.anim.scale_in_tv_right_edge);
                    else
                            animation = AnimationUtils.loadAnimation(
                                    itemView.getContext(),
                                    R.anim.scale_in_tv_normal);
                    // The animation only runs from API 21 up; setFillAfter keeps the scaled look
                    // after it ends.
                    if(sdk >= Build.VERSION_CODES.LOLLIPOP)
                        itemView.startAnimation(animation);
                    animation.setFillAfter(true);
                    itemView.setAlpha(1.0f);
                    overlay.setVisibility(View.VISIBLE);
                } else {
                    ViewCompat.setElevation(itemView,0.0f);
                    Animation animation;
                    // The scale-out chain has no top-row case, so positions 1 to 4 scale out with
                    // the normal animation, while 0 and 5 keep their corner pivots.
                    if(getAdapterPosition() == 0)
                        animation = AnimationUtils.loadAnimation(
                                itemView.getContext(),
                                R.anim.scale_out_tv_left_corner);
                    else
                    if(getAdapterPosition() == 5)
                        animation = AnimationUtils.loadAnimation(
                                itemView.getContext(),
                                R.anim.scale_out_tv_right_corner);
                    else
                    if(getAdapterPosition() % 6 == 0)
                        animation = AnimationUtils.loadAnimation(
                                itemView.getContext(),
                                R.anim.scale_out_tv_left_edge);
                    else
                    if(getAdapterPosition() % 6 == 5)
                        animation = AnimationUtils.loadAnimation(
                                itemView.getContext(),
                                R.anim.scale_out_tv_right_edge);
                    else
                        animation = AnimationUtils.loadAnimation(
                                itemView.getContext(),
                                R.anim.scale_out_tv_normal);

                    if(sdk >= Build.VERSION_CODES.LOLLIPOP)
                    itemView.startAnimation(animation);
                    animation.setFillAfter(true);
                    // Back to the dimmed 0.9 alpha set in bind, with the overlay hidden.
                    itemView.setAlpha(0.9f);
                    overlay.setVisibility(View.INVISIBLE);
                }

            }

        });

        // Clicks hand the bound movie and the card view to FilmAdapter's click listener.
        this.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onClick(movie, v);
            }
        });
    }
}
