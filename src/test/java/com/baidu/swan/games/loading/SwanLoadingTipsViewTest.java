/*
 * Drives SwanLoadingTipsView on Robolectric's paused main looper, advancing its clock by chosen
 * steps so posted delays and animations run. The tests read visibility and text at points in a
 * tip's delay, fade-in, hold and fade-out, and count calls to the finish callback. One test shows
 * two tips in turn; the other gives a second tip while the first still shows.
 */
package com.baidu.swan.games.loading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.swan.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SwanLoadingTipsViewTest {

    /**
     * Moves the main looper's clock forward by the given time and runs everything due by then.
     */
    private static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SwanLoadingTipsView countingFinishes(AtomicInteger finished) {
        SwanLoadingTipsView view = new SwanLoadingTipsView(RuntimeEnvironment.getApplication());
        view.setTipsAnimationFinishCallback(() -> {
            finished.incrementAndGet();
            // The callback is a Kotlin function type returning Unit, so a Java lambda has to
            // return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        return view;
    }

    @Test
    public void eachTipFadesInHoldsAndFadesOutThenTheNextOne() {
        AtomicInteger finished = new AtomicInteger();
        SwanLoadingTipsView view = countingFinishes(finished);
        TextView message = view.findViewById(R.id.aiapps_games_loading_tips_message);

        // Shown after its delay and fade-in, held, then faded out (about four seconds in all).
        view.showTips("first");
        // Nothing shows at once; the tip waits for its delay first.
        assertEquals(View.GONE, view.getVisibility());
        after(1600);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("first", message.getText().toString());
        // At 4600 ms in all the tip has faded out, and the finish callback has run once.
        after(3000);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(1, finished.get());

        view.showTips("second");
        after(1600);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("second", message.getText().toString());
        after(3000);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(2, finished.get());
    }

    @Test
    public void aTipGivenWhileAnotherShowsReplacesItsHideAndFadeOut() {
        AtomicInteger finished = new AtomicInteger();
        SwanLoadingTipsView view = countingFinishes(finished);

        view.showTips("first");
        after(2600);
        // Given 2600 ms after the first tip, while it still shows.
        view.showTips("首次加载需要一点时间");
        // The first tip's hide was due 3500 ms after it was given.
        after(1600);
        // At 4200 ms in all, past the first tip's hide time, the view still shows and no finish
        // has been counted, so the first tip's hide did not run.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, finished.get());
        after(3000);
        assertEquals(View.GONE, view.getVisibility());
        // Two tips, but one finish: only the replacing tip's fade-out completes.
        assertEquals(1, finished.get());
    }
}
