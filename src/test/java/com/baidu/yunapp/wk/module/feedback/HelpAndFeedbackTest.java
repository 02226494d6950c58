/*
 * Follows the My tab's help entry to the FAQ and on to the feedback form, against a local app
 * server with a fresh process per test. The test switches the tabbed home to the My page, waits
 * for the help view and clicks it. It opens the FAQ activity that click starts, checks the entries
 * listed, and opens the form from the feedback button. After filling and submitting the form, it
 * reads what the server's UfoPart received. The static helpers walk a view tree with collect to
 * find text views, edit texts, and buttons by their text.
 */
package com.baidu.yunapp.wk.module.feedback;

import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.ufosdk.UfoFaqActivity;
import com.baidu.ufosdk.UfoFeedbackActivity;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.UfoPart;
import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.baidu.yunapp.wk.module.my.MyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The My tab's help row: the FAQ from the app's server, and from it the feedback form, sent to the
 * server with the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        FreshProcess.end();
        server.stop();
    }

    @Test
    public void helpRowListsTheServersFaqAndItsFormSendsFeedbackWithTheChannel() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // change takes the My page's index in the home's fragment list, so the test does not
        // depend on where the page sits.
        home.change(home.fragmentData().indexOf(MyFragment.class));
        // Polls until a My fragment has a view and its help view has been set.
        waitFor(() -> myFragment(home) != null && myFragment(home).mHelpView != null);
        myFragment(home).mHelpView.performClick();

        Intent faqIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(UfoFaqActivity.class.getName(), faqIntent.getComponent().getClassName());
        UfoFaqActivity faq = Robolectric.buildActivity(UfoFaqActivity.class, faqIntent).setup().get();
        // The entries load from the server, so the FAQ's visible texts are polled for the expected
        // one.
        waitFor(() -> texts(faq.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("游戏加载很慢")));
        // The booster's own entry is not for the My tab's channel.
        assertTrue(texts(faq.getWindow().getDecorView()).stream().noneMatch(t -> t.startsWith("加速器")));

        button(faq.getWindow().getDecorView(), "意见反馈").performClick();
        Intent formIntent = shadowOf(faq).getNextStartedActivity();
        UfoFeedbackActivity form = Robolectric.buildActivity(UfoFeedbackActivity.class, formIntent).setup().get();
        // The first edit text takes the content and the second the contact, matching the fields
        // checked on the server below.
        editTexts(form).get(0).setText("画面卡顿");
        editTexts(form).get(1).setText("qq 10001");
        button(form.getWindow().getDecorView(), "提交").performClick();
        // The form finishes once it has sent the feedback; only then are the received entries
        // read.
        waitFor(form::isFinishing);

        List<UfoPart.Feedback> sent = server.part(UfoPart.class).received();
        assertEquals(1, sent.size());
        // The channel is the My fragment's own, the same channel whose FAQ leaves out the booster
        // entry.
        assertEquals(UfoManager.CHANNEL_ID_MY_FRAGMENT, sent.get(0).channelId);
        assertEquals("画面卡顿", sent.get(0).content);
        assertEquals("qq 10001", sent.get(0).contact);
        assertEquals(DeviceUtils.getCUID(), sent.get(0).cuid);
    }

    /**
     * Returns the first My fragment that has a view, or null while none is attached; waitFor calls
     * it repeatedly.
     */
    private static MyFragment myFragment(HomeTabActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment && fragment.getView() != null) {
                return (MyFragment) fragment;
            }
        }
        return null;
    }

    private static List<android.widget.EditText> editTexts(android.app.Activity activity) {
        List<android.widget.EditText> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), android.widget.EditText.class, found);
        return found;
    }

    /**
     * contentEquals compares the text's characters, so styled text also matches; when no button
     * carries the text, an AssertionError names it.
     */
    private static Button button(View root, String text) {
        List<Button> found = new ArrayList<>();
        collect(root, Button.class, found);
        for (Button button : found) {
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first in child order, adding a view before its children; Button and EditText extend
     * TextView, so texts also collects their text.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
