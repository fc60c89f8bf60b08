/*
 * Tests how the catch screen sets up its buttons, texts and body image from an offer's fields.
 * Each offer is opened through host.Offers.open, and the actions the screen reports are read back
 * with actions(). The fields varied are scratcherType, promotionType, expiresIn, redeemMethod,
 * promoContentType and the seen flag.
 */
package fragments;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import me.actv8.core.actv8_ui.R;
import me.actv8.core.classes.DigitalOffer;
import module.MediaPool.MediaUtils;

import static host.Offers.HOUR;
import static host.Offers.actions;
import static host.Offers.bitmap;
import static host.Offers.image;
import static host.Offers.offer;
import static host.Offers.open;
import static host.Offers.text;
import static host.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatchDetailTest {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void thePlainScreenHandsItsActionsAndMarksTheOfferSeen() throws Exception {
        DigitalOffer offer = offer("scratcherType", 0);
        Activity screen = open(offer, false);
        // Opening the screen alone marks the offer seen.
        assertTrue(offer.getOfferInfoLight().isSeen());
        for (int id : new int[] {R.id.saveToWallet, R.id.noThank, R.id.redeemOnline}) {
            screen.findViewById(id).performClick();
        }
        // Each button reports its own action, in the order the buttons were clicked.
        assertEquals(Arrays.asList("SaveToWalletAction", "NoThanksAction", "BuyNowAction"), actions());
        // an offer already seen is not scratched again
        assertNull(open(offer("scratcherType", 1, "seen", true), false).findViewById(R.id.scratch_view));
    }

    @Test
    public void anAlertOrExpiredOfferGetsOneFullWidthOkButton() throws Exception {
        for (DigitalOffer offer : new DigitalOffer[] {offer("scratcherType", 1, "promotionType", "alert"),
                offer("scratcherType", 2, "expiresIn", -HOUR)}) {
            Activity screen = open(offer, false);
            Button ok = screen.findViewById(R.id.noThank);
            assertEquals("OK", ok.getText().toString());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ok.getLayoutParams().width);
            assertEquals(View.GONE, visibility(screen, R.id.saveToWallet));
            assertEquals(View.GONE, visibility(screen, R.id.redeemOnline));
            assertEquals("Sorry, no luck this time. Try again!", text(screen, R.id.promCatchTextView));
        }
    }

    @Test
    public void thePromotionTypeAndRedeemMethodSetTheButtons() throws Exception {
        Activity prize = open(offer("scratcherType", 1, "promotionType", "prize"), false);
        assertEquals("Prize details", text(prize, R.id.saveToWallet));
        assertEquals(View.GONE, visibility(prize, R.id.noThank));
        assertEquals("Your prize was saved to your wallet automatically", text(prize, R.id.promCatchTextView));
        // Prize details reports RedeemPrizeAction, not a wallet save.
        prize.findViewById(R.id.saveToWallet).performClick();

        Activity calendar = open(offer("scratcherType", 1, "promotionType", "calendar"), false);
        assertEquals(View.GONE, visibility(calendar, R.id.saveToWallet));
        assertEquals(View.GONE, visibility(calendar, R.id.redeemOnline));
        assertEquals(View.VISIBLE, visibility(calendar, R.id.addToCalendar));
        calendar.findViewById(R.id.addToCalendar).performClick();
        // The list holds the actions from both screens opened here, the prize screen's first.
        assertEquals(Arrays.asList("RedeemPrizeAction", "SaveToCalendarAction"), actions());

        // Redeem method 1 hides the online button, and method 2 shows it.
        assertEquals(View.GONE, visibility(open(offer("scratcherType", 1, "redeemMethod", 1), false), R.id.redeemOnline));
        assertEquals(View.VISIBLE, visibility(open(offer("scratcherType", 1, "redeemMethod", 2), false), R.id.redeemOnline));
    }

    @Test
    public void theContentTypeSetsTheBodyImageAndTheDescription() throws Exception {
        // Relative media names resolve against the temporary folder, where body.png is red and
        // thumb.png is blue.
        MediaUtils.mediaServerUrl = media.getRoot().toURI().toString();
        image(media.getRoot(), "body.png", Color.RED);
        image(media.getRoot(), "thumb.png", Color.BLUE);
        Activity message = open(offer("scratcherType", 1, "promoContentType", 0), false);
        assertEquals(View.GONE, visibility(message, R.id.in_body_image_wrapper_layout));
        assertEquals(View.VISIBLE, visibility(message, R.id.promCatchTextView));

        // Types 1 and 2 show the body file, and types 3 and 4 show its thumbnail, as the expected
        // colours show.
        int[] colors = {Color.RED, Color.RED, Color.BLUE, Color.BLUE};
        for (int type = 1; type <= 4; type++) {
            Activity screen = open(offer("scratcherType", 1, "promoContentType", type,
                    "body_media_file", "body.png", "body_media_thumb", "thumb.png"), false);
            assertEquals(View.VISIBLE, visibility(screen, R.id.in_body_image_wrapper_layout));
            // The body image loads asynchronously, so the test waits for it.
            until("body image", () -> bitmap(screen, R.id.inBodyImage) != null);
            assertEquals(colors[type - 1], bitmap(screen, R.id.inBodyImage).getPixel(0, 0));
            // Even types cut the description to one line; odd types leave it unlimited.
            assertEquals(type % 2 == 0 ? 1 : Integer.MAX_VALUE, ((TextView) screen.findViewById(R.id.scratcher_info_desc)).getMaxLines());
            ViewGroup wrapper = screen.findViewById(R.id.in_body_image_wrapper_layout);
            // Types 3 and 4 add a second child to the wrapper, which is clicked to play the media.
            assertEquals(type >= 3 ? 2 : 1, wrapper.getChildCount());
            if (type >= 3) {
                wrapper.getChildAt(1).performClick();
            }
        }
        // One PlayMediaAction each comes from types 3 and 4.
        assertEquals(Arrays.asList("PlayMediaAction", "PlayMediaAction"), actions());
    }
}
