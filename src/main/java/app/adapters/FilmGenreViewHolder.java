/*
 * Holds a list row's root view and its title view so the adapter can reuse them when rebinding.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import zb.zebra.iptvapplication.R;

public class FilmGenreViewHolder {
    View itemView;
    TextView title;
    public FilmGenreViewHolder(View view) {
        title = view.findViewById(R.id.textView);
        itemView = view;
    }
}
