/*
 * Holds a row's title, logo and favourite views so they are looked up only once per inflated view;
 * bind fills them from a Channel through Glide and setText.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.iptv.model.Channel;
import zb.zebra.iptvapplication.R;

public class ChannelViewHolder {
    View itemView;
    TextView titleView;
    ImageView  logoView, favoriteView;
    public ChannelViewHolder (View itemView) {

        titleView = itemView.findViewById(R.id.textView);
        logoView = itemView.findViewById(R.id.imageView);

        favoriteView = itemView.findViewById(R.id.isFav);
        this.itemView = itemView;
    }

    public void bind(Channel channel) {

        // With an empty image string no load is started, so the logo view keeps whatever it
        // already shows.
        if (!channel.getImage().isEmpty()) {
            Glide.with(itemView.getContext()).load(channel.getImage()).into(logoView);
        }
        // INVISIBLE keeps the heart's space, so the row layout does not shift.
        favoriteView.setVisibility(channel.isFav() ? View.VISIBLE :View.INVISIBLE);
        titleView.setText(channel.getName());
    }

}
