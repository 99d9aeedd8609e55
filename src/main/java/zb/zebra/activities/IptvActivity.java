/*
 * Three-column live TV screen. onCreate wires up the lists and calls loadGenres, which fetches a
 * token and then the categories matched by categoriesFilter; the first genre gets focus and its
 * channels load from the player API, which resets the programme column from epgMap. This class
 * handles the D-pad keys itself rather than leaving them to the lists: up and down move the
 * selection with wrap-around and mark the focused row, OK on a genre loads that genre, and OK on a
 * channel plays it. Subclasses choose the categories by overriding categoriesFilter.
 */
package zb.zebra.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.adapters.ChannelAdapter;
import app.adapters.GenreAdapter;
import app.adapters.ProgrammeAdapter;
import app.iptv.model.Channel;
import app.iptv.model.Country;
import app.iptv.model.Genre;
import app.iptv.model.Programme;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zb.zebra.iptvapplication.R;

/**
 * Live TV of one country: its genres, the channels of the chosen genre with their current
 * programme, and the programmes of the focused channel. OK or a click on a channel plays it.
 */
public class IptvActivity extends AppCompatActivity {
    /**
     * Account and server base URL from the ZebraUser preferences, used in every player_api and
     * stream URL; each is an empty string if nothing was saved.
     */
    String username;
    String password;
    String serverUrl;
    Country country;
    /**
     * One client serves every request, so the headers added in loadGenres also go with the later
     * channel requests.
     */
    AsyncHttpClient httpClient = new AsyncHttpClient();
    List<Genre> genres = new ArrayList<>();
    List<Channel> channels = new ArrayList<>();
    /** Filled by ChannelAdapter from get_short_epg, keyed by stream id. */
    Map<Long, List<Programme>> epgMap = new HashMap<>();
    ListView genresList, channelsList, programmesList;
    GenreAdapter genreAdapter;
    ChannelAdapter channelAdapter;
    ProgrammeAdapter programmeAdapter;

    /** The stream_categories filter of the genres shown: the live categories under the country. */
    protected String categoriesFilter() {
        // Depends on country, which onCreate reads from the extra before loadGenres calls this;
        // AdultActivity overrides it with a filter that ignores the country.
        return "category_type eq 'live' and parent_id eq " + country.getId();
    }

    private void loadCredentials() {
        SharedPreferences prefs = getSharedPreferences("ZebraUser", MODE_PRIVATE);
        username = prefs.getString("user", "");
        password = prefs.getString("pass", "");
        serverUrl = prefs.getString("url", "");
    }

