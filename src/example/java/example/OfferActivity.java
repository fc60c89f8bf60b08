/*
 * Hosts a single offer screen in the activity's content area and receives the actions that screen
 * reports back through the listener interface. The tests start it with an offer in its intent and
 * then read the screen it builds.
 */
package example;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import fragments.CatchDetailFragment;
import fragments.ItemDetailFragment;
import fragments.WalletDetailFragment;

/**
 * Example host: shows the wallet screen when the intent's extra "wallet" is true, else the catch
 * screen, with the intent's extras (the DigitalOffer under "item") as the fragment's arguments,
 * and logs each action the screen hands it.
 */
public class OfferActivity extends Activity implements ItemDetailFragment.OnButtonClickedListener {

    static final String TAG = "OfferActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a first start. After a recreation the fragment manager restores the
        // screen it already holds, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Fragment screen = getIntent().getBooleanExtra("wallet", false)
                    ? new WalletDetailFragment() : new CatchDetailFragment();
            screen.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
        }
    }

    @Override
    public void onButtonClicked(ItemDetailFragment.OnButtonClickedListener.Action action) {
        Log.i(TAG, "action " + action);
    }
}
