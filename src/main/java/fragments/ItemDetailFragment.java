/*
 * Shows the detail screen for one offer, read from the arguments under "item". onCreateView
 * inflates the subclass layout, then builds the media carousel, the expiry countdown, the text and
 * icons, and last hands over to the subclass through initDatas. Button presses reach the hosting
 * activity through mCallback, which onAttach sets. The countdown timer is shared state:
 * initTimerCountDown cancels any earlier timer before deciding whether to start one, onPause
 * cancels it and onResume rebuilds it. Scrolling the detail view moves the carousel at half the
 * page's speed.
 */
package fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import customViews.EnhancedScrollView;
import customViews.UiBuilderHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.actv8.core.actv8_ui.R;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.CLog;

import module.MediaPool.AbstractResource;
import module.MediaPool.MediaPoolInterface;
import module.MediaPool.impl.Resource;

/**
 * Subclasses supply the layout and the type-specific part of the screen. Several ids looked up
 * here are optional: a missing scroll view, time detail view or title view makes the matching
 * setup shorter.
 */
public abstract class ItemDetailFragment extends Fragment {

    // Code du Layout
    protected abstract int getLayoutRes();

    /**
     * Set in onAttach to the hosting activity; subclasses call it to report a button press as an
     * Action.
     */
    protected OnButtonClickedListener mCallback;

    // Main userItem
    protected DigitalOffer mainItem;
    /**
     * Null when no countdown runs: before the first setup, with more than a day left, or for alert
     * offers. onResume uses non-null to decide whether to rebuild it.
     */
    private CountDownTimer countTimer;
    /**
     * Kept from onCreateView so updateBackground and onResume can reach the layout. It stays null
     * when no offer was given.
     */
    private View mRootView = null;
    // UI Caroussel
    private ViewPager mViewPager;
    /**
     * Kept from initCarroussel as the adapter that UiBuilderHelper fills with the carousel's media
     * pages.
     */
    private UiBuilderHelper.TabsAdapter mTabsAdapter;

    // Interface du fragment Parent
    public interface OnButtonClickedListener {
        /**
         * The full set of buttons a detail screen can report; each subclass decides which ones it
         * wires.
         */
        enum Action {
            SaveToWalletAction, SaveToCalendarAction, NoThanksAction, BuyNowAction,
            RedeemInStoreAction, RedeemOnlineAction, RedeemPrizeAction, PlayMediaAction
        }

        void onButtonClicked(final Action action);
    }

