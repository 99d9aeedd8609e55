// Stand-in for the unserved me.crosswall.lib:coverflow library: the listener PagerContainer calls.
package me.crosswall.lib.coverflow.core;

import android.view.View;

/** Told which page of a PagerContainer's ViewPager was tapped, and its adapter position. */
public interface PageItemClickListener {
    void onItemClick(View view, int position);
}
