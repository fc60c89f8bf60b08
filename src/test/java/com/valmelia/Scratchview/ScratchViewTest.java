/*
 * Drives a ScratchView in a 200 by 200 host under Robolectric. The tests scratch it with simulated
 * drags and wait on its drawing surface to check the scratched share, the threshold and reveal
 * callbacks, reset, the scratchable switch and sound. Each test builds its view through show,
 * which wires a listener that records every reported ratio into heard and answers with ratioValue.
 * scratchSeven is the reference stroke: its exact result of 7 proves that earlier touches cleared
 * nothing.
 */
package com.valmelia.Scratchview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.ShadowHostSurfaceView;

import static host.Touch.drag;
import static host.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchViewTest {

    /**
     * The listener fills this while the test polls it with until, so it is a list that can be read
     * while it is being appended to.
     */
    private final List<Float> heard = new CopyOnWriteArrayList<Float>();
    /**
     * The threshold handed to the view through getRatioValue. 1000 is beyond the 100 that a full
     * reveal reports, and only the threshold test lowers it.
     */
    private float ratioValue = 1000;

    /** A 200 x 200 view with a 20 px brush; its ratio samples every 20 px, 100 samples. */
    private ScratchView show(int pattern) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScratchView view = new ScratchView(activity);
        view.setRevealSize(20);
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        if (pattern == 1) {
            view.setScratchPattern(bitmap);
        } else if (pattern == 2) {
            view.setScratchPattern(new BitmapDrawable(activity.getResources(), bitmap));
        } else {
            view.setScratchPattern(Color.GRAY);
        }
        view.setOnScratchListener(new IScratchView.OnScratchListener() {
            @Override
            public void onRatioChanged(boolean isRevealed, float value) {
                // Every callback must arrive with isRevealed set; a call that says otherwise fails
                // the test.
                assertTrue(isRevealed);
                heard.add(value);
            }

            @Override
            public float getRatioValue() {
                return ratioValue;
            }
        });
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        // Runs the pending layout so the view has its 200 x 200 size before its surface is made.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowHostSurfaceView.create(view);
        return view;
    }

    /** A stroke from 35 to 165 on row 100 clears the samples at x = 40 to 160 there: 7 of 100. */
    private static void scratchSeven(ScratchView view) throws InterruptedException {
        drag(view, 100, 35, 80, 165);
        // The stroke is drawn asynchronously, so the ratio is polled before its exact value is
        // checked.
        until("stroke drawn", () -> view.getScratchRatio() >= 7);
        assertEquals(7f, view.getScratchRatio(), 0);
    }

    @Test
    public void aStrokeLongerThanTwiceTheBrushClearsItsSamplesOnEachPattern() throws Exception {
        for (int pattern = 0; pattern < 3; pattern++) {
            ScratchView view = show(pattern);
            assertEquals(0f, view.getScratchRatio(), 0);
            // 40 px, twice the brush: this would clear two samples on row 40 if it scratched
            drag(view, 40, 35, 75);
            scratchSeven(view);
        }
    }

    @Test
    public void reachingTheListenersRatioRevealsAtTheNextStroke() throws Exception {
        // A threshold of 2 lies below the 7 that one reference stroke clears, so the first stroke
        // must make the listener report.
        ratioValue = 2;
        ScratchView view = show(0);
        drag(view, 100, 35, 80, 165);
        until("threshold heard", () -> !heard.isEmpty());
        assertTrue(heard.get(0) >= 2 && heard.get(0) < 100);
        // A second stroke, on row 160, turns the reached threshold into a full reveal, which is
        // reported as 100.
        drag(view, 160, 35, 80, 165);
        until("cover faded", () -> heard.contains(100f));
    }

    @Test
    public void revealFadesTheCoverAndReportsAllThenAResetGivesANewCover() throws Exception {
        ScratchView view = show(0);
        view.reveal();
        until("cover faded", () -> heard.contains(100f));
        view.resetScratch();
        // An opaque pixel at (5, 5) in the latest frame shows that the new cover has been painted.
        until("cover shown", () -> Color.alpha(ShadowHostSurfaceView.frame(view).getPixel(5, 5)) == 255);
        scratchSeven(view);
    }

    @Test
    public void resetPaintsThePatternBack() throws Exception {
        ScratchView view = show(0);
        scratchSeven(view);
        view.resetScratch();
        // Reset brings the ratio back to 0 at once, without waiting on the surface.
        assertEquals(0f, view.getScratchRatio(), 0);
    }

    @Test
    public void anUnscratchableViewIgnoresTouches() throws Exception {
        ScratchView view = show(0);
        assertTrue(view.isScratchable());
        view.setScratchable(false);
        assertFalse(view.isScratchable());
        // This stroke on row 40 would clear samples if touches were handled. The exact 7 that
        // follows shows it cleared none.
        drag(view, 40, 35, 80, 165);
        view.setScratchable(true);
        scratchSeven(view);
    }

    @Test
    public void withSoundOnAStrokePlaysAScratchSound() throws Exception {
        // Gives every shadowed media source a 1000 ms duration so the players can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ScratchView view = show(0);
        view.setSoundEffectEnalbe(true);
        drag(view, 100, 35, 80, 165);
        // Either the short or the long clip counts, since which one a stroke plays is left to the
        // view.
        assertTrue(view.mpShort.isPlaying() || view.mpLong.isPlaying());
    }
}
