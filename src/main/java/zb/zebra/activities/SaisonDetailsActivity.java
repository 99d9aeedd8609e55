/*
 * Shows one season's header from the intent extras, loads the poster and backdrop with Glide, and
 * lists that season's episodes in a horizontal RecyclerView. The server address and credentials
 * are read once from the "ZebraUser" preferences. Both the series-info request and the playback
 * URL are built from them. The adapter starts empty and is filled when the get_series_info answer
 * arrives. A click builds a stream URL from the episode's id and container extension and starts
 * the player. onResume asks the adapter to reload progress each time the screen comes back,
 * including right after the first onCreate.
 */
package zb.zebra.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EpisodeAdapter;
import app.iptv.model.Episode;
import app.iptv.model.Season;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zb.zebra.iptvapplication.R;

/**
 * Episodes of one season, opened from TvshowDetailsActivity. Backdrop, poster and titles come from
 * the extras; the episodes come from the series info, under this season's number. A click plays
 * the episode in PlayerActivity, which saves its progress under the episode id.
 */
public class SaisonDetailsActivity extends AppCompatActivity {

    /**
     * These three are set in onCreate before loadEpisodes or play can use them.
     */
    String baseUrl;
    String username;
    String password;
    Season season;
    EpisodeAdapter episodeAdapter;
    ConstraintLayout backgroundLayout;
    private AsyncHttpClient httpClient = new AsyncHttpClient();

    private void loadEpisodes(String seriesId) {
        // The answer arrives after onCreate returns, so the list stays empty until this handler
        // runs.
        httpClient.get(baseUrl + "/player_api.php?username=" + username + "&password=" + password + "&action=get_series_info&series_id=" + seriesId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<Episode> episodes = new ArrayList<>();
                try {
                    // Episodes are grouped under the season number as a key; for example, season
                    // "2" reads episodes["2"]. A missing key throws JSONException.
                    JSONArray items = response.getJSONObject("episodes").getJSONArray(season.getNumber());
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // optString accepts an episode without movie_image. A missing id, title,
                        // info or container_extension throws and stops the loop at that episode.
                        episodes.add(new Episode(item.getString("id"), item.getString("title"), item.getJSONObject("info").optString("movie_image"), item.getString("container_extension")));
                    }
                } catch (JSONException e) {
                    // On a parse error, the episodes read before the failing item are kept.
                    e.printStackTrace();
                }
                // Sits outside the try, so the adapter receives a list even when parsing failed
                // partway through, possibly an empty one.
                episodeAdapter.setEpisodes(episodes);
            }
        });
    }

    private void play(Episode episode) {
        Intent intent = new Intent(this, PlayerActivity.class);
        // For example, id "17" with extension "mkv" gives baseUrl/series/user/pass/17.mkv.
        intent.putExtra("url", baseUrl + "/series/" + username + "/" + password + "/" + episode.getId() + "." + episode.getContainerExtension());
        // PlayerActivity saves progress only when this extra is present.
        intent.putExtra("episode_id", episode.getId());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_saison_details);

        // Each value defaults to an empty string when the key was never stored.
        SharedPreferences sharedPreferences = getSharedPreferences("ZebraUser", MODE_PRIVATE);
        username = sharedPreferences.getString("user", "");
        password = sharedPreferences.getString("pass", "");
        baseUrl = sharedPreferences.getString("url", "");

        Bundle extras = getIntent().getExtras();
        // The key is the simple class name, "Season"; whatever opens this screen must use the same
        // key.
        season = extras.getParcelable(Season.class.getSimpleName());
        ((TextView) findViewById(R.id.seriestextview)).setText(extras.getString("tvshow_name"));
        ((TextView) findViewById(R.id.titletextview)).setText(season.getName());
        Glide.with(this).load(extras.getString("imgposter")).into((ImageView) findViewById(R.id.imageView));
        backgroundLayout = findViewById(R.id.layoutbg);
        // A custom target lets the loaded image become the layout's background instead of filling
        // an ImageView.
        Glide.with(this).load(extras.getString("backdrop")).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                backgroundLayout.setBackground(resource);
            }
        });

        episodeAdapter = new EpisodeAdapter(this, new EpisodeAdapter.EpisodeClickListener() {
            @Override
            public void onClick(Episode episode, View view) {
                play(episode);
            }
        }, new EpisodeAdapter.EpisodeFocusListener() {
            // Focus changes need no action on this screen.
            @Override
            public void onFocus(Episode episode, View view, int index) {
            }
        });
        RecyclerView episodesRecyclerView = findViewById(R.id.recyclerView);
        episodesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        episodesRecyclerView.setAdapter(episodeAdapter);

        // Runs last, after the adapter is attached, so the answer always has an adapter to fill.
        loadEpisodes(extras.getString("tvshow_id"));
    }

    /**
     * Back from the player: rebind the cards so the progress it saved shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, while the adapter may still be empty.
        episodeAdapter.reloadProgress();
    }
}
