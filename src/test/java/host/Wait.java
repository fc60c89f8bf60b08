/*
 * Polls a condition every 10 ms for up to five seconds, idling the main looper before each check
 * so that callbacks posted there by worker threads run. If the condition still fails, it fails the
 * test with the given message.
 */
package host;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for work on other threads, running what they post to the main looper. */
public class Wait {

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