    public ItemDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Casts eagerly, so a host that does not implement the listener fails at attach time with a
     * message naming it, not at the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnButtonClickedListener");
        }
    }

    /**
     * Null until onCreateView has read the arguments.
     */
    protected DigitalOffer getItem() {
        return mainItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The offer is read again from the arguments each time a view is created.
        this.mainItem = getArguments().getParcelable("item");

        // With no offer, no view is made and none of the setup steps run, so the fragment shows
        // nothing.
        if (this.mainItem == null) {
            return null;
        }

        // Inflate the layout provided by the subclass
        View rootView = inflater.inflate(getLayoutRes(), container, false);
        mRootView = rootView;

        // Init detail UI
        initCarroussel(rootView);
        initTimerCountDown(rootView);

        // Failures while filling text, icons or subclass data are printed and swallowed, so the
        // view is still returned even if initDatas never ran.
        try {
            initItemDataRes(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final EnhancedScrollView mainScrollView = (EnhancedScrollView) rootView.findViewById(R.id.item_scroll_View);

        // Layouts without this scroll view get no half-speed carousel effect.
        if (mainScrollView == null) {
            return rootView;
        }

        mainScrollView.setScrollListener(new EnhancedScrollView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Scrolling the page down 200 px sets the pager's scroll to -100, which shifts its
                // content 100 px back down, so the carousel moves at half the page's speed.
                mViewPager.setScrollY(-t / 2);
            }
        });

        return rootView;
    }

    /**
     * Builds the pager pages from the offer's media URLs through UiBuilderHelper, with the radio
     * group as the page indicator.
     */
    protected void initCarroussel(View rootView) {
        RadioGroup positionIndice = (RadioGroup) rootView.findViewById(R.id.positionIndice);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        mTabsAdapter = new UiBuilderHelper.TabsAdapter(getActivity(), mViewPager, positionIndice);

        int error = UiBuilderHelper.generateCarousselFragment(getActivity(), getItem(), getItem().getMediasUrl(), mTabsAdapter, positionIndice);
        // The helper returns how many media URLs it could not use. Any positive count is logged
        // and reported to CoreLibrary as a MediaAccessError carrying the offer id; with 2 bad URLs
        // the message ends in "2 bad medias urls.".
        if (error > 0) {
            CLog.w(this.getClass().getSimpleName(), "Error generating media caroussel : " + error + " bad medias urls.");
            String errorMsg = "{promotionID:" + getItem().getOfferId() + ", errorMsg: 'Error generating media caroussel : " + error + " bad medias urls.'}";
            CoreLibrary.getInstance().report("MediaAccessError", errorMsg);
        }
    }

    /**
     * Change le fond pour qu'il correspond au progression du temps.
     *
     * @param colorState 0: vert, 1: orange, 2: rouge, 3: bleu
     */
    protected void updateBackground(int colorState) {
        // This is looked up in this fragment's own view, which is not yet attached to the activity
        // while initDatas runs. It returns quietly when the container is absent.
        View timerContainer = mRootView.findViewById(R.id.timerContainer);
        if (timerContainer == null) {
            return;
        }
        // Any value other than 0, 1 or 2 takes the blue colour, so negative and larger values also
        // end up blue.
        if (colorState == 0) {
            timerContainer.setBackgroundColor(getResources().getColor(R.color.expiringGreen));
        } else if (colorState == 1) {
            timerContainer.setBackgroundColor(getResources().getColor(R.color.expiringOrange));
        } else if (colorState == 2) {
            timerContainer.setBackgroundColor(getResources().getColor(R.color.expiringRed));
        } else {
            timerContainer.setBackgroundColor(getResources().getColor(R.color.expiringRedeemBlue));
        }
    }

    /**
     * Writes the expiry date, then picks one of three displays from the time left: a whole-day
     * count, hiding the timer and save button for alert offers, or a ticking countdown.
     */
    protected void initTimerCountDown(View rootView) {
        long expiredTime = getItem().getExpiredTime();
        Date dateExp = new Date(expiredTime);

        View timerContainer = rootView.findViewById(R.id.timerContainer);
        // The date is formatted in the user's locale date format, taken from the activity.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        Button saveToWalletButton = (Button) rootView.findViewById(R.id.saveToWallet);
        TextView expiration = (TextView) rootView.findViewById(R.id.timeDetail);

        // Without the time detail view nothing about the timer changes, and any timer that is
        // already running is left alone.
        if (expiration == null) {
            return;
        }

        // This date text stays for alert offers; the day count below replaces it, and in the
        // countdown case this view is handed to the timer.
        String expirationTxt = getResources().getString(R.string.prom_com_txt_expiring_text) +
                dateFormat.format(dateExp);
        expiration.setText(expirationTxt);

        Time now = new Time();
        now.setToNow();

        CLog.i("Time", getItem().getExpiredTime() + " - " + now.toMillis(true) + "  -- " + now);

        // The old timer is cancelled before it is dropped, so a rebuild from onResume never leaves
        // two timers updating the same views.
        if (countTimer != null) {
            countTimer.cancel();
        }

        countTimer = null;

        // Milliseconds until expiry; this is negative once the offer has expired.
        long timeLeft = getItem().getExpiredTime() - now.toMillis(true);
        now.set(getItem().getExpiredTime());

        // toHours truncates, so the day branch needs at least 25 whole hours. With 30 hours left,
        // toHours gives 30 and toDays gives 1, which shows the singular day string. With 50 hours
        // it shows 2 with the plural string. With 24 hours 59 minutes, toHours gives 24 and this
        // branch is skipped.
        if (TimeUnit.MILLISECONDS.toHours(timeLeft) > 24) {
            long day = TimeUnit.MILLISECONDS.toDays(timeLeft);
            expiration.setText(getResources().getString(R.string.prom_com_txt_expiring_text) + day + ((day > 1) ?
                    getResources().getString(R.string.prom_com_txt_expiring_days) :
                    getResources().getString(R.string.prom_com_txt_expiring_day)));
        } else if (getItem().getPromotionType() == DigitalOffer.PromotionType.alert) {
            saveToWalletButton.setEnabled(false);
            ((View) saveToWalletButton.getParent()).setVisibility(View.GONE);
            rootView.findViewById(R.id.item_scroll_View).setPadding(0, 0, 0, 0);
            timerContainer.setVisibility(View.GONE);
        } else {
            // Ticks every 1000 ms starting from timeLeft, and updates the container, text and save
            // button through the helper. Non-alert offers that have already expired reach this
            // branch with a negative length.
            CLog.i("Timer", "Time left : " + timeLeft);
            countTimer = new UiBuilderHelper.EnhancedCountDownTimer(timeLeft, 1000, timerContainer, expiration, saveToWalletButton, getActivity());
            countTimer.start();
        }
    }


    /**
     * Called at the end of initItemDataRes once the shared views are filled, or at once when the
     * layout has no title view; subclasses wire their own buttons here.
     */
    protected abstract void initDatas(View rootView);

    /**
     * Fills the brand line, the title, the description and the terms toggle, and loads the brand
     * and network icons through the media pool. Then it calls initDatas.
     */
    protected void initItemDataRes(View rootView) throws Exception {
        TextView infoTxt = (TextView) rootView.findViewById(R.id.itemDetailTitle);
        TextView brandTxt = (TextView) rootView.findViewById(R.id.itemDetailBrand);
        TextView descTxt = (TextView) rootView.findViewById(R.id.itemDetailDescription);
        final ImageView itemNetworkIcon = (ImageView) rootView.findViewById(R.id.itemNetworkIcon);
        final ImageView itemFromIcon = (ImageView) rootView.findViewById(R.id.itemFromIcon);
        final Button tncBtn = (Button) rootView.findViewById(R.id.tncBtn);
        final TextView tncText = (TextView) rootView.findViewById(R.id.tncText);

        // The brand line shows the "from" prefix followed by the subtitle; once a brand icon is
        // available it is cut back to the prefix alone.
        if (brandTxt != null) {
            brandTxt.setText(getActivity().getString(R.string.prom_com_txt_from) + mainItem.getSubTitle());
        }

        // Layouts without a title view skip the title, description, terms and both icons.
        if (infoTxt == null) {
            initDatas(rootView);
            return;
        }

        infoTxt.setText(mainItem.getTitle());
        descTxt.setText(mainItem.getDescription());
        // Terms arrive as HTML and are rendered with Html.fromHtml; when there are no terms, the
        // text view keeps what the layout set.
        if(mainItem.getTerms()!=null && mainItem.getTerms().getData()!=null)
            tncText.setText(Html.fromHtml(mainItem.getTerms().getData()));
        tncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show text
                if (tncText.getVisibility() != View.VISIBLE) {
                    // The text starts at alpha 0, and the old listener is cleared, so the
                    // fade-out's end handler cannot hide the text again after this fade-in. The
                    // button's bottom padding is 63 while the terms show.
                    tncText.setAlpha(0);
                    tncText.setVisibility(View.VISIBLE);
                    tncText.animate().alpha(1).setListener(null).start();
                    ((TextView) v).setText(getResources().getString(R.string.prom_com_txt_hide_offer_terms_amp_conditions));
                    ((TextView) v).setPadding(0, 26, 0, 63);
                } else { // hide text
                    // The text becomes GONE, and the padding goes back to 109, only when the fade
                    // to alpha 0 ends, so the text keeps its place in the layout while it fades.
                    // The label changes at once.
                    tncText.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tncBtn.setPadding(0, 26, 0, 109);
                            tncText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    ((TextView) v).setText(getResources().getString(R.string.prom_com_txt_see_offer_terms_amp_conditions));

                }
            }
        });

        // Brand icon at 100x100. The request can return a resource that is already available in
        // the array, and can also deliver one later to onMedia, so both paths set the icon and the
        // brand text.
        if (mainItem.getOfferInfoLight().getFromImg() != null && mainItem.getOfferInfoLight().getFromImg().length() != 0) {
            ArrayList<String> img = new ArrayList<String>();
            img.add(mainItem.getOfferInfoLight().getFromImg());
            Resource resList[] = CoreLibrary.getInstance().getResources(new MediaPoolInterface.MediaPoolCallbackInterface() {
                @Override
                public void onMediaProgress(int progress) {

                }

                @Override
                public void onMedia(AbstractResource<?> imageRes) {
                    // Dropped when the fragment has detached before the image arrived.
                    if (imageRes != null && getActivity() != null) {
                        final Resource res = (Resource) imageRes;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A delivered resource without a bitmap leaves the icon and the
                                // brand text as they were.
                                if (imageRes.getResource() != null) {
                                    itemFromIcon.setImageBitmap((Bitmap) res.getResource());
                                    brandTxt.setText(R.string.prom_com_txt_from);
                                }
                            }
                        });
                    }
                }
            }, img, new MediaPoolInterface.ImageResource(100, 100), false);

            // Only the first returned resource is used; a null bitmap in it clears the icon.
            if (resList != null && resList.length > 0) {
                itemFromIcon.setImageBitmap((Bitmap) resList[0].getResource());
                brandTxt.setText(R.string.prom_com_txt_from);
            }
        }

        // Cleared first, so no image from the layout shows when the offer has no network image.
        itemNetworkIcon.setImageBitmap(null);
        if (mainItem.getOfferInfoLight().getNetworkImg() != null && mainItem.getOfferInfoLight().getNetworkImg().length() != 0) {
            ArrayList<String> img = new ArrayList<String>();
            img.add(mainItem.getOfferInfoLight().getNetworkImg());
            Resource resList[] = CoreLibrary.getInstance().getResources(new MediaPoolInterface.MediaPoolCallbackInterface() {
                @Override
                public void onMediaProgress(int progress) {

                }

                @Override
                public void onMedia(AbstractResource<?> imageRes) {
                    // Unlike the brand icon, a delivered network resource is applied even when its
                    // bitmap is null, which clears the icon.
                    if (imageRes == null || getActivity() == null)
                        return;
                    final Resource res = (Resource) imageRes;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            itemNetworkIcon.setImageBitmap((Bitmap) res.getResource());
                        }
                    });
                }
            }, img, new MediaPoolInterface.ImageResource(100, 100), false);

            if (resList != null && resList.length > 0) {
                itemNetworkIcon.setImageBitmap((Bitmap) resList[0].getResource());
            }
        }

        // Runs after all the shared views are filled, so subclasses see the finished base screen.
        initDatas(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // No view was built, because no offer was given, so there is nothing to rebuild.
        if(mRootView == null)
            return;
        // Rebuilt from the offer's expiry: a restarted timer would count from its first length.
        if (countTimer != null) {
            initTimerCountDown(mRootView);
        }
    }

    /**
     * Stops the ticks while paused; the field stays non-null so onResume knows to rebuild the
     * timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countTimer != null) {
            countTimer.cancel();
        }
    }
}
