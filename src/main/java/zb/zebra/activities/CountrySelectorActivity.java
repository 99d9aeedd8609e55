/*
 * Shows the country categories either as a two-row horizontal grid or as a cover-flow carousel,
 * and lets the user switch between them. onCreate takes a country list from the intent and the
 * channel list from the application. loadCountries then indexes those countries by name, fetches a
 * bearer token, requests the live top-level categories that have a flag, and appends each one to
 * the same list and maps. Only after that second reply are setupGridView and setupCoverPager run,
 * so neither view is built if a request fails. The saved "menuMode" picks the starting view; four
 * consecutive up/menu key presses or four logo clicks toggle it and store the new value.
 */
package zb.zebra.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.adapters.CountryAdapter;
import app.adapters.CountryPagerAdapter;

import app.iptv.model.Channel;
import app.iptv.model.Country;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PageItemClickListener;
import me.crosswall.lib.coverflow.core.PagerContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zb.zebra.iptvapplication.R;

public class CountrySelectorActivity extends AppCompatActivity {
    private RecyclerView gridView;
    ImageView zebraLogo;
    GridLayoutManager gridManager;
    private Set<String> countryNames = new LinkedHashSet<String>();
    List<Channel> channelList;
    ViewPager coverPager;
    /**
     * Arrives through the intent and is appended to by loadCountries. The same list object is
     * handed to both adapters.
     */
    ArrayList<Country> countries;
    /**
     * Keyed by name, so a later country with an existing name replaces the earlier entry.
     */
    Map<String, Country> countriesByName = new HashMap<String, Country>();
    AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Filled only from the server reply. Insertion order follows the requested cat_order, and its
     * size sizes the grid decoration and the carousel start offset.
     */
    Map<String,String> flagsByName = new LinkedHashMap<String,String>();
    ConstraintLayout carouselLayout;
    /**
     * Counts consecutive toggle presses. It returns to zero after a toggle, and in the key handler
     * also on any other key-down.
     */
    int menuKeyPresses=0;
    /**
     * 0 means the grid is shown and 1 means the carousel is shown; the value is persisted under
     * "menuMode".
     */
    int menuMode=0;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private void setupGridView(){
        gridView = findViewById(R.id.my_recycler_view);
        // Two rows that scroll horizontally.
        gridManager = new GridLayoutManager(this,2,GridLayoutManager.HORIZONTAL,false);
        gridView.setLayoutManager(gridManager);
        gridView.setHasFixedSize(true);
        gridView.addItemDecoration(new GridSpacingItemDecoration(flagsByName.size(), 16, 8));
        gridView.setItemAnimator(new DefaultItemAnimator());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastCountryId = prefs.getLong("country_id",0);
        CountryAdapter countryAdapter = new CountryAdapter(flagsByName, countries, countriesByName, channelList);
        gridView.setAdapter(countryAdapter);
        gridView.requestFocus();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
            }
        };

        handler.postDelayed(runnable, 500);

    }
    /**
     * Reads gridView and prefs, so it must run after setupGridView and after onCreate has set
     * prefs.
     */
    private void setupCoverPager(){

        PagerContainer pagerContainer =  findViewById(R.id.pager_container);
        pagerContainer.setOverlapEnabled(true);
        carouselLayout = findViewById(R.id.carouselPager);
        coverPager = findViewById(R.id.overlap_pager);
        CountryPagerAdapter carouselAdapter = new CountryPagerAdapter(CountrySelectorActivity.this,countries,flagsByName, countriesByName);
        coverPager.setAdapter(carouselAdapter);
        coverPager.setClipChildren(false);
        // Keeps five pages on each side of the current one instantiated, so neighbouring cards
        // stay drawn while overlapping.
        coverPager.setOffscreenPageLimit(5);
        // With no stored value the default is 0, so the grid is shown first.
        if (prefs.getInt("menuMode", 0) == 0) {
            carouselLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.requestFocus();
            menuMode = 0;
        }
        else {
            carouselLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            carouselLayout.requestFocus();
            menuMode = 1;
        }
        pagerContainer.setPageItemClickListener(new PageItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Toast.makeText(CountrySelectorActivity.this,"position:"+position,Toast.LENGTH_SHORT).show();
            }
        });

        CoverFlow.Builder coverFlowBuilder = new CoverFlow.Builder();
        coverFlowBuilder.with(coverPager);
        coverFlowBuilder.scale(0);
        coverFlowBuilder.pagerMargin(0);
        coverFlowBuilder.spaceSize(0);
        coverFlowBuilder.build();

        // Posted so it runs after the pager has been laid out. It then raises the card at adapter
        // position 0.
        coverPager.post(new Runnable() {
            @Override
            public void run() {
               CardView currentItem = (CardView) coverPager.getAdapter().instantiateItem(coverPager, 0);
               ViewCompat.setElevation(currentItem,0.3f);
            }
        });
        // Starts at a large offset that is a multiple of the flag count. For example, 8 flags add
        // 8*2500 = 20000 to the current item.
        coverPager.setCurrentItem(coverPager.getCurrentItem()+flagsByName.size()*2500);
    }

    /**
     * Countries from the intent are indexed before the request, so the adapters can look up both
     * intent and server entries by name.
     */
    private void loadCountries(){
        for(Country c:countries){
            countriesByName.put(c.getName(), c);
        }
        String urlSource = "https://www.backend.example/auth/loginservice/login?username='API_USER'&password='API_PASSWORD'";
        String urlEncoded = Uri.encode(urlSource);
        httpClient.get(urlEncoded, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int responseStatus, Header[] headers, JSONObject response) {
                String token = "";
                try {
                    token = response.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Headers are added to the shared client, so they also go with the category
                // request below.
                httpClient.addHeader("Accept", "application/json");
                httpClient.addHeader("Authorization", "Bearer "+token);

                // Requests live categories with parent_id 0 and a non-null flag, sorted by
                // cat_order ascending.
                String urlSource = "https://backend.example/api/stream_categories?$filter=category_type eq 'live' and parent_id eq 0 and flag ne null&$orderby=cat_order asc";
                String urlEncoded = Uri.encode(urlSource);
                httpClient.get(urlEncoded, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int responseStatus, Header[] headers, JSONObject response) {

                        try {
                            JSONArray countryArray = response.getJSONArray("value");

                            Country country;
                            for(int i = 0; i < countryArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) countryArray.get(i);
                                country = new Country(jsonObject.getLong("id"), jsonObject.getString("category_name"), jsonObject.getString("flag").replace("http://","https://"));
                                countries.add(country);
                                flagsByName.put(country.getName(), country.getImage());
                                countriesByName.put(country.getName(), country);
                            }

                            // Both views are built only after the whole array has parsed. A
                            // JSONException on any element skips them, which leaves carouselLayout
                            // null.
                            setupGridView();
                            setupCoverPager();


                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers,
                                          String s, Throwable throwable) {

                    }
                });

            }

            @Override
            public void onFailure(final int i, final Header[] headers, final String response, final Throwable throwable) {

            }
        });

    }
    /**
     * Up and menu key-downs count toward a toggle; any other key-down resets the count.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Four presses in a row switch between the grid and the carousel menu, once both are built
            if (carouselLayout != null && ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU))) {
                menuKeyPresses++;
                if (menuKeyPresses == 4) {
                    if (menuMode == 0) {
                        carouselLayout.setVisibility(View.VISIBLE);
                        carouselLayout.requestFocus();
                        gridView.setVisibility(View.GONE);
                        menuKeyPresses = 0;
                        menuMode = 1;
                    } else {
                        carouselLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        gridView.requestFocus();
                        menuKeyPresses = 0;
                        menuMode = 0;
                    }
                    // apply stores the mode asynchronously, and the next setupCoverPager reads it
                    // back.
                    prefsEditor.putInt("menuMode", menuMode);
                    prefsEditor.apply();
                }
            } else {
                menuKeyPresses = 0;
            }
        }



        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_country_selector);
        Intent countryIntent = getIntent();
        // Must be set before setupCoverPager, which reads "menuMode" from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        zebraLogo =findViewById(R.id.zebra_logo);
        // Not focusable, so D-pad navigation skips it, but clicks still count toward the shared
        // toggle counter.
        zebraLogo.setFocusable(false);
        zebraLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the views are built are ignored and do not count.
                if (carouselLayout == null)
                    return;
                menuKeyPresses++;
                if (menuKeyPresses == 4) {
                    if (menuMode == 0) {
                        carouselLayout.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                        // Focus is requested 300 ms later rather than at once, after the
                        // visibility change.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                carouselLayout.requestFocus();
                            }
                        }, 300);
                        menuKeyPresses = 0;
                        menuMode = 1;
                    } else {
                        carouselLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gridView.requestFocus();
                            }
                        }, 300);
                        menuKeyPresses = 0;
                        menuMode = 0;
                    }
                    prefsEditor.putInt("menuMode", menuMode);
                    prefsEditor.apply();
                }
            }
        });

        countryNames.add("ARABIC");
        countryNames.add("FRANCE");
        countryNames.add("DEUTSCHLAND");
        countryNames.add("ESPAÑA");
        countryNames.add("ENGLAND");
        countryNames.add("ITALIA");
        countryNames.add("SWITZERLAND");
        countryNames.add("OTHER");

        // The intent must carry this extra, because loadCountries iterates and appends to the list
        // directly.
        countries = countryIntent.getParcelableArrayListExtra("countries");
        // Channel list held by the application object, passed unchanged to the grid adapter.
        channelList = ((ZebraApplication) this.getApplicationContext()).items;
        loadCountries();




    }
}
