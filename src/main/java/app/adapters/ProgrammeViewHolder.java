/*
 * Fills one programme row with the title, a progress bar showing how much of the airing has
 * elapsed, and the start time.
 */
package app.adapters;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.iptv.model.Programme;
import zb.zebra.iptvapplication.R;

public class ProgrammeViewHolder {
    View itemView;
    TextView title;
    public ProgrammeViewHolder(View view) {
        title = view.findViewById(R.id.textView);
        itemView = view;
    }

    public void bind(Programme programme) {
        ProgressBar progressBar  = itemView.findViewById(R.id.progressBar);
        title.setText(programme.getTitle());
        TextView startView = itemView.findViewById(R.id.startView);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH'H'mm");
        int progress = 0;

            // Progress is on a 0–100 scale: after the stop time it is 100, before the start it is
            // 0, otherwise it is the elapsed share. With start 20:00, stop 21:00 and now 20:15,
            // this gives 15/60*100 = 25. If start equals stop and now equals both, the float 0/0
            // is NaN, which the int cast turns into 0.
            progress = new Date().getTime() > programme.getStopTimestamp().getTime() ? 100 :
                    new Date().getTime() < programme.getStartTimestamp().getTime() ? 0 :
                            (int) ((float) (new Date().getTime() - programme.getStartTimestamp().getTime()) / (float) (programme.getStopTimestamp().getTime() - programme.getStartTimestamp().getTime()) * 100);
            progressBar.setProgress(progress);

            // The pattern HH'H'mm prints 20:05 as 20H05, using the default time zone.
            startView.setText(dateFormat.format(new Date(programme.getStartTimestamp().getTime())));
    }
}
