/*
 * Lists countries in a RecyclerView, each row showing a name and an image loaded by Glide from
 * countryImages. A row's position indexes the keys of countryImages in the map's iteration order.
 * The context is taken from the parent in onCreateViewHolder and is used later by the bind and
 * click code. Focus changes fade the row background and swap the text colour. A click starts
 * IptvActivity, passing the full country list and the Country looked up by the row's name in
 * countryByName.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.iptv.model.Channel;
import app.iptv.model.Country;
import zb.zebra.activities.IptvActivity;
import zb.zebra.iptvapplication.R;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    private Map<String, String> countryImages;
    private Map<String, Country> countryByName;
    private ArrayList<Country> countries;
    private Context context;
    /**
     * The constructor only stores references; context stays null until the first
     * onCreateViewHolder.
     */
    public CountryAdapter(Map<String,String> countryImages, ArrayList<Country> countries, Map<String, Country> countryByName, List<Channel> channels) {
        this.countryImages = countryImages;
        this.countries = countries;
        this.countryByName = countryByName;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.country_item, null);
        context = parent.getContext();
        CountryViewHolder myViewHolder= new CountryViewHolder(view);

        // Returning false leaves the touch unconsumed, so the view's own click and focus handling
        // still runs.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // On gaining focus, the background fades out over 300 ms and the name turns white. On
        // losing focus, it fades back in and the name turns black. setFillAfter keeps each end
        // state.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                System.out.println("hasFocus = " + hasFocus);
                if (hasFocus) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(300);
                    alphaAnimation.setFillAfter(true);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.countrybg).setAlpha(0);


                    view.findViewById(R.id.countrybg).startAnimation(alphaAnimation);
                    ((TextView)view.findViewById(R.id.countryName)).setTextColor(context.getResources().getColor(R.color.white));
                } else {

                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(300);
                    alphaAnimation.setFillAfter(true);
                    view.setBackgroundColor(Color.TRANSPARENT);

                    view.findViewById(R.id.countrybg).startAnimation(alphaAnimation);
                    view.findViewById(R.id.countrybg).setAlpha(1);
                    ((TextView)view.findViewById(R.id.countryName)).setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        });

        // myViewHolder is captured here, so a click reads whatever country is bound to the holder
        // at click time, not at creation.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, IptvActivity.class);

                intent.putParcelableArrayListExtra("countries", countries);
                // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back stack once
                // the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                System.out.println("(String)myViewHolder.countryName.getText()) = " + String.valueOf(countryByName));
                // The Country is looked up by the name set in onBindViewHolder; a name missing
                // from countryByName puts null in the extra.
                intent.putExtra("country", countryByName.get(myViewHolder.country));
                context.startActivity(intent);
            }
        });

        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        // The row count is the number of image entries, so only countries with an image entry are
        // listed.
        return countryImages.size();
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        TextView name = holder.nameView;
        ImageView image = holder.imageView;
        // The keys are copied on every bind and indexed by position, so rows follow the map's
        // iteration order.
        List<String> keys  = new ArrayList<>(countryImages.keySet());
        holder.country = keys.get(position);
        name.setText(holder.country);
        // Every "png" in the stored URL becomes "svg"; for example, ".../fr.png" loads
        // ".../fr.svg".
        Glide.with(context).load(countryImages.get(holder.country).replace("png", "svg")).into(image);

    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView imageView;
        String country;

        public CountryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.countryName);
            imageView = itemView.findViewById(R.id.countryImage);
            // Whatever tag the view holds here is replaced by onBindViewHolder before any click
            // can read it.
            country = (String) itemView.getTag();
        }
    }
}
