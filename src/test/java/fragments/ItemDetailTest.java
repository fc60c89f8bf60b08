/*
 * Tests the offer detail screen: the terms toggle, the logo and network icons, the reporting of
 * media without an address, the scroll-linked pager, and the expiry timer's text, colour and
 * ticking. The timer tests run on Robolectric's paused main looper, so idleFor moves the clock
 * forward and runs whatever was scheduled in that span. timer and timerColor read the timer's text
 * and its background colour.
 */
package fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import example.OfferActivity;
import me.actv8.core.actv8_ui.R;
import me.actv8.core.classes.DigitalOffer;

import static host.Offers.HOUR;
import static host.Offers.bitmap;
import static host.Offers.coreLogged;
import static host.Offers.image;
import static host.Offers.offer;
import static host.Offers.open;
import static host.Offers.start;
import static host.Offers.text;
import static host.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private static void idleFor(Duration duration) {
        // Advances the main looper's clock, running the delayed tasks that fall due, such as the
        // timer's ticks and the fade.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String timer(Activity screen) {
        return text(screen, R.id.timeDetail);
    }

    private static int timerColor(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.timerContainer).getBackground()).getColor();
    }

    @Test
    public void theTermsButtonShowsTheTermsThenHidesThemAfterTheirFade() throws Exception {
        Activity screen = open(offer("terms", "<b>Mondays</b> only"), false);
        TextView terms = screen.findViewById(R.id.tncText);
        Button button = screen.findViewById(R.id.tncBtn);
        assertEquals(View.GONE, terms.getVisibility());
        button.performClick();
        // The terms are parsed as HTML, so the bold tags leave only their text.
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals("Mondays only", terms.getText().toString());
        assertEquals("Hide offer terms & conditions", button.getText().toString());
        button.performClick();
        assertEquals("See offer terms & conditions", button.getText().toString());
        // Hiding waits for the fade: the terms stay visible until a second has passed.
        assertEquals(View.VISIBLE, terms.getVisibility());
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, terms.getVisibility());
    }

    @Test
    public void theLogoAndNetworkIconLoadLaterThenAtOnce() throws Exception {
        DigitalOffer offer = offer("fromImg", image(media.getRoot(), "logo.png", Color.RED),
                "networkImg", image(media.getRoot(), "network.png", Color.BLUE));
        Activity first = open(offer, false);
        // The first screen fetches both icons asynchronously; the second, opened after that, has
        // them at once.
        until("icons loaded", () -> bitmap(first, R.id.itemFromIcon) != null && bitmap(first, R.id.itemNetworkIcon) != null);
        for (Activity screen : new Activity[] {first, open(offer, false)}) {
            assertEquals(Color.RED, bitmap(screen, R.id.itemFromIcon).getPixel(0, 0));
            assertEquals(Color.BLUE, bitmap(screen, R.id.itemNetworkIcon).getPixel(0, 0));
            // With no brand name in the offer, only the prefix is shown.
            assertEquals("From ", text(screen, R.id.itemDetailBrand));
        }
    }

    @Test
    public void mediaWithoutAnAddressAreReported() throws Exception {
        JSONArray medias = new JSONArray()
                .put(new JSONObject().put("type", "image").put("url", ""))
                .put(new JSONObject().put("type", "video").put("url", "clip.mp4"))
                .put(new JSONObject().put("type", "image").put("url", "shop.png"));
        open(offer("medias", medias), false);
        // Of the three entries, the empty image address and the video without a thumbnail count as
        // bad; shop.png does not.
        assertTrue(coreLogged("report MediaAccessError: {promotionID:o1, errorMsg: 'Error generating media caroussel : 2 bad medias urls.'}"));
    }

    @Test
    public void scrollingShiftsThePagerByHalfTheScroll() throws Exception {
        Activity screen = open(offer("description", "line\n".repeat(80)), false);
        // The 80 lines make the content tall enough to scroll by 200 px.
        screen.findViewById(R.id.item_scroll_View).scrollTo(0, 200);
        // The pager moves against the scroll at half its distance: scrolling 200 down gives -100.
        assertEquals(-100, screen.findViewById(R.id.viewPager).getScrollY());
    }

    @Test
    public void moreThan24WholeHoursLeftShowsDays() throws Exception {
        // Without expiresIn, the offer shows three days left.
        assertEquals("Expiring: 3 days", timer(open(offer(), false)));
        // 25 hours is more than 24 whole hours, so it reads as one day.
        assertEquals("Expiring: 1 day", timer(open(offer("expiresIn", 25 * HOUR), false)));
        // 24 h 59 min is 24 whole hours: the countdown, which leaves out whole days
        assertEquals("Expiring: 00:59:00", timer(open(offer("expiresIn", 25 * HOUR - 60000), false)));
    }

    @Test
    public void lessLeftTicksEachSecondAndTurnsOrangeUnder23h59() throws Exception {
        Activity screen = open(offer("expiresIn", 24 * HOUR - 30000), false);
        assertEquals("Expiring: 23:59:30", timer(screen));
        // With 23:59:30 left, the timer is still green.
        assertEquals(screen.getColor(R.color.expiringGreen), timerColor(screen));
        idleFor(Duration.ofSeconds(1));
        assertEquals("Expiring: 23:59:29", timer(screen));
        idleFor(Duration.ofSeconds(30));
        // 31 ticks later, 23:58:59 is under 23:59:00 and the background has turned orange.
        assertEquals("Expiring: 23:58:59", timer(screen));
        assertEquals(screen.getColor(android.R.color.holo_orange_light), timerColor(screen));
    }

    @Test
    public void atTheEndTheTimerShowsExpiredOnRedAndSavingStops() throws Exception {
        Activity screen = open(offer("expiresIn", 2000L), false);
        assertTrue(screen.findViewById(R.id.saveToWallet).isEnabled());
        // Three simulated seconds take the two-second countdown past zero.
        idleFor(Duration.ofSeconds(3));
        assertEquals("Expired", timer(screen));
        assertEquals(screen.getColor(android.R.color.holo_red_light), timerColor(screen));
        // Once the offer has expired, the save button is disabled.
        assertFalse(screen.findViewById(R.id.saveToWallet).isEnabled());
    }

    @Test
    public void anAlertWithLessThanADayLeftHidesTheTimerAndTheSaveBar() throws Exception {
        Activity soon = open(offer("promotionType", "alert", "expiresIn", 2 * HOUR), false);
        assertEquals(View.GONE, soon.findViewById(R.id.timerContainer).getVisibility());
        // The parent of the save button, the whole save bar, is hidden too.
        assertEquals(View.GONE, ((View) soon.findViewById(R.id.saveToWallet).getParent()).getVisibility());
        Activity later = open(offer("promotionType", "alert"), false);
        assertEquals(View.VISIBLE, later.findViewById(R.id.timerContainer).getVisibility());
        // An alert with three days left keeps its timer.
        assertEquals("Expiring: 3 days", timer(later));
    }

    @Test
    public void afterAPauseTheCountdownGoesOnFromTheTimeReallyLeft() throws Exception {
        ActivityController<OfferActivity> host = start(offer("expiresIn", 2 * HOUR), false);
        assertEquals("Expiring: 02:00:00", timer(host.get()));
        host.pause();
        // Ten minutes pass on the clock while the screen is paused.
        idleFor(Duration.ofMinutes(10));
        host.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // On resume the countdown is recomputed from the expiry rather than continued from where
        // it stopped: 2:00:00 less 10 minutes.
        assertEquals("Expiring: 01:50:00", timer(host.get()));
        idleFor(Duration.ofSeconds(1));
        // Ticking then resumes a second at a time.
        assertEquals("Expiring: 01:49:59", timer(host.get()));
    }
}
