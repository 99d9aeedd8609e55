package player.trackselection;

import android.content.Context;

/**
 * Tells that the activation code is bound to another box: the server's message and the code id
 * (setCodeId, setMessage, then show), with an OK button that closes it.
 */
public class StbChangedDialog extends MessageDialog {
    private CharSequence message = "";
    private int codeId;

    public StbChangedDialog(Context context) {
        super(context);
    }

    public void setCodeId(int codeId) {
        this.codeId = codeId;
        showText();
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        showText();
    }

    private void showText() {
        super.setMessage(message + "\nID : " + codeId);
    }
}
