/*
 * Gathers static helpers for offer screens. The first builds a swipeable carousel: one page per
 * media entry, each backed by an action bar tab, with radio buttons as a position indicator. The
 * second renders a code string as a ZXing barcode bitmap, rewriting UPC-A contents first. The
 * third is a countdown timer that writes the time left into a TextView and recolors a view as
 * expiry nears. Carousel pages go through TabsAdapter.addTab and are created lazily in getItem,
 * and the adapter keeps weak references so reset can remove them. The carousel and the timer both
 * cast their Context to Activity, so they need an Activity.
 */
package customViews;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import fragments.SimpleCarousselFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.actv8.core.actv8_ui.R;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.util.A8DataDic;

import module.MediaPool.MediaUtils;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class UiBuilderHelper {

    private UiBuilderHelper(){

    }

    /**
     * Adds one pager page and one indicator button per usable entry and returns how many entries
     * were skipped for a null URL; the context must be an Activity with an action bar, and the
     * offer's type and thumbnail entries must line up by index with imageList.
     */
    public static int generateCarousselFragment(Context context, DigitalOffer offerDict,List<String> imageList, TabsAdapter tabsAdapter, RadioGroup positionIndicator) {

        Log.i("Caroussel", "generate : "+imageList.size());
        ActionBar bar = ((Activity)context).getActionBar();
        int nbImages = imageList.size();
        int errorCount = 0;
        for(int i=0;i<nbImages;i++){
            Bundle args = new Bundle();

            String imageType = offerDict.getMediaUrlType(i);
            String imageUrl = null;
            String videoUrl = null;

            // Images go through the media server URL, videos show their thumbnail and carry the
            // video URL built from the prefix plus the entry, and any other type uses the list
            // entry unchanged.
            if("image".equalsIgnoreCase(imageType)){
                imageUrl = MediaUtils.getMediaServerUrl(imageList.get(i));
            }else if("video".equalsIgnoreCase(imageType) || "video_url".equalsIgnoreCase(imageType)){
                imageUrl = MediaUtils.getMediaServerUrl(offerDict.getThumbnailUrlAt(i));
                videoUrl = A8DataDic.videoUrl+imageList.get(i);
            }else{
                imageUrl = imageList.get(i);
            }
            if(imageUrl == null){
                errorCount++;
                continue;
            }
            args.putString("url", imageUrl);
            args.putString("type", imageType);
            if(videoUrl != null){
                args.putString("videoURL", videoUrl);
            }
            // addTab replaces this tag with the page's TabInfo, and onTabSelected matches tabs by
            // that TabInfo.
            tabsAdapter.addTab(bar.newTab().setTag(imageUrl),SimpleCarousselFragment.class, args);
            RadioButton radioButton = new RadioButton(context);
            radioButton.setClickable(false);
            // The test uses the skips counted so far, e.g. 3 entries with none skipped yet gives 3
            // - 0 = 3 > 1, so a button is added even if later entries fail.
            if(nbImages-errorCount>1){
                positionIndicator.addView(radioButton);
            }
        }
        // errorCount only grows, so a final count above one means every added page also got a
        // button, and child 0 is the indicator for page 0.
        if(nbImages-errorCount > 1){
            RadioButton btn = (RadioButton)positionIndicator.getChildAt(0);
            btn.setChecked(true);
        }else{
            // Buttons added before later entries were skipped, down to a single page.
            positionIndicator.removeAllViews();
        }
        return(errorCount);
    }
    /**
     * Opaque ARGB colors for set and unset barcode modules.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Keeps pager pages and action bar tabs in step: each addTab adds a TabInfo and a tab,
     * selecting a tab moves the pager, and paging checks the matching indicator button.
     */
    public static class TabsAdapter extends FragmentPagerAdapter
            implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final ViewPager mViewPager;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final RadioGroup viewPagerIndicator;
        /**
         * Fragments made in getItem, held weakly so reset can remove those still alive without
         * holding them in memory.
         */
        private List<WeakReference<Fragment>> mFragments = new ArrayList<WeakReference<Fragment>>();
        /**
         * Fragment class and arguments for one page; the same instance is the tab's tag, which
         * onTabSelected compares by identity.
         */
        static final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(Class<?> _class, Bundle _args) {
                clss = _class;
                args = _args;
            }
        }

        /**
         * Installs itself as the pager's adapter and page listener, so all page changes reach
         * onPageSelected.
         */
        public TabsAdapter(Activity activity, ViewPager pager, RadioGroup viewPagerIndicator) {

            super(activity.getFragmentManager());
            mContext = activity;
            this.viewPagerIndicator = viewPagerIndicator;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
            notifyDataSetChanged();

        }

        /**
         * Removes every still-reachable page fragment in one transaction, then clears the pages
         * and tabs and notifies so the pager shows no pages; commit schedules the removal rather
         * than running it at once.
         */
        public void reset(){
            FragmentManager fm = ((Activity)mContext).getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (WeakReference<Fragment> ref : mFragments) {
                Fragment fragment = ref.get();
                if(fragment!=null) {
                    ft.remove(fragment);
                }
            }
            ft.commit();
            mFragments.clear();
            mTabs.clear();
            ((Activity)mContext).getActionBar().removeAllTabs();
            notifyDataSetChanged();
        }

        /**
         * The pager is notified before the tab is added, so if adding selects the tab,
         * onTabSelected finds its TabInfo and the pager already counts the page.
         */
        public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            tab.setTag(info);
            tab.setTabListener(this);
            mTabs.add(info);
            notifyDataSetChanged();
            ((Activity)mContext).getActionBar().addTab(tab);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position exists yet; the
         * page is built from the stored class name and arguments, and each call adds one weak
         * reference.
         */
        @Override
        public Fragment getItem(int position) {
            Log.w("TabManager", "Get : " + position);
            TabInfo info = mTabs.get(position);
            Fragment frag = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            mFragments.add(new WeakReference<Fragment>(frag));
            return(frag);
        }

        /**
         * Keeps the parent from taking touch events while the pager scrolls, so swipes stay with
         * the pager.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
        }

        /**
         * Checking a button inside the RadioGroup unchecks the others; the null check covers an
         * indicator with no buttons, such as a single-page carousel.
         */
        public void onPageSelected(int position) {

            RadioButton btn = (RadioButton)viewPagerIndicator.getChildAt(position);
            if(btn!=null){
                btn.setChecked(true);
            }

        }

        public void onPageScrollStateChanged(int state) {
        }

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            Object tag = tab.getTag();
            for (int i=0; i<mTabs.size(); i++) {
                if (mTabs.get(i) == tag) {
                    mViewPager.setCurrentItem(i);
                }
            }
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    }

    /**
     * Requests a 750 x 300 pixel image; returns null for null contents, rejected contents or a
     * WriterException.
     */
    public static Bitmap getCodeImage(String digitalCode, BarcodeFormat codeFormat){
        Bitmap codeAsImg = null;
        try {
            codeAsImg = encodeAsBitmap(digitalCode,codeFormat, 750,300);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return(codeAsImg);
    }


    /**
     * Any input that is not 12 characters is replaced by a fixed 12-character code. The first
     * character is dropped, the new first is forced to '9', and the last is overwritten with the
     * check digit of the ten digits before it.
     */
    public static String recodeToUPCA(String digitalCode) {
        if (digitalCode.length() != 12) {
            digitalCode = "100000000000";
        }

        // Dropping the first character leaves 11 characters, indices 0 to 10, and the result has
        // 11 characters too.
        String editCode = digitalCode.substring(1);
        char[] chars = editCode.toCharArray();
        chars[0] = '9';

        int sum_odd = 0;
        int sum_even = 0;

        // Indices 0, 2, 4, 6, 8 are weighted by 3 and indices 1, 3, 5, 7, 9 by 1; e.g. the
        // replacement code becomes "90000000000", so sum_odd is 9 and sum_even is 0.
        for (int i=0; i<10; i+=2) {
            sum_odd += chars[i] - '0';
            sum_even += chars[i+1] - '0';
        }

        // With the example sums, 3 * 9 + 0 = 27, 27 % 10 = 7, and (10 - 7) % 10 = 3, giving
        // "90000000003"; the second modulo maps 10 to 0 when the weighted sum already ends in 0.
        int modulo = (3*sum_odd+sum_even)%10;
        modulo = (10-modulo)%10;

        chars[10] = Character.forDigit(modulo, 10);

        digitalCode = new String(chars);

        return digitalCode;
    }

    /**
     * Picks the ZXing writer for the format, encodes into a BitMatrix and copies each module into
     * a black or white pixel; returns null for null contents or when the writer throws
     * IllegalArgumentException, while a WriterException reaches the caller.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        if (contents == null) {
            return null;
        }
        // No hints, so each writer uses its defaults.
        Map<EncodeHintType, Object> hints = null;
        Writer barcodeWriter;
        switch (format) {
            case AZTEC:
                barcodeWriter = new AztecWriter();
                break;
            case CODABAR:
                barcodeWriter = new CodaBarWriter();
                break;
            case CODE_128:
                barcodeWriter = new Code128Writer();
                break;
            case CODE_39:
                barcodeWriter = new Code39Writer();
                break;
            case DATA_MATRIX:
                barcodeWriter = new DataMatrixWriter();
                break;
            case EAN_13:
                barcodeWriter = new EAN13Writer();
                break;
            case EAN_8:
                barcodeWriter = new EAN8Writer();
                break;
            case ITF:
                barcodeWriter = new ITFWriter();
                break;
            case QR_CODE:
                barcodeWriter = new QRCodeWriter();
                break;
            // UPC-A is used only for 12-character contents, which recodeToUPCA needs. Otherwise
            // Code 128 is used, and the format changes too, because each writer accepts only its
            // own format.
            case UPC_A:
                barcodeWriter = new UPCAWriter();
                if (contents.length() != 12) {
                    barcodeWriter = new Code128Writer();
                    format = BarcodeFormat.CODE_128;
                } else {
                    contents = recodeToUPCA(contents);
                }
                break;
            case PDF_417:
                barcodeWriter = new PDF417Writer();
                break;
            // MultiFormatWriter picks the writer from the format itself; a format it can't encode
            // throws IllegalArgumentException, which the catch below turns into null.
            default:
                barcodeWriter = new MultiFormatWriter();
                break;
        }
        BitMatrix result;

        try {
            result = barcodeWriter.encode(contents, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return null;
        }
        // The pixel size comes from the matrix, which may differ from the requested width and
        // height.
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major pixels: row y starts at y * width, the layout setPixels expects with a stride
        // of width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    public static class MediaInformation{
        String url;
    }

    /**
     * Shows the time left in expiration and colors countDownDisplay: orange below 23 h 59 min, red
     * and the save button disabled at the end. Context must be an Activity and countDownDisplay
     * non-null, while expiration and the button may be null.
     */
    public static class EnhancedCountDownTimer extends CountDownTimer{
        private Context context;
        private TextView expiration;
        private View countDownDisplay;
        private Button saveToWalletButton;

        public EnhancedCountDownTimer(long millisInFuture, long countDownInterval, View countDownDisplay, TextView expiration, Button saveToWalletButton, Context context) {
            super(millisInFuture, countDownInterval);
            this.countDownDisplay = countDownDisplay;
            this.expiration = expiration;
            this.saveToWalletButton = saveToWalletButton;
            this.context = context;
        }


        /**
         * Shows the expired text, turns the display red and disables saving; null views among
         * expiration and the button are skipped.
         */
        @Override
        public void onFinish() {
             ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (expiration != null) {
                        expiration.setText(context.getString(R.string.prom_com_txt_expired_txt));
                    }
                    updateBackground(2);
                    if (saveToWalletButton != null) {
                        saveToWalletButton.setEnabled(false);
                    }
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long days;
            int fullDays;
            int hours;
            int minutes;
            int sec;
            int backgroundColor = -1;
            String upDateTime = null;

            // Over 24 hours only whole days are shown, e.g. 50 hours gives toDays = 2 and the
            // plural label, while 25 to 47 hours gives 1 and the singular.
            if(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) > 24){
                days	= TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                String dateInfo = days > 1 ?
                        " " + context.getString(R.string.prom_com_txt_expiring_days) :
                        " " + context.getString(R.string.prom_com_txt_expiring_day);

                upDateTime = (days+dateInfo );
            }else{
                if(millisUntilFinished == 0){
                    backgroundColor = 2;
                    upDateTime = context.getString(R.string.prom_com_txt_expired_txt);
                    this.cancel();
                }else{
                    // 86,340,000 ms is 23 h 59 min; below it the background turns orange (1), and
                    // above it the background code stays -1, so the color is left alone.
                    if(millisUntilFinished < 86340000L){
                        backgroundColor = 1;
                    }
                    // Splits the time by integer division, e.g. 3,725,000 ms gives 0 days, 1 hour,
                    // 2 minutes and 5 seconds, shown as 01:02:05 after the localized prefix; whole
                    // days are subtracted but not shown.
                    long millis	= millisUntilFinished;
                    fullDays	= (int) Math.floor(millis / (24*60*60*1000));
                    millis	= millis - (fullDays * (24*60*60*1000));
                    hours	= (int) Math.floor(millis / (60*60*1000));
                    millis	= millis - (hours * (60*60*1000));
                    minutes	= (int) Math.floor(millis / (60*1000));
                    millis	= millis - (minutes * (60*1000));
                    sec		= (int) Math.floor(millis / (1000));

                    upDateTime = String.format(Locale.getDefault(),context.getResources().getString(R.string.prom_com_txt_expiring_text) +"%02d:%02d:%02d", hours, minutes,sec);
                }
            }
            final String timeText = upDateTime;
            final int newBackground = backgroundColor;
            if(timeText == null && backgroundColor == -1){
                return;
            }

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(timeText != null){
                        if (expiration != null) {
                            expiration.setText(timeText);
                        }
                    }
                    if(newBackground != -1){//if background is changed update the UI
                        updateBackground(newBackground);
                    }
                }
            });
        }
        /**
         * Codes 0, 1 and 2 map to green, orange and red, and any other value to the app's blue;
         * this class passes only 1 and 2.
         */
        void updateBackground(int newBackground){
                if(newBackground == 0){
                    countDownDisplay.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_light));
                }else if(newBackground == 1){
                    countDownDisplay.setBackgroundColor(context.getResources().getColor(android.R.color.holo_orange_light));
                }else if(newBackground ==2){
                    countDownDisplay.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
                }else{
                    countDownDisplay.setBackgroundColor(context.getResources().getColor(R.color.actv8blue));
                }

        }
    }
}
