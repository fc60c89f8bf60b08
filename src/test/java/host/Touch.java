/*
 * Sends one finger gesture straight to a view: down at the first x, one move for each further x,
 * and up at the last, all on row y and sharing one event time. An empty xs throws.
 */
package host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on a view. */
public class Touch {

    /** Touches down at xs[0], moves through the other xs along row y, and lifts. */
    public static void drag(View view, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }
}
