/*
 * Each test resolves a MessageDialogConfig against an activity, which fills in settings such as
 * dialogSetting, then hands it with a MessageTemplate to DialogBuilder, which shows a DialogBasic.
 * The template's views are read only after the main looper is idled, because the dialog appears
 * through a fragment transaction. One test covers the shown text, the buttons, the window layout
 * and the click callback. One covers activity recreation. One covers how the button count sets the
 * width offset.
 */
package com.brivitor.sdk.base.uibase.dialog.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.baidu.yunapp.wk.FreshProcess;
import com.brivitor.sdk.base.uibase.dialog.config.MessageDialogConfig;
import com.brivitor.sdk.base.uibase.dialog.template.MessageTemplate;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's dialog framework: a message dialog built from its config through the resolver, the
 * builder and the message template.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Title, content and first button are fixed. A null btnText2 stands for a single-button
     * dialog, which the tests expect to hide btn02 and keep the width offset at 1.
     */
    private static MessageDialogConfig config(String btnText2) {
        MessageDialogConfig given = new MessageDialogConfig();
        given.title = "提示";
        given.content = "云手机即将到期";
        given.btnText1 = "知道了";
        given.btnText2 = btnText2;
        return given;
    }

    @Test
    public void messageDialogShowsItsConfigAndRunsItsButton() {
        MessageDialogConfig config = DialogConfigResolver.resolve(activity, config(null));
        List<BaseDialog> clicked = new ArrayList<>();
        MessageTemplate template = new MessageTemplate();
        DialogBasic<MessageTemplate> dialog = new DialogBuilder<>(config, template)
                .setClickListener1((d, v) -> clicked.add(d))
                .show(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("提示", template.tvTitle.getText().toString());
        assertEquals("云手机即将到期", template.tvContent.getText().toString());
        // Shifting the ARGB color right by 24 leaves only its alpha byte: 0xFF333333 gives 255,
        // while a fully transparent 0x00333333 gives 0 and would fail.
        assertNotEquals("the text shows", 0, template.tvContent.getCurrentTextColor() >>> 24);
        assertEquals(View.VISIBLE, template.btn01.getVisibility());
        assertEquals("no second text, no second button", View.GONE, template.btn02.getVisibility());
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, dialog.getDialog().getWindow().getAttributes().height);
        assertEquals(Gravity.CENTER, dialog.getDialog().getWindow().getAttributes().gravity);

        // The listener gets the dialog as its first argument, so the one recorded entry must be
        // the same DialogBasic that show returned.
        template.btn01.performClick();
        assertEquals(1, clicked.size());
        assertSame(dialog, clicked.get(0));
    }

    @Test
    public void aRecreatedDialogWithoutItsTemplateCloses() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new DialogBuilder<>(DialogConfigResolver.resolve(activity, config(null)), new MessageTemplate()).show(screen.get());
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation restores fragments from saved state, and the template given in code is not
        // part of that state, so the restored dialog is expected to close rather than stay under
        // its tag.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("DialogBuilder"));
    }

    @Test
    public void twoButtonsWidenTheDialog() {
        MessageDialogConfig one = DialogConfigResolver.resolve(activity, config(null));
        MessageDialogConfig two = DialogConfigResolver.resolve(activity, config("取消"));
        // A second button text raises the offset from 1 to 1.25, and the text itself passes
        // through unchanged.
        assertEquals(1f, one.dialogSetting.widthOffset, 0f);
        assertEquals(1.25f, two.dialogSetting.widthOffset, 0f);
        assertEquals("取消", two.btnText2);
    }
}
