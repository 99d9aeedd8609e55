/*
 * Builds the pages of a ViewPager that shows one country per page, each with a flag image loaded
 * by Glide and the country's name, cycling through the keys of countryImages. getCount reports
 * 5000 times the number of countries, and instantiateItem maps each position back onto a key with
 * a modulo, so swiping seems to wrap around the list. Focusing a page scales it up and bolds its
 * name. Clicking it starts IptvActivity with the whole country list and the Country that
 * countriesByName holds under the page's name.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.iptv.model.Country;
import zb.zebra.activities.IptvActivity;
import zb.zebra.iptvapplication.R;

public class CountryPagerAdapter extends PagerAdapter{

    ArrayList<Country> countries;
    /**
     * The empty map here is replaced by the constructor argument, so page order follows the key
     * iteration order of whatever map the caller passes.
     */
    Map<String, String> countryImages = new LinkedHashMap<>();
    private Context context;
    Map<String, Country> countriesByName;
    public CountryPagerAdapter(Context context, ArrayList<Country> countries, Map<String,String> countryImages, Map<String,Country> countryMap){
        this.countries = countries;
        this.countryImages = countryImages;
        this.context = context;
        this.countriesByName = countryMap;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = LayoutInflater.from(context).inflate(R.layout.pager_country_item,null);
        if(position % countryImages.size() < new ArrayList<>(countryImages.keySet()).size()) {
            // The key for a page is picked by position modulo the map size: with 8 countries,
            // position 12345 gives 12345 % 8 = 1, the second key. A fresh key list is built for
            // each page.
            String country = new ArrayList<>(countryImages.keySet()).get(position % countryImages.size());
            if(countryImages.get(country) != null) {
                ImageView countryImage = item.findViewById(R.id.countryImage);
                TextView countryName = item.findViewById(R.id.countryName);
                countryName.setText(country);
                // Every "png" in the URL becomes "svg" before loading, so "flag.png" is fetched as
                // "flag.svg".
                Glide.with(context).load(countryImages.get(country).replace("png", "svg")).into(countryImage);
                countryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The item must be added here and returned, because isViewFromObject matches a page
                // to its view by identity.
                container.addView(item);

               item.setBackground(ContextCompat.getDrawable(context, R.color.transparent));

                // Returning false leaves the touch unconsumed, so the click and focus handling
                // below still receive it.
                item.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                ((TextView) item.findViewById(R.id.countryName)).setTypeface(null, Typeface.NORMAL);
                ((TextView) item.findViewById(R.id.countryName)).setTextSize(20);
                // The focused page is raised, scaled in and given a bold 21 sp name. Losing focus
                // reverses each of these back to the normal 20 sp style set above. setFillAfter
                // keeps the page at the animation's final scale after it ends.
                item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        System.out.println("hasFocus = "+hasFocus);
                        if (hasFocus) {
                            v.setElevation(3f);
                            Animation a = AnimationUtils.loadAnimation(
                                    v.getContext(),
                                    R.anim.scale_in_tv_normal);
                            v.startAnimation(a);
                            a.setFillAfter(true);

                            ((TextView) item.findViewById(R.id.countryName)).setTypeface(null, Typeface.BOLD);
                            ((TextView) item.findViewById(R.id.countryName)).setTextSize(21);


                        } else {
                            v.setElevation(0.0f);
                            Animation a = AnimationUtils.loadAnimation(
                                    v.getContext(),
                                    R.anim.scale_out_tv_normal);
                            v.startAnimation(a);
                            a.setFillAfter(true);

                            ((TextView) item.findViewById(R.id.countryName)).setTypeface(null, Typeface.NORMAL);
                            ((TextView) item.findViewById(R.id.countryName)).setTextSize(20);



                        }

                    }
                });

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent iptvIntent = new Intent(context, IptvActivity.class);
                        iptvIntent.putParcelableArrayListExtra("countries", countries);
                        // With FLAG_ACTIVITY_NO_HISTORY, the started activity is not kept on the
                        // back stack once the user leaves it.
                        iptvIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        System.out.println("(String)myViewHolder.countryName.getText()) = " + countriesByName);
                        // The page's displayed name is the lookup key, so a name missing from
                        // countriesByName yields null for this extra.
                        iptvIntent.putExtra("country", countriesByName.get(country));
                        context.startActivity(iptvIntent);


                    }
                });


            }
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned as the page object.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Multiplying gives far more pages than countries, so swiping keeps cycling through them: 8
     * countries give 40000 pages, and an empty map gives none.
     */
    @Override
    public int getCount() {
        return countryImages.size()*5000;
    }
}
