/*
 * The wallet version of the offer detail. It supplies the wallet layout and, in initDatas, picks
 * which of the redeem-in-store, redeem-online and add-to-calendar buttons stay visible and what
 * each one reports to the host. Calendar offers drop both redeem buttons. The redeem method and
 * the UPC then trim the redeem buttons further, and redeemed or expired offers hide all three and
 * get no listeners.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.actv8.core.actv8_ui.R;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.util.CLog;

public class WalletDetailFragment extends ItemDetailFragment {

    View paddingContainer;
    /**
     * Read from the "redeemOnline" argument each time initDatas runs.
     */
    private boolean redeemOnlineflag = false;
    /**
     * Read from the "index" argument after the base view is built.
     */
    private int index;

    public WalletDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole base setup, initDatas included, runs before index is read, so initDatas cannot
        // rely on index.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        index = getArguments().getInt("index");

        return rootView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_wallet_detail;
    }

    @Override
    protected void initDatas(final View rootView) {
        redeemOnlineflag = getArguments().getBoolean("redeemOnline");
        Button redeemInStore = (Button) rootView.findViewById(R.id.redeemInStore);
        Button redeemOnline = (Button) rootView.findViewById(R.id.redeemOnline);
        Button addToCalendar = (Button) rootView.findViewById(R.id.addToCalendar);

        CLog.i("Wallet Detail", getItem().getPromotionType().name());
        if (getItem().getPromotionType() == DigitalOffer.PromotionType.calendar) {
            redeemInStore.setVisibility(View.GONE);
            redeemOnline.setVisibility(View.GONE);
        } else {
            addToCalendar.setVisibility(View.GONE);
        }

        CLog.w("Wallet upc", getItem().getUpc() + " : " + getItem().isRedeemed());

        // In-store redeeming needs a non-empty UPC and is also hidden for redeem method 2, while
        // method 1 hides online redeeming. So method 1 with a UPC leaves only in-store, and method
        // 2 leaves only online.
        if (getItem().getUpc() == null || getItem().getUpc().length() == 0 || getItem().getRedeemMethod() == 2) {
            redeemInStore.setVisibility(View.GONE);
        }

        if (getItem().getRedeemMethod() == 1) {
            redeemOnline.setVisibility(View.GONE);
        }

        // For a non-calendar offer, method 0 hides the whole button container.
        if (getItem().getRedeemMethod() == 0 && getItem().getPromotionType() != DigitalOffer.PromotionType.calendar) {
            disableRedeemButtons(rootView);
        }

        // Hide both redeem buttons and the calendar button if offer redeemed
        if (getItem().isRedeemed()) {
            // The timer area turns blue (state 3) and reads "redeemed"; returning here leaves
            // every button without a listener.
            TextView countDownTxt = (TextView) rootView.findViewById(R.id.timeDetail);
            updateBackground(3);
            countDownTxt.setText(getResources().getString(R.string.prom_com_txt_redeemed));
            redeemInStore.setVisibility(View.GONE);
            redeemOnline.setVisibility(View.GONE);
            addToCalendar.setVisibility(View.GONE);
            return;
        }

        // Expired offers hide the buttons without the redeemed styling and also get no listeners.
        if (getItem().isExpired()) {
            redeemInStore.setVisibility(View.GONE);
            redeemOnline.setVisibility(View.GONE);
            addToCalendar.setVisibility(View.GONE);
            return;
        }

        // Each listener only forwards its Action to the host activity set in onAttach.
        if (redeemInStore != null) {
            redeemInStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mCallback.onButtonClicked(OnButtonClickedListener.Action.RedeemInStoreAction);
                }
            });
        }

        if (redeemOnline != null) {
            redeemOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onButtonClicked(OnButtonClickedListener.Action.RedeemOnlineAction);
                }
            });
        }

        addToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onButtonClicked(OnButtonClickedListener.Action.SaveToCalendarAction);
            }
        });
    }


    /**
     * Hides the container that holds the buttons, not each button one by one.
     */
    void disableRedeemButtons(View rootView) {
        rootView.findViewById(R.id.button_container_v2).setVisibility(View.GONE);

    }
}
