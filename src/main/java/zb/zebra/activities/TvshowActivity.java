/*
 * Shows a remote-control friendly series browser. Series categories come from the configured
 * server and fill a left-hand list. For the chosen category, the code gets a bearer token from a
 * login service, fetches every series, and keeps the ones whose category matches, showing them in
 * a six-column poster grid. The search field runs the same login-then-fetch chain with the typed
 * text and shows every result, or an empty-state view on failure. dispatchKeyEvent moves focus and
 * highlight between the search field, the category list and the posters, and picking a poster
 * opens TvshowDetailsActivity with a Series extra and a shared-element transition.
 */
package zb.zebra.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.adapters.FilmGenreAdapter;
import app.adapters.TvShowAdapter;
import app.iptv.model.KeyValue;
import app.iptv.model.Series;
import app.iptv.model.Stream;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zb.zebra.iptvapplication.R;

/**
 * State is shared across asynchronous callbacks: seriesList is replaced by each successful fetch
 * and read later by the poster click listener, so a click always uses the list from the latest
 * response. The season/episode pattern captures two numbers: "S01E05" gives groups "01" and "05",
 * and "Season2 Episode10" gives "2" and "10", but a space between "Season" and its digits does not
 * match.
 */
public class TvshowActivity extends AppCompatActivity {
    /**
     * Regex to retrieve season and episode numbers.
     */
    private static final Pattern SEASON_AND_EPISODE_PATTERN =
            Pattern.compile("S[a-zA-Z]*(\\d{1,2})\\s*E[a-zA-Z]*(\\d{1,2})");
    /**
     * Read from shared preferences in onCreate and put unencoded into the categories URL and into
     * the stream URL built for the custom posters.
     */
    String username;
    String password;
    ImageButton posterButton1;
    ImageButton posterButton2;
    /**
     * Holds posterButton1 and posterButton2; shown in place of tvshowsGrid only when category
     * "118" is loaded.
     */
    ConstraintLayout customGrid;

    /**
     * Base address that "/player_api.php" and "/series/..." are appended to, so it is expected
     * without a trailing slash.
     */
    String serverUrl;


    private RecyclerView tvshowsGrid;

    /**
     * Its whole item list is swapped through setItems on every category load, search result or
     * failure.
     */
    private TvShowAdapter posterAdapter;

    private ListView categoriesList;

    /**
     * Driven through two separate indices: setSelectedPosition marks the category whose series are
     * loaded, while updateFocus marks the row the D-pad highlight is on.
     */
    FilmGenreAdapter categoryAdapter;
    /**
     * One client serves every request; headers added to it after a login apply to the requests
     * made through it afterwards.
     */
    AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Starts empty so onCreate can build the category adapter before the network answers.
     */
    List<KeyValue> categories = new ArrayList<>();
    /**
     * Stays null until the first successful series response; the search focus listener treats null
     * and empty alike.
     */
    List<Stream> seriesList;
    /**
     * Never reassigned in this class, so both category adapters are built with -1.
     */
    private int selectedCategoryIndex = -1;
    /**
     * Last poster position reported by the grid's focus listener; DPAD_LEFT uses it to tell
     * whether the focused poster is in the first column.
     */
    private int selectedPosition;

    EditText searchInput;
    TextView emptySearchView;


    /**
     * Missing keys fall back to an empty string, so a request is still sent with empty
     * credentials.
     */
    private void loadCredentials() {
        SharedPreferences prefs = getSharedPreferences("ZebraUser", MODE_PRIVATE);
        username = prefs.getString("user", "");
        password = prefs.getString("pass", "");
    }

    /**
     * Same preferences file as the credentials; an empty default leaves request paths relative to
     * nothing.
     */
    private void loadServerUrl() {
        SharedPreferences prefs = getSharedPreferences("ZebraUser", MODE_PRIVATE);
        serverUrl = prefs.getString("url", "");
    }