    public void loadGenres() {
        // Works in two steps: a login whose value field becomes the bearer token, then the
        // category query that uses it.
        httpClient.get(Uri.encode("https://www.backend.example/auth/loginservice/login?username='API_USER'&password='API_PASSWORD'"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String token = "";
                try {
                    token = response.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                httpClient.addHeader("Accept", "application/json");
                httpClient.addHeader("Authorization", "Bearer " + token);
                // OData-style query: the filter chooses the categories, and ascending cat_order
                // fixes their order in the list.
                String urlSource = "https://backend.example/api/stream_categories?$filter=" + categoriesFilter() + "&$orderby=cat_order asc";
                httpClient.get(Uri.encode(urlSource), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        genres = new ArrayList<>();
                        // A parse error stops the loop, and the rows read so far are kept.
                        try {
                            JSONArray rows = response.getJSONArray("value");
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                genres.add(new Genre(row.getLong("id"), row.getString("category_name")));
                            }
                        } catch (JSONException ignored) {
                        }
                        genreAdapter = new GenreAdapter(genres, IptvActivity.this, 0);
                        genresList.setAdapter(genreAdapter);
                        // If there is at least one genre, the list takes focus and row 0 is
                        // selected and marked before its channels load. If there are none, the
                        // channel column stays as it was.
                        if (genres.size() > 0) {
                            genresList.requestFocus();
                            genresList.setSelection(0);
                            markFocus(genresList, 0);
                            loadChannels(genres.get(0));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    public void loadChannels(Genre genre) {
        // The answer is a JSON array of this category's streams; optString gives an empty string
        // when stream_icon is missing.
        httpClient.get(serverUrl + "/player_api.php?username=" + username + "&password=" + password + "&action=get_live_streams&category_id=" + genre.getId(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        channels = new ArrayList<>();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject row = response.getJSONObject(i);
                                channels.add(new Channel(row.getLong("stream_id"), row.getString("name"), row.optString("stream_icon"), false));
                            }
                        } catch (JSONException ignored) {
                        }
                        // The adapter shares epgMap, so showProgrammes sees the programmes it
                        // stores there.
                        channelAdapter = new ChannelAdapter(channels, IptvActivity.this, epgMap, -1);
                        channelsList.setAdapter(channelAdapter);
                        // Shows the first channel's programmes at once; the list is empty unless
                        // epgMap already has that stream id.
                        showProgrammes(0);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
    }

    /** Lists the EPG of the channel at this position; empty until ChannelAdapter has fetched it. */
    void showProgrammes(int position) {
        // A position outside the list, including 0 when there are no channels, and a stream id
        // with no entry both give an empty programme list.
        List<Programme> programmes = position >= 0 && position < channels.size() ? epgMap.get(channels.get(position).getId()) : null;
        programmeAdapter = new ProgrammeAdapter(programmes == null ? new ArrayList<Programme>() : programmes, this);
        programmesList.setAdapter(programmeAdapter);
    }

    void selectGenre(int position) {
        // The genre is marked as chosen and focused, and redrawn, before the load, so the
        // highlight moves at once while the channels arrive later.
        genreAdapter.setSelectedPosition(position);
        genreAdapter.moveFocus(position);
        genreAdapter.notifyDataSetChanged();
        loadChannels(genres.get(position));
    }

    void playChannel(int position) {
        channelAdapter.setSelectedPosition(position);
        channelAdapter.notifyDataSetChanged();
        showProgrammes(position);
        Intent intent = new Intent(this, PlayerActivity.class);
        // The live URL has the form serverUrl/live/user/pass/streamId.m3u8 and goes to
        // PlayerActivity as the url extra.
        intent.putExtra("url", serverUrl + "/live/" + username + "/" + password + "/" + channels.get(position).getId() + ".m3u8");
        startActivity(intent);
    }

    /** Moves the list's selection by one row, wrapping at both ends, and returns the new row. */
    private int step(ListView list, int delta) {
        int count = list.getAdapter().getCount();
        int current = list.getSelectedItemPosition();
        // Adding count keeps the sum from going negative, since Java's % keeps the sign of its
        // left side. With 5 rows, up from 0 gives (0-1+5)%5=4 and down from 4 gives 0; with no
        // selection it starts at 0.
        int next = current < 0 ? 0 : (current + delta + count) % count;
        // The new row's top is placed half the list's height down, which keeps it near the middle.
        list.setSelectionFromTop(next, list.getHeight() / 2);
        return next;
    }

    /** Marks the row that has the D-pad focus in the list's adapter; -1 clears the mark. */
    void markFocus(ListView list, int position) {
        // genreAdapter exists from onCreate on, but the channel and programme adapters appear only
        // after their first load, hence the null checks.
        if (list == genresList) {
            genreAdapter.moveFocus(position);
            genreAdapter.notifyDataSetChanged();
        } else if (list == channelsList && channelAdapter != null) {
            channelAdapter.setFocusedPosition(position);
            channelAdapter.notifyDataSetChanged();
            // Moving onto a channel also refreshes the programme column; clearing the mark with -1
            // leaves that column alone.
            if (position >= 0) {
                showProgrammes(position);
            }
        } else if (list == programmesList && programmeAdapter != null) {
            programmeAdapter.updateFocus(position);
            programmeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key presses made while one of the three lists has focus are handled here. Key
        // releases, focus elsewhere, a missing adapter or an empty list fall through to the
        // default handling.
        ListView focused = genresList.hasFocus() ? genresList : channelsList.hasFocus() ? channelsList
                : programmesList.hasFocus() ? programmesList : null;
        if (event.getAction() != KeyEvent.ACTION_DOWN || focused == null
                || focused.getAdapter() == null || focused.getAdapter().getCount() == 0) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Returning true consumes the key, so the ListView never moves by itself and the
                // wrap-around and focus mark stay in this code's hands.
                markFocus(focused, step(focused, event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1));
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                int position = focused.getSelectedItemPosition();
                // OK on the programme column, or with no row selected, is passed on.
                if (position >= 0 && focused == genresList) {
                    selectGenre(position);
                    return true;
                } else if (position >= 0 && focused == channelsList) {
                    playChannel(position);
                    return true;
                }
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_iptv);
        loadCredentials();
        country = getIntent().getParcelableExtra("country");

        genresList = findViewById(R.id.genresList);
        channelsList = findViewById(R.id.channelsList);
        programmesList = findViewById(R.id.programmesList);
        // Starts with an empty adapter so that focus changes can use genreAdapter before the
        // genres arrive.
        genreAdapter = new GenreAdapter(genres, this, 0);
        genresList.setAdapter(genreAdapter);
        genresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGenre(position);
            }
        });
        channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playChannel(position);
            }
        });
        // A list that gains focus marks its current row (the shown genre for the genre list), and
        // a list that loses it clears its mark.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ListView list = (ListView) v;
                // The genre list takes focus at the chosen genre, not at its last selection. The
                // other lists take it at their selected row, or at 0 when none is selected.
                int row = list == genresList ? genreAdapter.getSelectedPosition() : Math.max(list.getSelectedItemPosition(), 0);
                markFocus(list, hasFocus && list.getCount() > 0 ? row : -1);
            }
        };
        genresList.setOnFocusChangeListener(focusListener);
        channelsList.setOnFocusChangeListener(focusListener);
        programmesList.setOnFocusChangeListener(focusListener);
        // Starts the chain: genres first, then the first genre's channels.
        loadGenres();
    }
}
