/*
 * A clickable row with a description text and a radio image whose background shows the checked
 * state. The description comes from the gb_desc XML attribute and is read before init() so the
 * inflated text view can show it. GBRadioGroup toggles the state through setChecked, and the view
 * itself stores no checked flag.
 */
package com.baidu.gamebox.module.feedback;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamebox.R;
import com.baidu.gamebox.module.ad.DimenUtils;

public class GBRadioView extends LinearLayout {

    private String description;
    private ImageView radioButton;

    public GBRadioView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Reading the attribute before init() is required, because init() writes description into
        // the text view.
        TypedArray xmlAttr = context.obtainStyledAttributes(attributeSet, R.styleable.gb_RadioView);
        description = xmlAttr.getString(R.styleable.gb_RadioView_gb_desc);
        // The TypedArray is recycled right after the single read.
        xmlAttr.recycle();
        init(context);
    }

    public GBRadioView(Context context) {
        super(context);
        // Built from code, description stays null and the text view shows no text.
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        // Same padding on left and right, none on top and bottom.
        setPadding(DimenUtils.getDimensionPixelSize(context, R.dimen.gb_game_feedback_radio_margin), 0,
                DimenUtils.getDimensionPixelSize(context, R.dimen.gb_game_feedback_radio_margin), 0);

        inflate(context, R.layout.gb_feed_back_item, this);
        TextView desc = (TextView) findViewById(R.id.radio_desc);
        desc.setText(description);
        radioButton = (ImageView) findViewById(R.id.radio_btn);
        // Every row starts in the unchecked look.
        radioButton.setBackgroundResource(R.drawable.gb_radio_nomal);
    }

    public void setChecked(boolean checked) {
        // Only the image background changes; no state is kept, so GBRadioGroup must set every row
        // on each click.
        if (checked) {
            radioButton.setBackgroundResource(R.drawable.gb_radio_pressed);
        } else {
            radioButton.setBackgroundResource(R.drawable.gb_radio_nomal);
        }
    }
}
