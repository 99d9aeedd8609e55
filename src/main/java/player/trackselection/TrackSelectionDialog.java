/*
 * Turns one renderer's track groups from a MappedTrackInfo into a column of checkable rows and
 * turns row clicks into selection parameters on the host DefaultTrackSelector. createView must run
 * first, because it stores the renderer index, root view, track type, track groups and row arrays
 * that onClick and updateViews read. Each click updates the disabled flag and the selection
 * override, hides the audio and subtitle menus, records the clicked row's text, and then pushes
 * fresh parameters to the host. The remembered audio and subtitle texts stay on the instance
 * between createView calls, so rows with matching text come back checked.
 */
package player.trackselection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import zb.zebra.iptvapplication.R;

/** Builds the track list views for one renderer and applies the chosen selection to the track selector. */
public final class TrackSelectionDialog implements View.OnClickListener {

  /**
   * Static, so all instances share it; each createView replaces it, and until the first call
   * buildLanguageLabel returns "Undefined".
   */
  private static DefaultTrackNameProvider trackNameProvider;

  /**
   * One flag per group of trackGroups, indexed like the first value of each row's tag.
   */
  private boolean[] adaptiveGroups;
  /**
   * The view passed to createView; onClick searches it for the audio and subtitle menus and
   * buttons, so it must contain those ids.
   */
  View rootView;
  /**
   * Starts from the host's renderer-disabled setting in createView and is written back to the host
   * on every click.
   */
  private boolean disabled;
  private TrackGroupArray trackGroups;
  private int rendererIndex;
  private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
  /**
   * Null means no override, and onClick then clears this renderer's overrides instead of setting
   * one.
   */
  private DefaultTrackSelector.SelectionOverride selectionOverride;
  /**
   * Text of the last clicked audio or subtitle row, matched case-insensitively against row text to
   * recheck rows; selectedSubs also takes the value "disabled", which updateViews checks for.
   */
  String selectedAudio=null, selectedSubs=null;
  /**
   * Compared case-insensitively with "audio" and "subtitle"; any other value skips the menu focus
   * and subtitle handling.
   */
  private String trackType;
  private final DefaultTrackSelector host;
  private CheckedTextView disabledView;
  private CheckedTextView defaultView;
  private CheckedTextView randomAdaptationView;
  /**
   * Indexed [group][track]; it holds every row, including rows that createView never adds to the
   * layout.
   */
  private CheckedTextView[][] trackViews;

  public TrackSelectionDialog(DefaultTrackSelector host){

    this.host=host;
  }
    /**
     * Example: a bitrate of 2500000 gives "2.50Mbit"; Format.NO_VALUE gives an empty string.
     */
    private static String formatBitrate(Format format) {
        int bitrate = format.bitrate;
        return bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", bitrate / 1000000f);
    }

    /**
     * Missing or "und" languages give an empty label, which buildTrackName turns into "unknown".
     * Languages whose code starts with "fr", "en" or "spa" get fixed names, so "fr-CA" gives
     * "Français". All other languages take their name from trackNameProvider.
     */
    private static String buildLanguageLabel(Format format) {
        String languageName;
        if(format == null || trackNameProvider == null)
            return "Undefined";
        if (TextUtils.isEmpty(format.language) || "und".equals(format.language)) {
            languageName = "";
        } else {
            if (format.language!=null && format.language.startsWith("fr")) {
                languageName = "Français";
            } else if (format.language!=null && format.language.startsWith("en")) {
                languageName = "English";
            }
            else if (format.language!=null && format.language.startsWith("spa")) {
                languageName = "Español";
            } else {
                languageName =trackNameProvider.getTrackName(format)
                        ;
            }
        }
        return languageName;
    }

    /**
     * Example: width 1920 and height 1080 give "1920x1080"; if either is Format.NO_VALUE the
     * result is empty.
     */
    private static String buildResolutionString(Format format) {
        return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE
                ? ""
                : format.width + "x" + format.height;
    }

