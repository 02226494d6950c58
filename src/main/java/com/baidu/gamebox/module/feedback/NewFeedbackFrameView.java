/*
 * Holds the feedback text and contact fields of the feedback form and moves their contents to and
 * from FeedbackPrefs. The fields are looked up in onFinishInflate, so the getters and setters work
 * only after the view has been inflated from XML.
 */
package com.baidu.gamebox.module.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.baidu.yunapp.R;

/**
 * 意见反馈内容及联系方式的输入界面
 *
 */
public class NewFeedbackFrameView extends RelativeLayout {

    // 反馈内容、联系方式
    private EditText feedbackView;
    private EditText contactView;

    public NewFeedbackFrameView(Context context) {
        super(context);
    }

    public NewFeedbackFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewFeedbackFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        feedbackView = (EditText) findViewById(R.id.feedback);
        contactView = (EditText) findViewById(R.id.contact);
    }

    /**
     * 获取反馈内容
     *
     * @return  反馈内容
     */
    public CharSequence getFeedback() {
        // Returns the EditText's live Editable, not a copy, so later typing changes what a caller
        // holds unless it calls toString().
        return feedbackView.getText();
    }

    /**
     * 获取联系方式
     *
     * @return  联系方式
     */
    public CharSequence getContact() {
        return contactView.getText();
    }

    /**
     * 设置反馈内容
     *
     * @param feedback 反馈内容
     */
    public void setFeedback(CharSequence feedback) {
        feedbackView.setText(feedback);
    }

    /**
     * 设置联系方式
     *
     * @param contact   联系方式
     */
    public void setContact(CharSequence contact) {
        contactView.setText(contact);
    }

    /**
     * 清除用户输入项
     */
    public void clearInputs() {
        // Passes null to FeedbackPrefs as well as to the fields, which replaces whatever
        // saveInputs stored before.
        feedbackView.setText(null);
        contactView.setText(null);

        final Context context = getContext();
        FeedbackPrefs.setFeedback(context, null);
        FeedbackPrefs.setContact(context, null);
    }

    /**
     * 暂存用户输入
     */
    public void saveInputs() {
        final Context context = getContext();
        // Stores trimmed text, so "  hi  " comes back from restoreInputs as "hi"; blank input is
        // passed as an empty string.
        FeedbackPrefs.setFeedback(context, getFeedback().toString().trim());
        FeedbackPrefs.setContact(context, getContact().toString().trim());
    }

    /**
     * 恢复用户输入
     */
    public void restoreInputs() {
        final Context context = getContext();
        setFeedback(FeedbackPrefs.getFeedback(context));
        setContact(FeedbackPrefs.getContact(context));
    }
}
