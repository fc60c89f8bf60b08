/*
 * Builds offers from JSON test data, opens them in the example OfferActivity under Robolectric,
 * and reads back what the screens show or what was logged. offer() moves Android's clock, so an
 * offer should be made just before it is opened. start() passes the offer and the wallet flag as
 * intent extras and runs the main looper. actions() and coreLogged() read the Robolectric log by
 * tag, which is how tests see what the host and the core were handed.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import example.OfferActivity;
import me.actv8.core.classes.DigitalOffer;

import static org.robolectric.Shadows.shadowOf;

/** Offers made from test data, the example host showing them, and images for the media pool. */
public class Offers {

    public static final long HOUR = 3600 * 1000L;

    /**
     * An offer expiring in three and a half days, with the given keys and values on top; the key
     * "expiresIn" sets the expiry that many ms after now. Android's clock, which the screens read
     * to the second, is set to the whole second after the real one, which the offer reads; the
     * expiry falls half a second after that, so while opening a screen takes under half a second,
     * the time left that it sees is expiresIn + 500 ms.
     */
    public static DigitalOffer offer(Object... keysAndValues) throws Exception {
        // Worked example: a real clock of 12345678 ms gives 12346000. Taking the max with the
        // shadow clock means Android's clock only moves forward when one test makes several
        // offers.
        long second = Math.max(System.currentTimeMillis(), ShadowSystem.currentTimeMillis()) / 1000 * 1000 + 1000;
        SystemClock.setCurrentTimeMillis(second);
        long base = second + 500;
        JSONObject json = new JSONObject()
                .put("offerId", "o1")
                .put("title", "Half price pizza")
                .put("subTitle", "Luigi's")
                .put("description", "Any large pizza")
                .put("expiredTime", base + 84 * HOUR);
        // Arguments come as key, value pairs. An odd count throws on the last key, and a
        // non-String key throws ClassCastException. A later key overwrites an earlier one, so
        // "expiresIn" may come anywhere in the list.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i].equals("expiresIn")) {
                json.put("expiredTime", base + ((Number) keysAndValues[i + 1]).longValue());
            } else {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return new DigitalOffer(json);
    }

    public static ActivityController<OfferActivity> start(DigitalOffer offer, boolean wallet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                .putExtra("item", offer).putExtra("wallet", wallet);
        // setup() takes the activity through create, start, resume and visible. Idling the main
        // looper then runs whatever the screen posted while starting.
        ActivityController<OfferActivity> host = Robolectric.buildActivity(OfferActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    public static OfferActivity open(DigitalOffer offer, boolean wallet) {
        return start(offer, wallet).get();
    }

    /** The actions the example host was handed, in order. */
    public static List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OfferActivity")) {
            // Strips every "action " from each message, so a message under this tag without that
            // prefix comes back unchanged.
            actions.add(item.msg.replace("action ", ""));
        }
        return actions;
    }

    /** Whether the core library stand-in logged this message: what it was handed for the server. */
    public static boolean coreLogged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoreLibrary")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The bitmap an ImageView shows, or null. */
    public static Bitmap bitmap(Activity screen, int id) {
        Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Writes a one-colour PNG image to dir and gives its file: URL. */
    public static String image(File dir, String name, int color) throws Exception {
        // PNG is lossless, so the colour is kept exactly and the quality argument has no effect; 8
        // by 8 pixels is enough to compare colours.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: URI can be opened through java.net.URL, which is how CoreLibrary.load reads
        // media.
        return file.toURI().toString();
    }
}
