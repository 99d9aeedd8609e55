/*
 * Plays one stream URL in an ExoPlayer built around a DefaultTrackSelector that it shares with a
 * TrackSelectionDialog. Track choices made in the audio and subtitle menus therefore apply to the
 * running player. onCreate builds the player, attaches it to the view and starts playback.
 * toggleMenu shows at most one of the two overlay menus at a time. Progress is saved from two
 * places, the play-when-ready listener and onPause, both through saveProgress. onStop pauses the
 * player and onDestroy releases it, so nothing may call the player after onDestroy.
 */
package zb.zebra.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import player.trackselection.TrackSelectionDialog;
import player.trackselection.WatchProgressStore;

import zb.zebra.iptvapplication.R;

/**
 * Plays the stream in the "url" extra, for live channels and episodes alike. The audio and
 * subtitle buttons open menus built by TrackSelectionDialog. For an episode ("episode_id" extra)
 * the position and duration are saved in WatchProgressStore when playback pauses or the screen
 * goes away.
 */
public class PlayerActivity extends AppCompatActivity {
    ExoPlayer player;
    /**
     * The same instance is passed to the player and to trackSelection; the menus read its current
     * mapped track info.
     */
    DefaultTrackSelector trackSelector;
    TrackSelectionDialog trackSelection;
    LinearLayout audioMenu, subtitleMenu;
    /**
     * Null for live channels, which makes saveProgress do nothing.
     */
    String episodeId;

    /** The renderer that plays tracks of this type (C.TRACK_TYPE_*), or -1 if there is none. */
    static int rendererIndex(MappingTrackSelector.MappedTrackInfo info, int trackType) {
        // Returns the first renderer of the type. For example, with renderers typed video, audio,
        // text in that order, audio gives 1 and text gives 2.
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (info.getRendererType(i) == trackType) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the menu with the renderer's tracks, or closes it when it is already open. */
    void toggleMenu(LinearLayout menu, LinearLayout other, int trackType, String name) {
        // Null until the player has mapped the stream's tracks, for example just after prepare.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // One check both closes an open menu and declines to open one when tracks are not mapped
        // yet or no renderer of that type exists.
        if (menu.getVisibility() == View.VISIBLE || info == null || rendererIndex(info, trackType) < 0) {
            menu.setVisibility(View.INVISIBLE);
            return;
        }
        // Drops the previous list so that reopening the menu never stacks two track views.
        menu.removeAllViews();
        menu.addView(trackSelection.createView(this, rendererIndex(info, trackType), info, findViewById(android.R.id.content), name));
        // Hides the other menu so the two never show together.
        other.setVisibility(View.INVISIBLE);
        menu.setVisibility(View.VISIBLE);
        menu.requestFocus(View.FOCUS_DOWN);
    }

    void saveProgress() {
        // Duration is negative (C.TIME_UNSET) until the player knows it, so nothing is saved
        // before the stream's length is known.
        if (episodeId != null && player.getDuration() > 0) {
            WatchProgressStore.save(this, episodeId, player.getCurrentPosition(), player.getDuration());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        episodeId = getIntent().getStringExtra("episode_id");

        trackSelector = new DefaultTrackSelector(this);
        trackSelection = new TrackSelectionDialog(trackSelector);
        // Passing the shared selector here is what links the dialog's choices to this player.
        player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        ((StyledPlayerView) findViewById(R.id.playerView)).setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Any change to not playing when ready saves progress. This includes a pause from
                // the controls and the pause issued in onStop.
                if (!playWhenReady) {
                    saveProgress();
                }
            }
        });
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("url")));
        player.prepare();
        player.setPlayWhenReady(true);

        audioMenu = findViewById(R.id.audiomenu);
        subtitleMenu = findViewById(R.id.subtitlemenu);
        findViewById(R.id.audiobtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(audioMenu, subtitleMenu, C.TRACK_TYPE_AUDIO, "audio");
            }
        });
        findViewById(R.id.subtitlebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(subtitleMenu, audioMenu, C.TRACK_TYPE_TEXT, "subtitle");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves as soon as the screen loses the foreground, before onStop pauses the player.
        saveProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's decoders and network resources; the player is unusable afterwards.
        player.release();
    }
}
