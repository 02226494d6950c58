package com.daldato.optimizer.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.yunapp.R;

/**
 * The app's dialog with a positive and a negative button, reusable: reset clears it for its next
 * use.
 */
public class DxDialog extends CommonDialog {

    public DxDialog(Context context) {
        super(context);
    }

    /**
     * Clears the message and the buttons' listeners.
     */
    public void reset() {
        setMessage("");
        setOkBtn(R.string.dx_common_ok, null);
        setCancelBtn(R.string.dx_common_cancel, null);
    }

    /**
     * The message as it is given, spans and all.
     */
    public void setMessage(CharSequence message) {
        ((TextView) findViewById(R.id.dx_dialog_message)).setText(message);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setOkBtn(textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setCancelBtn(textId, listener);
    }

    public Button getPositiveButton() {
        return findViewById(R.id.dx_dialog_ok);
    }
}
