/*
 * Checks that AutoFitTextView picks its text size from the text length when it is measured at a
 * fixed width, and that at wrap_content it fits only once per text.
 */
package customViews;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoFitTextViewTest {

    @Test
    public void theTextSizeFollowsTheTextLength() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AutoFitTextView view = new AutoFitTextView(host);
        host.setContentView(view, new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
        float density = host.getResources().getDisplayMetrics().density;
        // 320 px less 20 dp leaves 300 dp; a character is estimated at 0.7 of the size
        String[] texts = {"Hi", "Half price", "Half price pizza on every Monday in May"};
        // The estimates are 300 / (2 × 0.7) ≈ 214 for "Hi", 300 / (10 × 0.7) = 300 / 7 for the 10
        // characters of "Half price", and 300 / (39 × 0.7) ≈ 11 for the 39 characters of the long
        // text. The expected values hold these between 22 and 65.
        float[] sizes = {65, 300 / 7f, 22};
        for (int i = 0; i < texts.length; i++) {
            view.setText(texts[i]);
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The sizes are given in dp while getTextSize reports pixels, hence the density
            // factor.
            assertEquals(sizes[i] * density, view.getTextSize(), 0.01);
        }
        // fitted once per text: at wrap_content the narrower layout that the new size gives is not fitted again
        view.setTextSize(65);
        view.setText("Half price");
        host.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getTextSize() > 22 * density && view.getTextSize() < 300 / 7f * density);
    }
}
