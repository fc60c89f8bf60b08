/*
 * Opens one offer in the example host three ways and checks that each screen shows its title,
 * brand line and description. A wallet screen also has the in-store redeem button. Two non-wallet
 * screens differ only by scratcherType: 0 gives a save-to-wallet button and no scratch view, and 1
 * gives the scratch view.
 */
package fragments;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.actv8.core.actv8_ui.R;
import me.actv8.core.classes.DigitalOffer;

import static host.Offers.offer;
import static host.Offers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The offer's subTitle is only "Luigi's", so the brand check expects the screen to add the
     * "From " prefix itself.
     */
    private static void assertShows(Activity screen) {
        assertEquals("Half price pizza", ((TextView) screen.findViewById(R.id.itemDetailTitle)).getText().toString());
        assertEquals("From Luigi's", ((TextView) screen.findViewById(R.id.itemDetailBrand)).getText().toString());
        assertEquals("Any large pizza", ((TextView) screen.findViewById(R.id.itemDetailDescription)).getText().toString());
    }

    @Test
    public void eachScreenOpensInTheExampleHost() throws Exception {
        Activity wallet = open(offer("upc", "012345678905"), true);
        assertShows(wallet);
        assertNotNull(wallet.findViewById(R.id.redeemInStore));

        Activity plainCatch = open(offer("scratcherType", 0), false);
        assertShows(plainCatch);
        assertNotNull(plainCatch.findViewById(R.id.saveToWallet));
        assertNull(plainCatch.findViewById(R.id.scratch_view));

        Activity scratch = open(offer("scratcherType", 1), false);
        assertShows(scratch);
        assertNotNull(scratch.findViewById(R.id.scratch_view));
    }
}
