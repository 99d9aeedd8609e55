/*
 * Holds a genre row's root view and its title text view, looked up once when built.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import zb.zebra.iptvapplication.R;

public class GenreViewHolder {
    TextView title;
    View root;

    public GenreViewHolder(View root) {
        this.title = root.findViewById(R.id.textView);
        this.root = root;
    }
}
