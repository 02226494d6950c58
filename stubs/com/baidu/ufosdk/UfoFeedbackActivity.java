// Stand-in for the feedback/FAQ SDK's screens (com.baidu.ufosdk, not served on Maven Central): it
// only says that help and feedback are not available in this build.
package com.baidu.ufosdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UfoFeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("帮助与反馈暂不可用");
        setContentView(text);
    }
}
