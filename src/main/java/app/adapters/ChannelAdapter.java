/*
 * Shows a list of channels as rows, each with its logo, name and favourite mark, plus the current
 * programme's title, its time span and a progress bar. Programme listings are cached in epgMap by
 * channel id. getView either draws the cached listings through showCurrentProgram or calls
 * fetchEpg, which requests listings from the server and fills both the cache and the row when the
 * reply arrives. Each row is tagged with its channel id so that a late reply for a recycled row is
 * dropped. setSelectedPosition and setFocusedPosition keep the prior position, and getView uses it
 * to pick a forward or reverse background animation for the row entering or leaving each state.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.iptv.model.Channel;
import app.iptv.model.Programme;
import player.trackselection.Base64Util;
import zb.zebra.activities.SplashScreenActivity;
import zb.zebra.iptvapplication.R;

public class ChannelAdapter extends BaseAdapter {
    /**
     * Indexed by list position; getItemId returns that position, not the channel id.
     */
    private List<Channel> channels = new ArrayList<>();
    private Context context;
    /**
     * One client is shared by every EPG request; replies arrive through the handler callbacks in
     * fetchEpg.
     */
    AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Read once in the constructor and sent as query parameters on each EPG request.
     */
    String username, password;
    /**
     * Formats a time such as 20:05 as "20H05", so a programme reads like "20H05-21H00".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH'H'mm");
    /**
     * Held by reference and mutated by fetchEpg, so whoever passed it in sees the new entries. A
     * missing key means not fetched yet, and an empty list means fetched with no listings.
     */
    Map<Long, List<Programme>> epgMap;

    /**
     * -1 means nothing is selected.
     */
    int selectedPosition = -1;
    /**
     * -1 means no row has focus; setFocusedPosition moves the old value into unfocusedPosition so
     * getView can animate the row losing focus.
     */
    private int focusedPosition = -1;
    private int unfocusedPosition = -1;
    /**
     * Starts at -2 so it differs from any selectedPosition, including -1. For example, with an
     * initial selection of 3, row 3 plays the selection animation on its first bind.
     */
    private int previousSelectedPosition = -2;



    /**
     * The constructor only stores references. No EPG request is made until getView binds a row.
     */
    public ChannelAdapter(List<Channel> channels, Context context, Map<Long, List<Programme>> epg, int selectedPosition) {
        this.channels = channels;
        this.context = context;
        this.epgMap = epg;
        this.selectedPosition = selectedPosition;


        // An empty string is the default, so a missing credential still goes into the request URL
        // as an empty parameter.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("ZebraUser", Context.MODE_PRIVATE);
        this.username = sharedPreferences.getString("user", "");
        this.password = sharedPreferences.getString("pass", "");
    }

    /**
     * Treats the first cached listing as the programme on air: it shows its title, its
     * "start-stop" time and its elapsed share in the progress bar, and then lets fetchEpg replace
     * the listings if that programme has ended.
     */
    private void showCurrentProgram(View view, Long id) {
        // getView calls this only after containsKey succeeds, so the list exists; an empty list
        // clears the row instead.
        if (epgMap.get(id).size() > 0) {
            Date start = new Date(epgMap.get(id).get(0).getStartTimestamp().getTime());
            Date stop = new Date(epgMap.get(id).get(0).getStopTimestamp().getTime());
            ((TextView) view.findViewById(R.id.currentProg))
                    .setText(epgMap.get(id).get(0).getTitle());
            ((TextView) view.findViewById(R.id.currentProgTime)).setText(timeFormat.format(start) + "-" + timeFormat.format(stop));

            // Progress is the elapsed time over the duration, times 100. For a 20:00-21:00
            // programme viewed at 20:15, that is 15/60 = 0.25, giving 25. The float cast keeps the
            // division from truncating to 0.
            if(epgMap.get(id) != null && epgMap.get(id).size() > 0) {

                ((ProgressBar) view.findViewById(R.id.progressBar)).setProgress(
                        (int)(((float)(new Date().getTime()-
                                epgMap.get(id).get(0).getStartTimestamp().getTime())/
                                (epgMap.get(id).get(0).getStopTimestamp().getTime() -
                                        epgMap.get(id).get(0).getStartTimestamp().getTime()))*100));
                ((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            } else {
                ((ProgressBar) view.findViewById(R.id.progressBar)).setProgress(0);
                ((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
            }
        } else {
            ((TextView) view.findViewById(R.id.currentProg)).setText("");
            ((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
        }
        // Returns at once while the first listing is still running; otherwise it starts a request
        // whose reply redraws this row later.
        fetchEpg(view, id);
        // Visibility follows the text as it is now; a pending fetch reapplies the same rule when
        // its reply arrives.
        if (!((TextView) view.findViewById(R.id.currentProg)).getText().equals("")) {
            ((TextView) view.findViewById(R.id.currentProg)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.currentProgTime)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.currentProg)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.currentProgTime)).setVisibility(View.GONE);
        }
    }

    /**
     * Requests listings only when the channel has none cached, or when its first cached listing
     * has already ended. A cached empty list is never requested again.
     */
    private void fetchEpg(final View view, final Long id) {
        if (epgMap.containsKey(id)) {
            if (epgMap.get(id).size() == 0)
                return;
            // If the first listing stops at 21:00 and it is 20:30, the cache is fresh and nothing
            // is sent; at 21:01 the listings are fetched again.
            if (epgMap.get(id).size() > 0 && epgMap.get(id).get(0).getStopTimestamp().after(new Timestamp(new Date().getTime()))) {
                return;
            }
        }
        // The stream id is the channel id; the reply's "epg_listings" array feeds the cache and
        // the row.
        httpClient.get(SplashScreenActivity.baseUrl + "/player_api.php?username=" + username + "&password=" + password + "&action=get_short_epg&stream_id=" + id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The row may have been recycled for another channel while the request ran.
                if (!id.equals(view.getTag(R.id.currentProg)))
                    return;
                // If a JSON error occurs before any entry is stored, the cache is left unchanged
                // and a later bind requests again. An error partway through leaves the entries
                // parsed so far in the cache.
                try {
                    JSONArray epg = response.getJSONArray("epg_listings");
                    Programme programme;
                    List<Programme> progs = new ArrayList<>();
                    ((TextView) view.findViewById(R.id.currentProg)).setText("");
                    if (epg.length() > 0) {
                        for (int i = 0; i < epg.length(); i++) {
                            // The server gives seconds, so they are scaled to milliseconds; 3600
                            // becomes 3600000.
                            Timestamp start = new Timestamp(epg.getJSONObject(i).getLong("start_timestamp") * 1000);
                            Timestamp stop = new Timestamp(epg.getJSONObject(i).getLong("stop_timestamp") * 1000);

                            // The title and description arrive base64-encoded and are decoded
                            // before the Programme is built.
                            programme = new Programme(Base64Util.decodeBase64(epg.getJSONObject(i).getString("title")), Base64Util.decodeBase64(epg.getJSONObject(i).getString("description")), start, stop);
                            progs.add(programme);
                            // Stores the same list object on every pass, so the map ends up
                            // holding all the listings. Because it is stored before the i == 0
                            // block, that block can read the entry back through epgMap.
                            epgMap.put(id, progs);
                            // Only the first listing is drawn, which matches showCurrentProgram
                            // treating index 0 as the current programme.
                            if (i == 0) {

                                Date startDate = new Date(start.getTime());
                                Date stopDate = new Date(stop.getTime());
                                ((TextView) view.findViewById(R.id.currentProg))
                                        .setText(Base64Util.decodeBase64(epg.getJSONObject(i).getString("title")));
                                ((TextView) view.findViewById(R.id.currentProgTime)).setText(timeFormat.format(startDate) + "-" + timeFormat.format(stopDate));

                                // Here i is 0, so this is the same elapsed-over-duration
                                // percentage as in showCurrentProgram.
                                if(epgMap.get(id) != null && epgMap.get(id).size() > 0) {

                                    ((ProgressBar) view.findViewById(R.id.progressBar)).setProgress(
                                            (int)(((float)(new Date().getTime()-
                                                    epgMap.get(id).get(i).getStartTimestamp().getTime())/
                                                    (epgMap.get(id).get(i).getStopTimestamp().getTime() -
                                                            epgMap.get(id).get(i).getStartTimestamp().getTime()))*100));
                                    ((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
                                } else {
                                    ((ProgressBar) view.findViewById(R.id.progressBar)).setProgress(0);
                                    ((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        if (!((TextView) view.findViewById(R.id.currentProg)).getText().equals("")) {
                            ((TextView) view.findViewById(R.id.currentProg)).setVisibility(View.VISIBLE);
                            ((TextView) view.findViewById(R.id.currentProgTime)).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) view.findViewById(R.id.currentProg)).setVisibility(View.GONE);
                            ((TextView) view.findViewById(R.id.currentProgTime)).setVisibility(View.GONE);
                        }
                    } else {
                        // Caching the empty list marks the channel as having no listings, so
                        // fetchEpg never asks for it again.
                        epgMap.put(id, progs);
                        ((TextView) view.findViewById(R.id.currentProg)).setText("");
                        ((TextView) view.findViewById(R.id.currentProg)).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.currentProgTime)).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only the text is cleared and the cache is left alone, so the next bind of this
                // channel sends the request again.
                if (id.equals(view.getTag(R.id.currentProg)))
                    ((TextView) view.findViewById(R.id.currentProg)).setText("");
            }

        });
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * If pos equals the previous value, previous becomes -1 so the row replays its selection
     * animation; otherwise previous takes the old selection. For example, moving from 3 to 5 gives
     * previous 3: row 5 animates in and row 3 animates out.
     */
    public void setSelectedPosition(int pos) {
        previousSelectedPosition = previousSelectedPosition == pos ? -1 : selectedPosition;
        selectedPosition = pos;
    }
    /**
     * Keeps the old focus so getView can play the reverse focus animation on that row.
     */
    public void setFocusedPosition(int pos) {
        unfocusedPosition = focusedPosition;
        focusedPosition = pos;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int currentapiVersion = Build.VERSION.SDK_INT ;

        ChannelViewHolder holder;

        // A new row is inflated only when there is no recycled view; the holder rides in the
        // view's default tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.channel_item_view, null);
            holder = new ChannelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        holder.bind(channels.get(position));
        // This tag must be set before fetchEpg runs: the callbacks compare it with their id and
        // drop replies meant for a channel this recycled row no longer shows.
        convertView.setTag(R.id.currentProg, channels.get(position).getId());
        // A channel with no cache entry is fetched; one with an entry is drawn from the cache,
        // which may itself trigger a refetch.
        if (!epgMap.containsKey(channels.get(position).getId())) {
            fetchEpg(convertView , channels.get(position).getId());
        } else {
            showCurrentProgram(convertView, channels.get(position).getId());
        }
        // Resets colours and the heart icon, because a recycled view still carries the previous
        // row's selection styling.
        holder.titleView.setTextColor(Color.WHITE);
        ((TextView) holder.itemView.findViewById(R.id.currentProg)).setTextColor(Color.WHITE);
        ((TextView) holder.itemView.findViewById(R.id.currentProgTime)).setTextColor(Color.WHITE);
        holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.heart));

        // The branches are tried in order: the newly selected row, the row leaving selection, the
        // settled selected row, the focused row, the row leaving focus, then plain rows. Selection
        // therefore wins over focus.
        if (previousSelectedPosition != selectedPosition && selectedPosition == position ) {
            // Context.getDrawable and animated vector drawables need API 21; older devices get a
            // static drawable and no animation.
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.full_selector);
                holder.itemView.setBackground(avd);
                holder.itemView.setActivated(true);
                avd.start();
            } else {
                Drawable avd = context.getResources().getDrawable(R.drawable.full_selector_old);
                holder.itemView.setBackground(avd);
                holder.itemView.setActivated(true);
            }
            holder.titleView.setTextColor(Color.BLACK);
            holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_black));
            ((TextView) holder.itemView.findViewById(R.id.currentProg)).setTextColor(Color.BLACK);
            ((TextView) holder.itemView.findViewById(R.id.currentProgTime)).setTextColor(Color.BLACK);

            // Marks the selection as drawn, so later rebinds of this row take the static selected
            // branch instead of replaying the animation.
            previousSelectedPosition = selectedPosition;
        } else {

            // This branch applies only while previousSelectedPosition still differs from
            // selectedPosition, that is, until the newly selected row has been drawn and has
            // updated it.
            if (previousSelectedPosition != selectedPosition && previousSelectedPosition == position) {

                if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                    AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.full_selector_reverse);
                    holder.itemView.setBackground(avd);
                    holder.itemView.setActivated(false);
                    avd.start();
                } else {
                    Drawable avd = context.getResources().getDrawable(R.drawable.outselector_old);
                    holder.itemView.setBackground(avd);
                    holder.itemView.setActivated(false);
                }

                holder.titleView.setTextColor(Color.WHITE);
                holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.heart));
                ((TextView) holder.itemView.findViewById(R.id.currentProg)).setTextColor(Color.WHITE);
                ((TextView) holder.itemView.findViewById(R.id.currentProgTime)).setTextColor(Color.WHITE);
            } else if (previousSelectedPosition == selectedPosition && selectedPosition == position) {
                if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                    AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.outselector);
                    holder.itemView.setBackground(avd);
                } else {
                    holder.itemView.setBackgroundColor(Color.WHITE);
                }
                holder.itemView.setActivated(true);
                holder.titleView.setTextColor(Color.BLACK);
                holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_black));
                ((TextView) holder.itemView.findViewById(R.id.currentProg)).setTextColor(Color.BLACK);
                ((TextView) holder.itemView.findViewById(R.id.currentProgTime)).setTextColor(Color.BLACK);
            } else if (focusedPosition == position) {

                if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                    AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.selector_anim);
                    holder.itemView.setBackground(avd);
                    avd.start();
                } else {
                    Drawable avd = context.getResources().getDrawable(R.drawable.selector_anim_old);
                    holder.itemView.setBackground(avd);
                }
                holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_black));
            } else if (unfocusedPosition > -1 && unfocusedPosition == position) {
                if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                    AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.selector_anim_reverse);
                    holder.itemView.setBackground(avd);
                    avd.start();
                } else {
                    Drawable avd = context.getResources().getDrawable(R.drawable.selector_anim_reverse_old);
                    holder.itemView.setBackground(avd);
                }
                holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.heart));
            } else {
                // The transparent background clears any selection or focus background left on a
                // recycled view.
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.titleView.setTextColor(Color.WHITE);
                holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.heart));
                ((TextView) holder.itemView.findViewById(R.id.currentProg)).setTextColor(Color.WHITE);
                ((TextView) holder.itemView.findViewById(R.id.currentProgTime)).setTextColor(Color.WHITE);
            }
        }

        return convertView;
    }
}
