/*
 * Sets its text size once after each text change. onTextChanged clears the resized flag, and the
 * next onMeasure estimates the text's width from its character count. It then picks a dp size
 * between 22 and 65, applies it and measures again.
 */
package customViews;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Scales its text size to the text length at the first measure after the text changes.
 */
public class AutoFitTextView extends TextView { 

        /**
         * Screen density, read in each constructor, turns the layout width from pixels into dp.
         */
        DisplayMetrics metrics;

        public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);

                metrics = getResources().getDisplayMetrics();
        }

        public AutoFitTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);

	        metrics = getResources().getDisplayMetrics();
        }

	public AutoFitTextView(Context context) {
	        super(context);

	        metrics = getResources().getDisplayMetrics();
	}

        /**
         * Stays true until the text changes, so the measures that follow setTextSize don't resize
         * again.
         */
        boolean resized = false;

        protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            resized = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();

        if (layout != null && !resized) {
            // Available width in dp, less a 20 dp margin; getLayout is null before the first
            // layout, so no resize happens until one exists.
            float width = ((layout.getWidth() / metrics.density )- 20);

            int  charCount = getText() == null ? 0 : getText().length();
            float txtSize = 0;
            // Shrink the text so an estimated line width fits the available width
            float txtWidth = charCount * 65 * .7f;
            // Each character is estimated at 0.7 of the text size, so 65 dp is kept when it fits;
            // otherwise the size that fills the width is used, e.g. 280 dp and 10 characters gives
            // 455 > 280, so 280 / 7 = 40 dp.
            if(txtWidth > width){
                txtSize = width/(charCount * .7f);
            }else{
                txtSize = 65;
            }
            if(txtSize < 22){
                txtSize = 22;
            }

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);

            resized = true;

            // A second measure so the reported size matches the new text size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
}

}
