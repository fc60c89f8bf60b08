/*
 * Follows a catch screen whose offer is covered by a scratcher through to its reveal, for both the
 * small scratcher with an overlay and the full-screen one. It checks the drawn pattern, what
 * becomes visible afterwards, the seen flag, the core log and the sound played. Every MediaPlayer
 * created during the test is kept in players so the sounds can be counted across both screens.
 */
package fragments;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;

import com.valmelia.Scratchview.ScratchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.ShadowHostSurfaceView;
import me.actv8.core.actv8_ui.R;
import me.actv8.core.classes.DigitalOffer;

import static host.Offers.coreLogged;
import static host.Offers.offer;
import static host.Offers.open;
import static host.Touch.drag;
import static host.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatchScratchTest {

    /**
     * The shadow's create listener appends to this list, and its count shows whether a screen
     * started a player.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

    /** Creates the scratcher's surface and checks the colour of its pattern in the first frame. */
    private static void createAndCheckPattern(ScratchView scratcher, int patternColor) throws Exception {
        assertEquals(View.VISIBLE, scratcher.getVisibility());
        ShadowHostSurfaceView.create(scratcher);
        // The first frame appears asynchronously, so the test waits for a frame whose pixel at (5,
        // 5) has the pattern colour.
        until("pattern drawn", () -> ShadowHostSurfaceView.frame(scratcher) != null
                && ShadowHostSurfaceView.frame(scratcher).getPixel(5, 5) == patternColor);
    }

    @Test
    public void theScratcherRevealsTheOffer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // scratcher_img names a file that is never written; the cover is still drawn, in the
        // colour checked below.
        DigitalOffer prize = offer("scratcherType", 1, "promotionType", "prize", "scratcher_img", "missing.png");
        Activity screen = open(prize, false);
        ScratchView scratcher = screen.findViewById(R.id.scratch_view);
        assertEquals(View.GONE, screen.findViewById(R.id.full_scratch_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scratcherImageOverlay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.viewPager).getVisibility());
        createAndCheckPattern(scratcher, Color.rgb(0xB0, 0xB0, 0xB0));
        // 125 px starts a stroke only for a brush of at most 62 px: 60 dp at this density
        drag(scratcher, 100, 10, 135);
        until("scratched", () -> scratcher.getScratchRatio() > 0);

        scratcher.reveal();
        // After the reveal the scratcher is gone and the overlay gives way to the pager.
        until("revealed", () -> scratcher.getVisibility() == View.GONE);
        assertTrue(prize.getOfferInfoLight().isSeen());
        assertTrue(coreLogged("revealOffer o1 from CATCH"));
        assertEquals(View.GONE, screen.findViewById(R.id.scratcherImageOverlay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewPager).getVisibility());
        // Exactly one player was created for this reveal, and it is playing.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // Clearing the log makes the next coreLogged check see only the second screen's entry.
        ShadowLog.clear();
        DigitalOffer full = offer("scratcherType", 2);
        screen = open(full, false);
        ScratchView fullScratcher = screen.findViewById(R.id.full_scratch_view);
        assertEquals(View.GONE, screen.findViewById(R.id.scratch_view).getVisibility());
        createAndCheckPattern(fullScratcher, Color.rgb(0xC9, 0xA2, 0x27));
        fullScratcher.reveal();
        until("revealed", () -> fullScratcher.getVisibility() == View.GONE);
        assertTrue(full.getOfferInfoLight().isSeen());
        assertTrue(coreLogged("revealOffer o1 from CATCH"));
        // The count is still one: the full-screen reveal created no further player.
        assertEquals(1, players.size());
    }
}