    /**
     * Example: id "1" gives "id:1".
     */
    private static String buildIdString(Format format) {
        return format.id == null ? "" : "id:"+format.id ;
    }

    /**
     * When MimeTypes.isVideo accepts format.sampleMimeType, the name joins resolution, bitrate and
     * id, e.g. "1920x1080, 2.50Mbit, id:1". Otherwise it is the language label. An empty result
     * becomes "unknown", and createView hides rows with that name.
     */
    public static String buildTrackName(Format format) {
        String trackName;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            trackName = joinNonEmpty(buildResolutionString(format), formatBitrate(format));
            trackName=joinNonEmpty(trackName, buildIdString(format));
        } else {

            trackName = buildLanguageLabel(format) ;
        }

        return trackName.length() == 0 ? "unknown" : trackName;
    }
    /**
     * Returns a copy of override.tracks with the value passed as groupIndex added at the end;
     * onClick passes a track index here. Example: tracks [0, 2] with 1 gives [0, 2, 1], so the
     * order follows the clicks.
     */
    private static int[] appendTrack(DefaultTrackSelector.SelectionOverride override, int groupIndex) {
        int[] tracks = override.tracks;
        tracks = Arrays.copyOf(tracks, tracks.length + 1);
        tracks[tracks.length - 1] = groupIndex;
        return tracks;
    }

    /**
     * The int argument is used as a renderer index into mappedTrackInfo. The result flattens the
     * display names of every track in every group, in group then track order, and keeps
     * duplicates.
     */
    private List<String> getTrackNames(int trackType)
    {

        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(trackType);
        List<String> list = new ArrayList<>();

        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group= trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                list.add(TrackSelectionDialog.buildTrackName(group.getFormat(trackIndex)));
            }
        }
        return list;

    }
    /**
     * Copies the first override.length entries of override.tracks, leaving out the given value.
     * The value must occur exactly once there. onClick only calls this for a checked row of the
     * overridden group.
     */
    private static int[] removeTrack(DefaultTrackSelector.SelectionOverride override, int groupIndex) {
        // Example: tracks [0, 2, 3] with value 2 gives [0, 3].
        int[] tracks = new int[override.length - 1];
        for (int i = 0, j = 0; j < tracks.length + 1; j++) {
            int trackIndex = override.tracks[j];
            if (trackIndex != groupIndex) {
                tracks[i++] = trackIndex;
            }
        }
        return tracks;
    }

    /**
     * Example: "1920x1080" and "" give "1920x1080", and "1920x1080" and "2.50Mbit" give
     * "1920x1080, 2.50Mbit".
     */
    private static String joinNonEmpty(String mainText, String extraText) {
    String joined;
        if (mainText.length() == 0) {
        joined=extraText;

        } else if (extraText.length() == 0) {
         joined=mainText;
        } else {
            joined=mainText + ", " + extraText;
        }

        return joined;
    }

  @Override
  public void onClick(View view) {
      if (view == disabledView) {
      // The override is cleared, so the else branch at the end runs and disables the renderer.
      disabled = true;
      selectionOverride = null;
        // Storing "disabled" makes updateViews uncheck every track row and leave only the disabled
        // row checked.
        if (trackType.equalsIgnoreCase("subtitle"))
        {
selectedSubs = "disabled";
            disabledView.setChecked(true);
        }
    }
 else if (view == defaultView) {
        disabled = false;
        selectionOverride = null;

    } else if (view == randomAdaptationView) {
         // Rebuilds the override with the same group and tracks, passing the inverted checkbox
         // state as the third argument.
         if (selectionOverride != null) {
          setOverride(
              selectionOverride.groupIndex, selectionOverride.tracks, !randomAdaptationView.isChecked());
        }
    } else {
        disabled = false;
        // Every track row carries a Pair of (group index, track index), set in createView.
        Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
        int groupIndex = tag.first;
        int trackIndex = tag.second;
        // Within an adaptive group that already holds the override, a click toggles that track in
        // or out of it. Example: with tracks [1], clicking track 1 drops the override and disables
        // the renderer, while clicking track 2 gives [1, 2].
        if (adaptiveGroups[groupIndex]
                && selectionOverride != null
                && selectionOverride.groupIndex == groupIndex) {
            boolean isCurrentlySelected = selectionOverride.containsTrack(trackIndex);
            if (isCurrentlySelected) {
                if (selectionOverride.length == 1) {
                    // Removing the last track will disable the override.
                    selectionOverride = null;
                    disabled = true;
                } else {
                    setOverride(
                            groupIndex, removeTrack(selectionOverride, trackIndex), randomAdaptationView.isChecked());
                }
            } else {
                setOverride(groupIndex, appendTrack(selectionOverride, trackIndex), randomAdaptationView.isChecked());
            }
        } else {
            // A non-adaptive group, or a different group, replaces any earlier override with this
            // single track.
            selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);

        }
        // Both menus are hidden after any track row click, whatever the track type.
        LinearLayout audioMenu = rootView.findViewById(R.id.audiomenu);
        audioMenu.setVisibility(View.INVISIBLE);

        LinearLayout subtitleMenu = rootView.findViewById(R.id.subtitlemenu);
        subtitleMenu.setVisibility(View.INVISIBLE);
        if (trackType.equalsIgnoreCase("audio")){
            // The cast holds because every track row is inflated as a CheckedTextView.
            selectedAudio = ((CheckedTextView) view).getText().toString();
            View audioButton = rootView.findViewById(R.id.audiobtn);
            audioButton.requestFocus();
        }
        if (trackType.equalsIgnoreCase("subtitle")) {
            selectedSubs = ((CheckedTextView) view).getText().toString();
            View subtitleButton = rootView.findViewById(R.id.subtitlebtn);
            subtitleButton.requestFocus();
        }

       }

    // With an override, the builder comes from host.getParameters().buildUpon() and gets
    // setRendererDisabled and setSelectionOverride for this renderer's groups. Without one,
    // host.buildUponParameters() is used with clearSelectionOverrides and setRendererDisabled.
    updateViews();
    if (selectionOverride != null){
        DefaultTrackSelector.Parameters.Builder parameters=host.getParameters().buildUpon();
        // Overrides are cleared before the new one is set, so only this override remains for the
        // renderer.
        parameters.clearSelectionOverrides(rendererIndex);
        parameters.setRendererDisabled(rendererIndex, disabled);
        parameters.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
        host.setParameters(parameters);

    }
    else {
        // Here the host's override for this renderer is cleared, and only the disabled flag is
        // applied.
        DefaultTrackSelector.Parameters.Builder parameters=host.buildUponParameters();
        parameters.clearSelectionOverrides(rendererIndex);
        parameters.setRendererDisabled(rendererIndex, disabled);
        host.setParameters(parameters);
    }
      // Prints the remembered selections to standard output.
      System.out.println("selectedAudio = " + selectedAudio);
      System.out.println("selectedSubs = " + selectedSubs);
  }

  /** Called when the selection changes. Reflects the changes in the dialog views. */
  private void updateViews() {
       System.out.println("isDisabled = " + disabled );
     // Only the next if depends on this check. For subtitles with no remembered choice, or with
     // "disabled", every track row is unchecked and the disabled row is checked.
     if (trackType.equalsIgnoreCase("subtitle"))
      if (selectedSubs == null || selectedSubs.equalsIgnoreCase("disabled")) {
          for (int i = 0; i < trackViews.length; i++) {
              for (int j = 0; j < trackViews[i].length; j++) {
                  trackViews[i][j].setChecked(false);
              }
          }
          disabledView.setChecked(true);
      }
      // Runs for every track type. Example: if renderer 1's names lack "Français" but renderer 2's
      // include it, the disabled row is unchecked.
      if (!getTrackNames(1).contains("Français")) {
          if(getTrackNames(2).contains("Français"))
              disabledView.setChecked(false);
      }
  }


    /**
     * Stores its arguments for later clicks and returns a newly inflated dialog layout whose
     * R.id.root holds the rows. Rows are added in this order: a divider before each group, then
     * the group's visible tracks, then the disabled row for renderer 2, then the random-adaptation
     * row.
     */
    @SuppressLint("InflateParams")
  public View createView(
      final Context context,  int rendererIndex , MappingTrackSelector.MappedTrackInfo mappedTrackInfo, View rootView, String trackType      ) {
    List<String> tracks = new ArrayList<>();
    this.mappedTrackInfo =mappedTrackInfo;
   // Replaces the shared static provider with one built on this context's resources.
   trackNameProvider = new DefaultTrackNameProvider(context.getResources());
      this.rendererIndex = rendererIndex;
      this.rootView = rootView;
      this.trackType = trackType;
    trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
    disabled = host.getParameters().getRendererDisabled(rendererIndex);
    // A group is adaptive when getAdaptiveSupport(...) is nonzero and the group has more than one
    // track. Adaptive groups get multi-choice rows.
    adaptiveGroups = new boolean[trackGroups.length];
    for (int i = 0; i < adaptiveGroups.length; i++) {
      adaptiveGroups[i] =
          mappedTrackInfo.getAdaptiveSupport(rendererIndex, i, false) != 0
              && trackGroups.get(i).length > 1;
    }
    LayoutInflater inflater = LayoutInflater.from(context);
    View dialogView = inflater.inflate(R.layout.track_selection_dialog, null);
    ViewGroup root = dialogView.findViewById(R.id.root);
    root.removeAllViews();

    // Resolves the theme's selectableItemBackground resource; recycle releases the TypedArray once
    // the id has been read.
    TypedArray attributeArray =
        context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
    int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
    attributeArray.recycle();
    disabledView =
        (CheckedTextView)
            inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
    disabledView.setBackgroundResource(selectableItemBackgroundResourceId);
    disabledView.setText(R.string.selection_disabled);
      disabledView.setFocusable(true);
      disabledView.setOnClickListener(this);
      disabledView.setTextColor(Color.WHITE);
      // On focus, the row shows the forward button animation on API 21 and later, or a static
      // drawable on older APIs, with black text. On losing focus, it shows the reverse animation
      // and white text.
      disabledView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
              int sdkVersion = Build.VERSION.SDK_INT;
              if (hasFocus) {
                  if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                      final AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.btn_anim);
                      v.setBackground(avd);
                      avd.start();
                  } else
                      v.setBackground(context.getResources().getDrawable(R.drawable.btn_anim_old));
                  ((CheckedTextView) v).setTextColor(Color.BLACK);

              } else {
                  if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                      final AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.btn_anim_reverse);
                      v.setBackground(avd);
                      avd.start();
                  } else
                      v.setBackground(context.getResources().getDrawable(R.drawable.btn_anim_reverse_old));

                  ((CheckedTextView) v).setTextColor(Color.WHITE);
              }

          }
      });
      // From API 23 on, this black background and the text_color color state list replace the
      // background and color set above.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
          disabledView.setBackground(context.getDrawable(R.color.black));
          disabledView.setTextColor(context.getColorStateList(R.color.text_color));
      }


    trackViews = new CheckedTextView[trackGroups.length][];
    System.out.println("trackGroups.length = " + trackGroups.length);
    boolean haveAdaptiveTracks = false;
    for (int i = 0; i < trackGroups.length; i++) {
      TrackGroup trackGroup = trackGroups.get(i);
      // Turns true if any group is adaptive, which adds the random-adaptation row below.
      haveAdaptiveTracks |= adaptiveGroups[i];
      trackViews[i] = new CheckedTextView[trackGroup.length];
      for (int j = 0; j < trackGroup.length; j++) {
        // The divider goes in before the group's first track, even if all of the group's rows end
        // up hidden.
        if (j == 0) {
          root.addView(inflater.inflate(R.layout.list_divider, root, false));
        }
        int trackViewLayoutId =
            adaptiveGroups[i]
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        // Adaptive groups get multiple-choice rows, so several tracks can be toggled; other groups
        // get single-choice rows.
        CheckedTextView trackView =
            (CheckedTextView) inflater.inflate(trackViewLayoutId, root, false);
        trackView.setText(buildTrackName(trackGroup.getFormat(j)));

        trackView.setFocusable(true);
        trackView.setTag(Pair.create(i, j));
          trackView.setOnClickListener(this);
          trackView.setTextColor(Color.WHITE);
          trackView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
              @Override
              public void onFocusChange(View v, boolean hasFocus) {
                  int sdkVersion = Build.VERSION.SDK_INT;
                  if (hasFocus) {
                      if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                          final AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.btn_anim);
                          v.setBackground(avd);
                          avd.start();
                      } else
                          v.setBackground(context.getResources().getDrawable(R.drawable.btn_anim_old));
                      ((CheckedTextView) v).setTextColor(Color.BLACK);

                  } else {
                      if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                          final AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getDrawable(R.drawable.btn_anim_reverse);
                          v.setBackground(avd);
                          avd.start();
                      } else
                          v.setBackground(context.getResources().getDrawable(R.drawable.btn_anim_reverse_old));

                      ((CheckedTextView) v).setTextColor(Color.WHITE);
                  }

              }
          });
          // These checks depend on rendererIndex, not on trackType. Renderer 1 rows are rechecked
          // from selectedAudio and renderer 2 rows from selectedSubs, by case-insensitive text
          // match.
          if (rendererIndex==1)
          if (selectedAudio!=null)
              if (selectedAudio.equalsIgnoreCase(trackView.getText().toString()))
              {
                  trackView.setChecked(true);
              }
          if (rendererIndex==2) {
              if (selectedSubs != null)
                  if (selectedSubs.equalsIgnoreCase(trackView.getText().toString())) {
                      trackView.setChecked(true);

                  }
          }

          trackViews[i][j] = trackView;
          // Tracks with an unknown or already listed name are not shown.
          if (!trackView.getText().equals("unknown")) {
              // Only the first row with a given name is shown. Example: if two groups both produce
              // "English", only the first group's row is added, so the second cannot be clicked.
              if (!tracks.contains(trackView.getText().toString())) {
                  tracks.add(trackView.getText().toString());
                  root.addView(trackView);
              }
          }
      }
    }

      // Root children include dividers, so the disabled row is added for renderer 2 whenever any
      // divider or row exists.
      if (root.getChildCount()>0)
      if (rendererIndex==2)
          root.addView(disabledView);
    if (haveAdaptiveTracks) {
      randomAdaptationView =
          (CheckedTextView)
              inflater.inflate(
                  android.R.layout.simple_list_item_multiple_choice, root, false);
      // Unlike the track rows, this row keeps only the theme's selectable background and gets no
      // focus animation.
      randomAdaptationView.setBackgroundResource(selectableItemBackgroundResourceId);
      randomAdaptationView.setText(R.string.enable_random_adaptation);
      randomAdaptationView.setOnClickListener(this);
      root.addView(inflater.inflate(R.layout.list_divider, root, false));
      root.addView(randomAdaptationView);
    }

    // Applies the subtitle-disabled state to the rows just built.
    updateViews();
    return dialogView;
  }


  /**
   * Only replaces the stored override; the host sees it when onClick next pushes parameters.
   */
  public void setOverride(int group, int[] tracks, boolean enableRandomAdaptation) {
    selectionOverride = new DefaultTrackSelector.SelectionOverride(group,  tracks);
  }

}
