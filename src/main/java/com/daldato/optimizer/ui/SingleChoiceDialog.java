/*
 * Puts a single-choice ListView in place of CommonDialog's message and hides OK, so tapping a row
 * is the only way to choose. setItems fills the rows, and setSelection marks the current one. A
 * tap reports the row's position to the listener and then dismisses; Cancel closes without a
 * report.
 */
package com.daldato.optimizer.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.yunapp.R;

/**
 * A CommonDialog that lists items to pick one of: a pick tells the listener and closes the dialog;
 * Cancel closes it.
 */
public class SingleChoiceDialog extends CommonDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final ListView mList;
    private OnItemSelectedListener mListener;

    public SingleChoiceDialog(Context context) {
        super(context);
        mList = new ListView(context);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemSelected(position);
                }
                // Uses dismiss, not cancel, so an OnCancelListener hears only the Cancel button
                // and the back key, never a pick.
                dismiss();
            }
        });
        setContentView(mList);
        // Without OK, the dialog can only close through a pick, Cancel or back.
        findViewById(R.id.dx_dialog_ok).setVisibility(View.GONE);
        setCancelBtn(R.string.dx_common_cancel, null);
    }

    public SingleChoiceDialog setItems(String[] items) {
        mList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        return this;
    }

    /**
     * Marks the item at position as the current choice; -1 marks none.
     */
    public SingleChoiceDialog setSelection(int position) {
        // Clearing first means no earlier check stays beside the new one, and -1 leaves nothing
        // checked.
        mList.clearChoices();
        if (position >= 0) {
            mList.setItemChecked(position, true);
        }
        return this;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