    /**
     * Fetches the category array, turns each object's category_id and category_name into a
     * KeyValue, binds a new adapter, then loads the first category. Failures are ignored, so the
     * list stays empty and no series load starts.
     */
    public void loadCategories() {
        httpClient.get(serverUrl + "/player_api.php?username=" + username + "&password=" + password + "&action=get_series_categories",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        // A fresh list is built for each response, and a new adapter is created
                        // for it below instead of reusing the one from onCreate.
                        categories = new ArrayList<>();
                        try {
                            // A JSONException ends the loop but keeps the categories parsed before
                            // it, so a bad fifth entry leaves four categories.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject temp = (JSONObject) response.get(i);
                                categories.add(new KeyValue(temp.getString("category_id"), temp.getString("category_name")));
                            }
                        } catch (JSONException ignored) {
                        }
                        categoryAdapter = new FilmGenreAdapter(categories, TvshowActivity.this, selectedCategoryIndex);
                        categoriesList.setAdapter(categoryAdapter);
                        // Clears any empty-search message left from an earlier search.
                        emptySearchView.setVisibility(View.INVISIBLE);

                        // Guards get(0): with no categories, nothing is loaded or highlighted.
                        if (!categories.isEmpty()) {
                            // first=true and clicked=false send loadSeries down its immediate
                            // path, which moves focus to the category list.
                            loadSeries(categories.get(0).getKey(), true, false);
                            categoryAdapter.setSelectedPosition(0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
    }

    /**
     * Hides both poster views, logs in for a token, fetches all series and keeps those whose
     * category_id equals categoryId. Only first=false with clicked=true takes the 500 ms delayed
     * reveal; loadCategories passes (true, false) and so uses the immediate path that also focuses
     * the category list. Login or fetch failures leave both views hidden.
     */
    public void loadSeries(String categoryId, Boolean first, Boolean clicked) {
        // Both views stay hidden until the response decides which one to show, so stale posters
        // are not seen while loading.
        tvshowsGrid.setVisibility(View.INVISIBLE);
        customGrid.setVisibility(View.INVISIBLE);
        {
            // The login response is a JSON object whose "value" field holds the token.
            httpClient.get(Uri.encode("https://www.series-api.example/auth/loginservice/login?username='YOUR_USERNAME'&password='YOUR_PASSWORD'"), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // If "value" is missing, the token stays empty and the fetch below still runs
                    // with a bare "Bearer " header.
                    String token = "";
                    try {

                        token = response.getString("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    httpClient.addHeader("Accept", "application/json");
                    httpClient.addHeader("Authorization", "Bearer " + token);

                    {
                        // An empty search string is sent so every series is returned; filtering by
                        // category happens locally below.
                        httpClient.get("https://www.series-api.example/api/getseriesservice/getseries?searchstr=''",
                                new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                        seriesList = new ArrayList<>();
                                        try {
                                            for (int i = 0; i < response.length(); i++) {
                                                JSONObject temp = (JSONObject) response.get(i);
                                                // String comparison: categoryId "5" keeps only
                                                // entries whose category_id is exactly "5".
                                                if (categoryId.equals(temp.getString("category_id"))) {
                                                    // The fifth Stream argument is null for every series
                                                    // built here.
                                                    seriesList.add(new Stream(temp.getString("series_id"), temp.getString("name"), temp.getString("cover"), temp.getString("plot"), null));
                                                }
                                            }

                                        } catch (JSONException ignored) {
                                        }
                                        // Items are set while both views are still hidden; the
                                        // branch below chooses which view to reveal.
                                        posterAdapter.setItems(seriesList);

                                        if (!first && clicked) {
                                            // The Handler is created inside the response callback,
                                            // and the reveal runs 500 ms later on that thread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Category "118" uses the two-button layout: the
                                                    // first two series covers fill posterButton1 and
                                                    // posterButton2, and any further series are not
                                                    // shown.
                                                    if (categoryId.equals("118")) {
                                                        tvshowsGrid.setVisibility(View.INVISIBLE);
                                                        customGrid.setVisibility(View.VISIBLE);
                                                        if (seriesList != null && seriesList.size() > 0) {
                                                            // Glide loads the cover asynchronously and sets the
                                                            // drawable on the button once it is ready.
                                                            Glide.with(getApplicationContext())
                                                                    .load(seriesList.get(0).getImage())
                                                                    .into(new SimpleTarget<Drawable>() {
                                                                        @Override
                                                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                                            posterButton1.setImageDrawable(resource);
                                                                        }
                                                                    });
                                                        }

                                                        if (seriesList != null && seriesList.size() > 1) {
                                                            Glide.with(getApplicationContext())
                                                                    .load(seriesList.get(1).getImage())
                                                                    .into(new SimpleTarget<Drawable>() {
                                                                        @Override
                                                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                                            posterButton2.setImageDrawable(resource);
                                                                        }
                                                                    });
                                                        }
                                                    } else {
                                                        customGrid.setVisibility(View.INVISIBLE);
                                                        tvshowsGrid.setVisibility(View.VISIBLE);
                                                    }

                                                    // Resets the grid to its first row so a new category
                                                    // does not open at the previous scroll offset.
                                                    tvshowsGrid.scrollToPosition(0);
                                                }
                                            }, 500);


                                        } else {
                                            // Focuses the category list and marks its first
                                            // visible row as selected and activated, matching
                                            // setSelectedPosition(0) in loadCategories.
                                            categoriesList.requestFocus();
                                            categoriesList.getChildAt(0).setSelected(true);
                                            categoriesList.getChildAt(0).setActivated(true);
                                            if (categoryId.equals("118")) {
                                                tvshowsGrid.setVisibility(View.INVISIBLE);
                                                customGrid.setVisibility(View.VISIBLE);
                                                if (seriesList != null && seriesList.size() > 0) {
                                                    Glide.with(getApplicationContext())
                                                            .load(seriesList.get(0).getImage())
                                                            .into(new SimpleTarget<Drawable>() {
                                                                @Override
                                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                                    posterButton1.setImageDrawable(resource);
                                                                }
                                                            });
                                                }

                                                if (seriesList.size() > 1) {
                                                    Glide.with(getApplicationContext())
                                                            .load(seriesList.get(1).getImage())
                                                            .into(new SimpleTarget<Drawable>() {
                                                                @Override
                                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                                    posterButton2.setImageDrawable(resource);
                                                                }
                                                            });
                                                }
                                            } else {
                                                customGrid.setVisibility(View.INVISIBLE);
                                                tvshowsGrid.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }

                                    // Fetch failures are ignored, so both poster views remain
                                    // hidden.
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                    }
                                });
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }


    }


    /**
     * Only key-down events are handled here; each case returns true when it consumes the key and
     * otherwise defers to the default focus handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Moves the highlight up one row while above row 0; on row 0 the key goes to
                // default handling.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (categoriesList.hasFocus()) {
                        if (categoriesList.getSelectedItemPosition() - 1 >= 0) {
                            // The guard already ensures a row above exists, so x is always the
                            // current position, and x - 1 is the target: from row 3, row 2 is
                            // selected.
                            int x = categoriesList.getSelectedItemPosition() - 1 >= 0 ? categoriesList.getSelectedItemPosition() : categoriesList.getCount();
                            // Passing half the list height keeps the selected row near the
                            // vertical middle.
                            categoriesList.setSelectionFromTop(x - 1, categoriesList.getHeight() / 2);
                            categoryAdapter.updateFocus(x - 1);
                            categoryAdapter.notifyDataSetChanged();
                            return true;
                        } else {
                            return super.dispatchKeyEvent(event);
                        }
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    //move to next category
                    if (categoriesList.hasFocus()) {
                        // Wraps around: with 10 categories, row 9 goes to row 0 and row 4 goes to
                        // row 5.
                        int next = categoriesList.getSelectedItemPosition() + 1 <= categoriesList.getAdapter().getCount() - 1 ? categoriesList.getSelectedItemPosition() + 1 : 0;
                        categoriesList.setSelectionFromTop(next, categoriesList.getHeight() / 2);
                        categoryAdapter.updateFocus(next);
                        categoryAdapter.notifyDataSetChanged();
                        return true;
                    } else if (searchInput.hasFocus()) {
                        categoriesList.requestFocus();
                        categoryAdapter.updateFocus(0);
                        categoryAdapter.notifyDataSetChanged();
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Leaves the grid only from the first column, where columns are min(itemCount,
                    // 6): with 14 posters, position 6 gives 6 % 6 = 0 and moves to the categories,
                    // while position 7 stays in the grid.
                    if (tvshowsGrid.hasFocus() && (selectedPosition % (posterAdapter.getItemCount() < 6 ? posterAdapter.getItemCount() : 6)) == 0) {
                        categoriesList.requestFocus();
                        // Re-centres the list on its selected row and moves the highlight there.
                        categoriesList.setSelectionFromTop(categoriesList.getSelectedItemPosition(), categoriesList.getHeight() / 2);
                        categoryAdapter.updateFocus(categoriesList.getSelectedItemPosition());
                        categoryAdapter.notifyDataSetChanged();
                        return true;
                    } else if (posterButton1.hasFocus()) {
                        categoriesList.requestFocus();
                        categoriesList.setSelectionFromTop(categoriesList.getSelectedItemPosition(), categoriesList.getHeight() / 2);
                        categoryAdapter.updateFocus(categoriesList.getSelectedItemPosition());
                        categoryAdapter.notifyDataSetChanged();
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                // Before the default focus search moves right, the highlight is reset to the
                // loaded category, so the list shows which category the posters belong to.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (categoriesList.hasFocus()) {
                        categoryAdapter.updateFocus(categoryAdapter.getSelectedPosition());
                        categoriesList.setSelectionFromTop(categoryAdapter.getSelectedPosition(), categoriesList.getHeight() / 2);
                    }
                    return super.dispatchKeyEvent(event);
                // Center and Enter on a category clear the search text, mark that row as loaded
                // and load it through the delayed reveal path.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (categoriesList.hasFocus()) {
                        searchInput.getText().clear();
                        categoryAdapter.setSelectedPosition(categoriesList.getSelectedItemPosition());
                        categoryAdapter.notifyDataSetChanged();
                        emptySearchView.setVisibility(View.INVISIBLE);
                        // The list's selected position indexes categories directly, so list and
                        // adapter must keep the same order.
                        loadSeries(categories.get(categoriesList.getSelectedItemPosition()).getKey(), false, true);
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                default:
                    return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Views and adapters are bound before loadCategories runs at the end, because its callbacks
     * use categoriesList, tvshowsGrid, customGrid and emptySearchView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tvshow);
        // Credentials and server URL are read before any request URL is built.
        loadCredentials();
        loadServerUrl();

        posterButton1 = findViewById(R.id.tvshowPoster1);
        posterButton2 = findViewById(R.id.tvshowPoster2);
        customGrid = findViewById(R.id.tvshowCustomGrid);
        searchInput = findViewById(R.id.searchinput);
        emptySearchView = findViewById(R.id.emptySearch);
        // Only the IME search action is handled; other actions return false and get default
        // handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // api call to search with name
                    searchInput.clearFocus();
                    // Clears the loaded-category mark, because search results belong to no
                    // category.
                    categoryAdapter.setSelectedPosition(-1);
                    categoryAdapter.notifyDataSetChanged();
                    emptySearchView.setVisibility(View.INVISIBLE);
                    tvshowsGrid.setVisibility(View.INVISIBLE);
                    customGrid.setVisibility(View.INVISIBLE);

                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    categoryAdapter.setSelectedPosition(-1);
                    categoryAdapter.notifyDataSetChanged();

                    // Same login step as loadSeries, with its own success and failure handling.
                    httpClient.get(Uri.encode("https://www.series-api.example/auth/loginservice/login?username='YOUR_USERNAME'&password='YOUR_PASSWORD'"), new JsonHttpResponseHandler() {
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

                            {
                                // The typed text is URL-encoded and sent inside quotes, and the
                                // results are shown unfiltered.
                                httpClient.get("https://www.series-api.example/api/getseriesservice/getseries?searchstr='" + Uri.encode(searchInput.getText().toString()) + "'",
                                        new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                                                seriesList = new ArrayList<>();
                                                try {
                                                    for (int i = 0; i < response.length(); i++) {
                                                        JSONObject temp = (JSONObject) response.get(i);
                                                        seriesList.add(new Stream(temp.getString("series_id"), temp.getString("name"), temp.getString("cover"), temp.getString("plot"), null));
                                                    }
                                                } catch (JSONException ignored) {
                                                }

                                                // Search results always go to the regular grid, even
                                                // while the custom layout was showing.
                                                tvshowsGrid.setVisibility(View.VISIBLE);
                                                customGrid.setVisibility(View.INVISIBLE);
                                                posterAdapter.setItems(seriesList);

                                                // redirect focus to posters
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tvshowsGrid.scrollToPosition(0);
                                                        tvshowsGrid.requestFocus();
                                                    }
                                                }, 1000);
                                            }

                                            // Shows an empty grid with the empty-search view and
                                            // returns focus to the field after 800 ms so the user
                                            // can type again.
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                tvshowsGrid.setVisibility(View.VISIBLE);
                                                customGrid.setVisibility(View.INVISIBLE);
                                                posterAdapter.setItems(new ArrayList<Stream>());
                                                emptySearchView.setVisibility(View.VISIBLE);
                                                // return focus to the search field
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        searchInput.requestFocus();
                                                    }
                                                }, 800);
                                            }
                                        });
                            }

                        }

                        // A login failure gives the same empty-search state as a failed search.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            tvshowsGrid.setVisibility(View.VISIBLE);
                            customGrid.setVisibility(View.INVISIBLE);
                            posterAdapter.setItems(new ArrayList<Stream>());
                            emptySearchView.setVisibility(View.VISIBLE);
                            // return focus to the search field
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchInput.requestFocus();
                                }
                            }, 800);
                        }
                    });
                    // Returning true consumes the search action.
                    handled = true;
                }
                return handled;
            }
        });

        // On gaining focus, the field forces the keyboard open, clears the old query and removes
        // the category highlight. On losing focus, it hides the keyboard, and if no series are
        // loaded, it sends focus to category row 0 so the remote is not left without a focused
        // view.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    searchInput.getText().clear();
                    categoryAdapter.updateFocus(-1);
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // Covers both a null list and an empty list.
                    if (seriesList == null || seriesList.size() == 0) {
                        categoryAdapter.updateFocus(0);
                        categoryAdapter.notifyDataSetChanged();
                        categoriesList.setSelection(0);
                        categoriesList.requestFocus();
                    }

                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchInput.getText().toString().isEmpty()) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Six columns, matching the column count assumed by the DPAD_LEFT check.
        tvshowsGrid = findViewById(R.id.tvshowsGrid);
        tvshowsGrid.setLayoutManager(new GridLayoutManager(this, 6));
        // Grid clicks open the details screen with an empty stream URL and the item's category;
        // grid focus only records the position for DPAD_LEFT.
        posterAdapter = new TvShowAdapter(this,
                new TvShowAdapter.TvShowClickListener() {
                    @Override
                    public void onItemClick(Stream item, View view) {
                        Series series = new Series(item.getId(), item.getName(), item.getImage(), item.getDescription(), item.getStreamExtension(), "", item.getCategory());
                        Intent intent = new Intent(TvshowActivity.this, TvshowDetailsActivity.class);
                        intent.putExtra(Series.class.getSimpleName(), series);

                        // Animates from the poster's imageView to the details view that has the
                        // same transition name.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TvshowActivity.this, view.findViewById(R.id.imageView), "poster_transition");
                        startActivity(intent, options.toBundle());
                    }
                },
                new TvShowAdapter.TvShowFocusListener() {

            @Override
            public void onItemFocus(Stream item, View view, int position) {
                selectedPosition = position;
            }
        }
        );
        // Each custom poster's tag is an index into seriesList, so tag "1" opens the second
        // series. The stream URL with username u, password p, id 7 and extension mkv is serverUrl
        // followed by "/series/u/p/7.mkv".
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stream item = seriesList.get(Integer.parseInt((String) v.getTag()));
                Series series = new Series(item.getId(), item.getName(), item.getImage(), item.getDescription(), item.getStreamExtension(), serverUrl + "/series/" + username + "/" + password + "/" + item.getId() + "." + item.getStreamExtension(), "");
                Intent intent = new Intent(TvshowActivity.this, TvshowDetailsActivity.class);
                intent.putExtra(Series.class.getSimpleName(), series);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TvshowActivity.this, v, "poster_transition");
                startActivity(intent, options.toBundle());
            }
        };

        // Focused posters get a white frame with 10 px padding, elevation 1, full opacity and a
        // scale-in animation. Unfocused posters go back to a transparent background, 5 px padding,
        // elevation 0, opacity 0.9 and a scale-out animation.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                float onFocusOpacity = 1.0f;
                float outFocusOpacity = 0.9f;

                int sdk = Build.VERSION.SDK_INT;
                if (hasFocus) {


                    float onFocusContentOpacity = 1.0f;

                    ViewCompat.setElevation(v, onFocusContentOpacity);
                    v.setAlpha(onFocusContentOpacity);

                    v.setBackgroundColor(Color.WHITE);
                    v.setPadding(10, 10, 10, 10);

                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_in_tv_normal);
                    // The scale animations start only on API 21 and above; the other styling
                    // applies on every version.
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        v.startAnimation(anim);
                    }
                    anim.setFillAfter(true);

                } else {

                    float outFocusContentOpacity = 0.0f;
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setPadding(5, 5, 5, 5);

                    ViewCompat.setElevation(v, outFocusContentOpacity);
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_out_tv_normal);
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        v.startAnimation(anim);
                    }
                    anim.setFillAfter(true);
                }

                // Sets the final opacity after the branch above, so unfocused posters end at 0.9.
                if (hasFocus) {
                    v.setAlpha(onFocusOpacity);
                } else {
                    v.setAlpha(outFocusOpacity);
                }

            }

        };

        posterButton1.setOnFocusChangeListener(onFocusChangeListener);
        posterButton1.setOnClickListener(onClickListener);

        posterButton2.setOnFocusChangeListener(onFocusChangeListener);
        posterButton2.setOnClickListener(onClickListener);


        tvshowsGrid.setAdapter(posterAdapter);
        categoriesList = findViewById(R.id.categoriesList);
        // Built with the still-empty categories list; loadCategories later replaces this adapter.
        categoryAdapter = new FilmGenreAdapter(categories, this, selectedCategoryIndex);
        categoriesList.setAdapter(categoryAdapter);

        // A touch or click selects the row, clears the selected and activated state on every
        // visible row, marks the clicked row, and loads its category through the delayed reveal
        // path.
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoriesList.setSelection(position);
                // Only visible rows exist as children, so this loop resets just the rows on
                // screen.
                for (int i = 0; i < categoriesList.getChildCount(); i++) {
                    View child = categoriesList.getChildAt(i);
                    child.setSelected(false);
                    child.setActivated(false);
                }
                view.setSelected(true);
                view.setActivated(true);
                emptySearchView.setVisibility(View.INVISIBLE);
                loadSeries(categories.get(position).getKey(), false, true);
            }
        });

        // Runs last, once every view, adapter and listener it depends on is in place.
        loadCategories();
    }


}
