/*
 * Checks the wallet screen's action buttons and its expiry banner, opening a fresh host with
 * wallet set to true for every offer. Each button case is reduced to one string, the resource
 * names of the visible buttons in a fixed order, so it is a single equality. The click test reads
 * back from the host's log which action each button handed over.
 */
package fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import me.actv8.core.actv8_ui.R;

import static host.Offers.HOUR;
import static host.Offers.actions;
import static host.Offers.offer;
import static host.Offers.open;
import static host.Offers.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WalletDetailTest {

    /**
     * "no container" means the whole button row is hidden, which differs from "", where the row
     * shows but none of its buttons do. The order redeemInStore, redeemOnline, addToCalendar comes
     * from this array, not from the layout.
     */
    private static String buttons(Activity screen) {
        if (screen.findViewById(R.id.button_container_v2).getVisibility() != View.VISIBLE) {
            return "no container";
        }
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.redeemInStore, R.id.redeemOnline, R.id.addToCalendar}) {
            if (screen.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.append(screen.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        return shown.toString().trim();
    }

    private static String buttons(Object... keysAndValues) throws Exception {
        return buttons(open(offer(keysAndValues), true));
    }

    @Test
    public void theButtonsFollowTheTypeTheRedeemMethodAndTheUpc() throws Exception {
        // A calendar offer shows only the calendar button whatever its upc. Redeem method 0 hides
        // the row, 1 shows the in-store button only with a non-empty upc, and 2 shows the online
        // button.
        assertEquals("addToCalendar", buttons("promotionType", "calendar", "upc", "123", "redeemMethod", 0));
        assertEquals("no container", buttons("upc", "123", "redeemMethod", 0));
        assertEquals("redeemInStore", buttons("upc", "123", "redeemMethod", 1));
        assertEquals("", buttons("upc", "", "redeemMethod", 1));
        assertEquals("", buttons("redeemMethod", 1));
        assertEquals("redeemOnline", buttons("upc", "123", "redeemMethod", 2));
    }

    @Test
    public void aRedeemedOfferShowsRedeemedOnBlueAndAnExpiredOneNoButton() throws Exception {
        Activity redeemed = open(offer("upc", "123", "redeemMethod", 1, "redeemed", true), true);
        assertEquals("Redeemed", text(redeemed, R.id.timeDetail));
        assertEquals(redeemed.getColor(R.color.expiringRedeemBlue),
                ((ColorDrawable) redeemed.findViewById(R.id.timerContainer).getBackground()).getColor());
        assertEquals("", buttons(redeemed));
        // Per offer(), expiresIn of minus one hour leaves the time left at -HOUR + 500 ms, which
        // is still negative, so the offer is already expired when the screen opens.
        assertEquals("", buttons("upc", "123", "redeemMethod", 1, "expiresIn", -HOUR));
        assertEquals("", buttons("promotionType", "calendar", "expiresIn", -HOUR));
    }

    @Test
    public void eachButtonHandsItsActionToTheHost() throws Exception {
        open(offer("upc", "123", "redeemMethod", 1), true).findViewById(R.id.redeemInStore).performClick();
        open(offer("redeemMethod", 2), true).findViewById(R.id.redeemOnline).performClick();
        open(offer("promotionType", "calendar"), true).findViewById(R.id.addToCalendar).performClick();
        // The log is reset between tests, so these three clicks are the only actions recorded, in
        // the order they were clicked.
        assertEquals(Arrays.asList("RedeemInStoreAction", "RedeemOnlineAction", "SaveToCalendarAction"), actions());
    }
}
