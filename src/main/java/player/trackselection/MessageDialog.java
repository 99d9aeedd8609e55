package player.trackselection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message from the licence server (setMessage, then show) with an OK button that closes it.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
