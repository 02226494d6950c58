// Stand-in for the feedback/FAQ SDK's help screen (com.baidu.ufosdk, not served on Maven Central):
// the app server's FAQ entries of the channel in a list (UfoSDK.faq), in the list colours set on
// UfoSDK, and with bottom entrance 1 a button to the feedback form.
package com.baidu.ufosdk;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UfoFaqActivity extends Activity {

    ListView mList;
    TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int channelId = getIntent().getIntExtra(UfoSDK.EXTRA_CHANNEL_ID, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mEmpty = new TextView(this);
        mEmpty.setText("加载中…");
        mList = new ListView(this);
        if (UfoSDK.sListBgColor != 0) {
            root.setBackgroundColor(UfoSDK.sListBgColor);
        }
        if (UfoSDK.sListDividerColor != 0) {
            mList.setDivider(new ColorDrawable(UfoSDK.sListDividerColor));
            mList.setDividerHeight(1);
        }
        root.addView(mEmpty);
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (UfoSDK.sFaceBottomEntrance == 1) {
            Button feedback = new Button(this);
            feedback.setText("意见反馈");
            if (UfoSDK.sSentBtnTextColor != 0) {
                feedback.setTextColor(UfoSDK.sSentBtnTextColor);
            }
            feedback.setOnClickListener(v -> startActivity(UfoSDK.getFeedbackManualIntent(this, channelId)));
            root.addView(feedback);
        }
        setContentView(root);

        new Thread(() -> {
            final JSONArray entries = UfoSDK.faq(channelId);
            runOnUiThread(() -> show(entries));
        }, "ufo-faq").start();
    }

    private void show(JSONArray entries) {
        if (entries == null) {
            mEmpty.setText("加载失败，请检查网络");
            return;
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                rows.add(entry.optString("question") + "\n" + entry.optString("answer"));
            }
        }
        mEmpty.setText(rows.isEmpty() ? "暂无常见问题" : "常见问题");
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
