/*
 * Shows one TV series: its name, plot, poster and backdrop, plus a horizontal row of its seasons
 * fetched from the server's player_api.php. onCreate reads the server address and login from the
 * "ZebraUser" preferences and takes the Series from the launching intent. loadContent then fills
 * the texts and starts the asynchronous get_series_info request. The response handler collects the
 * season objects, replaces the backdrop with the first info.backdrop_path entry and passes the
 * seasons that have episodes to SeasonAdapter. Tapping a season opens SaisonDetailsActivity with a
 * shared-element poster transition.
 */
package zb.zebra.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SeasonAdapter;
import app.iptv.model.Season;
import app.iptv.model.Series;
import app.iptv.model.Stream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zb.zebra.iptvapplication.R;

public class TvshowDetailsActivity extends AppCompatActivity {

    ImageView posterView;

    SeasonAdapter seasonsAdapter;
    private TextView seriesTextView;

    /**
     * Holds the id, name, image and description copied from the intent's Series; the request URL
     * and the season click extras both read from it.
     */
    Stream seriesInfo;
    TextView titleTextView;
    TextView plotTextView;
    RecyclerView seasonsRecyclerView;

    String baseUrl;
    String username;
    String password;
    ConstraintLayout backgroundLayout;
    /**
     * Set to the first backdrop_path entry of the response; it stays null if a season is tapped
     * before such a response arrives.
     */
    String backdrop;
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    Moshi moshi = new Moshi.Builder().build();

    /**
     * Needs the three text views found in onCreate first, which is why loadContent runs after
     * those lookups.
     */
    private void bindTexts() {
        seriesTextView.setText(seriesInfo.getName());
        titleTextView.setText(seriesInfo.getName());
        plotTextView.setText(seriesInfo.getDescription());
    }

    private void showSeasons(List<Season> saisons) {

        System.out.println("saisons = " + saisons);
        seasonsAdapter.setItems(saisons);
    }


