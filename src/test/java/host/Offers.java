package host;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import example.OfferActivity;
import me.actv8.core.classes.DigitalOffer;

import static org.robolectric.Shadows.shadowOf;

/** Offers made from test data, and the example host showing them. */
public class Offers {

    public static final long HOUR = 3600 * 1000L;

    /** An offer expiring in three days, with the given keys and values on top. */
    public static DigitalOffer offer(Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject()
                .put("offerId", "o1")
                .put("title", "Half price pizza")
                .put("subTitle", "Luigi's")
                .put("description", "Any large pizza")
                .put("expiredTime", System.currentTimeMillis() + 72 * HOUR);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new DigitalOffer(json);
    }

    public static OfferActivity open(DigitalOffer offer, boolean wallet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                .putExtra("item", offer).putExtra("wallet", wallet);
        OfferActivity activity = Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
