// Stand-in for the feedback/FAQ SDK's feedback screen (com.baidu.ufosdk, not served on Maven
// Central): a plain form, the feedback text and a contact, sent with the channel id and the CUID to
// the app's server (UfoSDK.send).
package com.baidu.ufosdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class UfoFeedbackActivity extends Activity {

    EditText mContent;
    EditText mContact;
    Button mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int channelId = getIntent().getIntExtra(UfoSDK.EXTRA_CHANNEL_ID, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (UfoSDK.sListBgColor != 0) {
            root.setBackgroundColor(UfoSDK.sListBgColor);
        }
        mContent = new EditText(this);
        mContent.setHint("请描述您遇到的问题或建议");
        mContent.setMinLines(4);
        mContact = new EditText(this);
        mContact.setHint("联系方式（QQ/手机/邮箱）");
        mSend = new Button(this);
        mSend.setText("提交");
        if (UfoSDK.sSentBtnTextColor != 0) {
            mSend.setTextColor(UfoSDK.sSentBtnTextColor);
        }
        root.addView(mContent);
        root.addView(mContact);
        root.addView(mSend);
        setContentView(root);

        mSend.setOnClickListener(v -> {
            final String content = mContent.getText().toString().trim();
            final String contact = mContact.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                return;
            }
            mSend.setEnabled(false);
            new Thread(() -> {
                final boolean sent = UfoSDK.send(channelId, content, contact);
                runOnUiThread(() -> {
                    mSend.setEnabled(true);
                    if (sent) {
                        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }, "ufo-send").start();
        });
    }
}