    private void loadSeriesInfo() {
        // The logged copy of the URL replaces the password with asterisks; the request below
        // carries the real value.
        System.out.println(baseUrl + "/player_api.php?username=" + username + "&password=***&action=get_series_info&series_id=" + seriesInfo.getId());

        httpClient.get(baseUrl + "/player_api.php?username=" + username + "&password=" + password + "&action=get_series_info&series_id=" + seriesInfo.getId(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Both failure paths inform the user only when no network is up, so a server error
                // while online leaves the screen without seasons.
                showOfflineMessage();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure with no body, such as no network, comes here.
                showOfflineMessage();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    // "seasons" may come either as an array or as an object keyed by season
                    List<JSONObject> seasonObjects = new ArrayList<>();
                    if (response != null) {
                        // An array such as [{...},{...}] is taken entry by entry in order.
                        // Otherwise seasons is read as an object, and each value is added in key
                        // iteration order.
                        if (response.get("seasons") instanceof JSONArray) {
                            for (int i = 0; i < response.getJSONArray("seasons").length(); i++) {
                                seasonObjects.add(response.getJSONArray("seasons").getJSONObject(i));
                            }
                        } else {
                            Iterator<String> keys = response.getJSONObject("seasons").keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                seasonObjects.add(response.getJSONObject("seasons").getJSONObject(key));
                            }
                        }
                        // Moshi needs the full generic type List<Season> to build a list adapter,
                        // since List.class alone loses the element type.
                        ParameterizedType seasonListType = Types.newParameterizedType(List.class, Season.class);
                        JsonAdapter<List<Season>> seasonListAdapter = moshi.adapter(seasonListType);
                        // Only the first backdrop_path entry is used. A missing "info" throws here,
                        // before the seasons are parsed; a missing or empty array skips the backdrop.
                        JSONArray backdrops = response.getJSONObject("info").optJSONArray("backdrop_path");
                        if (backdrops != null && backdrops.length() > 0) {
                            backdrop = backdrops.get(0).toString();

                            loadBackdrop(backdrops.get(0).toString());
                        }
                        try {
                            // ArrayList.toString joins the JSONObject strings as [{...}, {...}],
                            // which is valid JSON text for Moshi to read back as seasons.
                            List<Season> list = seasonListAdapter.fromJson(seasonObjects.toString());
                            List<Season> newList = new ArrayList<>();
                            // keep only the seasons that have episodes
                            for (int i = 0; i < list.size(); i++) {
                                // A season is kept when its number is a key of the episodes
                                // object. For example, seasons 1, 2 and 3 with episode keys 1 and
                                // 3 show two seasons. A missing episodes object throws
                                // JSONException, and no seasons are shown.
                                if (response.getJSONObject("episodes").has(list.get(i).getNumber())) {
                                    list.get(i).setSeriesName(seriesInfo.getName());
                                    newList.add(list.get(i));
                                }
                            }

                            showSeasons(newList);
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    }
                } catch (JSONException e) {

                }
            }

        });
    }


    /**
     * The texts are bound at once from the intent data; the seasons follow later, when the request
     * answers.
     */
    private void loadContent() {
        bindTexts();
        loadSeriesInfo();
    }

    private void loadBackdrop(String backdropUrl) {
        // The answer may come after the screen has been left; Glide refuses a destroyed activity.
        if (isDestroyed())
            return;
        // Looked up again here because the first call comes from onCreate, before backgroundLayout
        // is assigned there.
        backgroundLayout = findViewById(R.id.layoutbg);
        // Glide.with(this) ties the load to the activity's lifecycle. The custom target paints the
        // drawable as the layout background instead of into an ImageView.
        Glide.with(this).load(backdropUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                backgroundLayout.setBackground(resource);
            }
        });
    }

    private void loadCredentials() {

        SharedPreferences sharedPreferences = getSharedPreferences("ZebraUser", MODE_PRIVATE);
        username = sharedPreferences.getString("user", "");
        password = sharedPreferences.getString("pass", "");

    }

    private void loadBaseUrl() {
        SharedPreferences sharedPreferences = getSharedPreferences("ZebraUser", MODE_PRIVATE);
        baseUrl = sharedPreferences.getString("url", "");
    }


    public void showOfflineMessage() {
        // The toast appears only when there is no active connection; a failure while online passes
        // silently.
        if (!isNetworkAvailable()) {
            Toast.makeText(this,
                    "You are not connected to internet",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        boolean isNetworkAvailable = networkInfo != null &&
                networkInfo.isConnectedOrConnecting();

        return isNetworkAvailable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title removal and the
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tvshow_details);

        loadCredentials();
        loadBaseUrl();

        posterView = findViewById(R.id.imageView);
        // Shared-element transition timing exists only from API 21. Both the enter and return
        // transitions last 600 ms, and the return eases out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getSharedElementEnterTransition().setDuration(600);
            getWindow().getSharedElementReturnTransition().setDuration(600).setInterpolator(new DecelerateInterpolator());
        }


        seasonsAdapter = new SeasonAdapter(this, new SeasonAdapter.SeasonClickListener() {
            @Override
            public void onItemClick(Season item, View v) {
                Intent intent = new Intent(TvshowDetailsActivity.this, SaisonDetailsActivity.class);
                // The Season goes under its simple class name as the key, alongside the series id,
                // the name and the current backdrop, which may still be null.
                intent.putExtra(Season.class.getSimpleName(), item);
                intent.putExtra("tvshow_id", seriesInfo.getId());
                intent.putExtra("tvshow_name", seriesInfo.getName());
                intent.putExtra("backdrop", backdrop);


                // The tag of the tapped poster view is passed as text, or an empty string when no
                // tag is set.
                intent.putExtra("imgposter", ((ImageView) v.findViewById(R.id.imageView)).getTag()!=null ?((ImageView) v.findViewById(R.id.imageView)).getTag().toString():"");

                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(TvshowDetailsActivity.this, v.findViewById(R.id.imageView), "poster_transition");
                startActivity(intent, options.toBundle());
            }
        }, new SeasonAdapter.SeasonFocusListener() {
            @Override
            public void onItemFocus(Season item, View v, int position) {

            }
        });
        seasonsRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TvshowDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false);
        seasonsRecyclerView.setLayoutManager(layoutManager);
        seasonsRecyclerView.setAdapter(seasonsAdapter);

        // The launching intent must hold a Series under its simple class name; without it, series
        // is null and the next line throws.
        Series series = getIntent().getExtras().getParcelable(Series.class.getSimpleName());
        loadBackdrop(series.getBackdropPath());

        seriesInfo = new Stream(series.getId(), series.getName(), series.getImage(), series.getDescription(), null);

        String posterPath = seriesInfo.getImage();
        // The poster loads through the application context, so unlike the backdrop loads, this
        // request is not tied to the activity's lifecycle.
        Glide.with(getApplicationContext()).load(posterPath).into(posterView);

        titleTextView = findViewById(R.id.titletextview);
        seriesTextView = findViewById(R.id.seriestextview);
        plotTextView = findViewById(R.id.plotTextView);
        backgroundLayout = findViewById(R.id.layoutbg);
        loadContent();

    }


}
