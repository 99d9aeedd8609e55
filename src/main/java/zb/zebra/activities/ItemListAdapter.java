/*
 * ListView adapter that shows one row per Genre2: each call inflates item_view and puts the
 * genre's name in its text view, and the row id is simply the position.
 */
package zb.zebra.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.iptv.model.Genre2;

import java.util.ArrayList;
import java.util.List;

import zb.zebra.iptvapplication.R;

public class ItemListAdapter extends BaseAdapter {

    private List<Genre2> items = new ArrayList<>();
    private Context context;

    public ItemListAdapter(List<Genre2> listItems, Context context) {
        // Keeps the caller's list reference, so later changes to that list show once the adapter
        // is notified. A null list makes getCount throw.
        items = listItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_view, null);
        TextView txtName = v.findViewById(R.id.textView);
        txtName.setText(items.get(i).getName());
        return v;
    }
}
