/*
 * Tests the offer screen's media carousel. It covers how the entries of an offer's medias list
 * become pager pages, tabs and position buttons kept in step, and how a single
 * SimpleCarousselFragment shows its image or a fallback, or opens its video. Media files are
 * written into a temporary folder that MediaUtils.mediaServerUrl points at, so relative addresses
 * resolve there. pages reads back the arguments of each live carousel fragment, which lets the
 * test compare which pages exist without looking at their views.
 */
package fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import customViews.UiBuilderHelper;
import example.OfferActivity;
import me.actv8.core.actv8_ui.R;
import module.MediaPool.MediaUtils;

import static host.Offers.image;
import static host.Offers.offer;
import static host.Offers.open;
import static host.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private static JSONObject entry(String type, String url, String thumbnail) throws Exception {
        // JSONObject.put with a null value leaves that key out, which is how entries without an
        // address or thumbnail are built.
        return new JSONObject().put("type", type).put("url", url).put("thumbnail", thumbnail);
    }

    private static Set<String> pages(Activity screen) {
        Set<String> pages = new HashSet<String>();
        for (Fragment page : screen.getFragmentManager().getFragments()) {
            if (page instanceof SimpleCarousselFragment) {
                Bundle args = page.getArguments();
                // One string per page, holding type, address and video address, so that a set
                // comparison ignores page order.
                pages.add(args.getString("type") + " " + args.getString("url") + " " + args.getString("videoURL"));
            }
        }
        return pages;
    }

    private static int pixel(SimpleCarousselFragment page, int x) {
        // Samples the pixel at (x, x) on the diagonal of the page's loaded bitmap.
        return ((BitmapDrawable) page.mImage.getDrawable()).getBitmap().getPixel(x, x);
    }

    @Test
    public void theCarouselHasAPagePerEntryWithAnAddress() throws Exception {
        String base = media.getRoot().toURI().toString();
        MediaUtils.mediaServerUrl = base;
        String gif = image(media.getRoot(), "anim.gif", Color.GREEN);
        // Of these five entries, the video_url entry and the image with an empty address give no
        // page, leaving image, video and gif.
        JSONArray medias = new JSONArray().put(entry("image", "shop.png", null))
                .put(entry("video", "clip.mp4", "clip.png")).put(entry("video_url", "talk", null))
                .put(entry("gif", gif, null)).put(entry("image", "", null));
        // a host in tab navigation: the pages are the action bar's tabs
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                .putExtra("item", offer("medias", medias));
        ActivityController<OfferActivity> host = Robolectric.buildActivity(OfferActivity.class, intent).create();
        // Tab navigation is switched on after create but before the screen's fragment, committed
        // in onCreate, is started.
        ActionBar bar = host.get().getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Activity screen = host.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        RadioGroup buttons = screen.findViewById(R.id.positionIndice);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, bar.getTabCount());
        assertEquals(3, buttons.getChildCount());
        assertTrue(((RadioButton) buttons.getChildAt(0)).isChecked());

        // Selecting a tab moves the pager and checks the matching position button.
        bar.selectTab(bar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) buttons.getChildAt(1)).isChecked());
        // The video page shows its thumbnail under the base address and receives its video address
        // separately. The gif address is already complete and is kept as it is.
        assertEquals(new HashSet<String>(Arrays.asList("image " + base + "shop.png null",
                "video " + base + "clip.png http://localhost/video/clip.mp4", "gif " + gif + " null")), pages(screen));

        UiBuilderHelper.TabsAdapter adapter = (UiBuilderHelper.TabsAdapter) pager.getAdapter();
        // Reset empties the adapter, the tabs and the live carousel fragments together.
        adapter.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());
        assertEquals(0, bar.getTabCount());
        assertEquals(new HashSet<String>(), pages(screen));

        // one page left once the entry without an address is skipped: no position button
        medias = new JSONArray().put(entry("image", "shop.png", null)).put(entry("image", null, null));
        // The null address is dropped, leaving a single page.
        assertEquals(0, ((ViewGroup) open(offer("medias", medias), false).findViewById(R.id.positionIndice)).getChildCount());
    }

    private static SimpleCarousselFragment page(Activity host, int container, String type, String url) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("url", url);
        args.putString("videoURL", "http://localhost/video/clip.mp4");
        SimpleCarousselFragment page = new SimpleCarousselFragment();
        page.setArguments(args);
        // commitNow builds the page's view before the method returns, so its visibilities can be
        // checked straight away.
        host.getFragmentManager().beginTransaction().add(container, page).commitNow();
        return page;
    }

    @Test
    public void aPageShowsASpinnerUntilItsImageArrives() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = image(media.getRoot(), "shop.png", Color.RED);
        SimpleCarousselFragment first = page(host, android.R.id.content, "image", url);
        // While the image is being fetched, the spinner shows and the image view is hidden.
        assertEquals(View.VISIBLE, first.mProgress.getVisibility());
        assertEquals(View.GONE, first.mImage.getVisibility());
        until("image", () -> first.mImage.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.mProgress.getVisibility());
        assertEquals(Color.RED, pixel(first, 0));

        // This page is added with no container for an address already fetched: the image is there
        // at once and the spinner is already gone.
        SimpleCarousselFragment loaded = page(host, 0, "image", url); // no container
        assertEquals(View.GONE, loaded.mProgress.getVisibility());
        assertEquals(Color.RED, pixel(loaded, 0));

        SimpleCarousselFragment missing = page(host, android.R.id.content, "image", url + ".missing");
        until("unavailable", () -> missing.mImage.getVisibility() == View.VISIBLE);
        // A failed fetch still ends with the image view shown, now holding a fallback whose pixel
        // at (24, 24) the test pins.
        assertEquals(0xFF9E9E9E, pixel(missing, 24));
    }

    @Test
    public void tappingAVideoPageOpensItsVideo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleCarousselFragment video = page(host, android.R.id.content, "video", image(media.getRoot(), "clip.png", Color.BLUE));
        assertEquals(3, ((ViewGroup) video.getView()).getChildCount());
        video.mImage.performClick();
        // Tapping the image starts an ACTION_VIEW intent for the page's videoURL argument, not for
        // its thumbnail address.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/video/clip.mp4", opened.getDataString());
    }
}
