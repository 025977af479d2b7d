/*
 * Sells four app features through the in-app billing service and mirrors what the user owns into
 * the account flags kept by Account. onCreate builds the custom action bar, starts Countly
 * analytics, gives each of the four buy buttons a listener bound to one flag key, then connects to
 * billing. When setup succeeds, the owned product list is turned into four booleans for
 * Account.storeInApp. A paid purchase stores its flag the same way, and an unpaid one shows a
 * toast. The product ids and the account flag keys are the same Constant strings, so no mapping
 * table sits between them.
 */
package eu.zentetix.pills;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;

import eu.zentetix.pills.constant.Constant;
import eu.zentetix.pills.gui.ActionBarCustom;
import eu.zentetix.pills.util.Account;

import java.util.List;

import ly.count.android.api.Countly;

/**
 * Lo store: le quattro funzioni acquistabili. I prodotti del servizio di billing hanno come id le
 * chiavi dei flag di Constant.
 */
public class ActivityStore extends ActionBarActivity {

	/**
	 * Assigned in onCreate after the button listeners are made; the listeners read this field only
	 * when clicked, so they see the connected service and not null.
	 */
	private InAppBillingService	billing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		ActionBarCustom.Configurator actionbarConfig = new ActionBarCustom.Configurator(this);
		actionbarConfig.setTxtTitleVisibility(true);
		actionbarConfig.setIsHomeVisibility(true, R.layout.activity_store);
		ActionBarCustom.getActionBarCustom(actionbarConfig);

		// Countly is set up in onCreate, which runs before onStart, so the session calls in
		// onStart and onStop below always find it initialised.
		Countly.sharedInstance().init(this, Constant.SERVER_ANALYTICS, Constant.KEY_ANALYTICS);

		ActionBarCustom.setTxtTitleBar(getResources().getString(R.string.store));
		ActionBarCustom.setTxtGravity(Gravity.LEFT);

		// Each listener captures its feature key; that key is both the billing product id to buy
		// and the flag name that storeInApp fills.
		findViewById(R.id.btn_premium).setOnClickListener(setOnClickBuy(Constant.IS_PREMIUM));
		findViewById(R.id.btn_adv_remove).setOnClickListener(setOnClickBuy(Constant.IS_ADV_REMOVE));
		findViewById(R.id.btn_plans_unlimited).setOnClickListener(setOnClickBuy(Constant.IS_PLANS_UNLIMITED));
		findViewById(R.id.btn_multi_user).setOnClickListener(setOnClickBuy(Constant.IS_MULTI_USER));

		// Mi collego al servizio di billing: se fallisce torno alla dashboard, altrimenti salvo
		// quello che l'utente possiede già
		billing = new InAppBillingService(this);
		// Setup reports back asynchronously; only a connected result goes on to query purchases,
		// so a failed connection never touches the stored flags.
		billing.startSetup(new InAppBillingService.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(boolean connected) {
				if (!connected) {
					Account.errorConnection(ActivityStore.this);
					return;
				}
				// Each flag is true only if its key is in the owned list: owned = [isPremium,
				// isMultiUser] gives storeInApp(true, false, false, true).
				List<String> owned = billing.queryOwned();
				Account.storeInApp(ActivityStore.this, owned.contains(Constant.IS_PREMIUM), owned.contains(Constant.IS_ADV_REMOVE),
						owned.contains(Constant.IS_PLANS_UNLIMITED), owned.contains(Constant.IS_MULTI_USER));
			}
		});
	}

	/**
	 * Acquista la funzione: se pagata la salva nell'account, altrimenti avvisa
	 */
	public OnClickListener setOnClickBuy(final String feature) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Activity is passed so the billing flow can run over this screen; the result
				// arrives in the callback below.
				billing.purchase(ActivityStore.this, feature, new InAppBillingService.OnPurchaseFinishedListener() {
					@Override
					public void onPurchaseFinished(String productId, boolean paid) {
						if (paid) {
							// Only the flag whose key equals the bought productId is true: buying
							// isPlansUnlimited passes (false, false, true, false).
							Account.storeInApp(ActivityStore.this, Constant.IS_PREMIUM.equals(productId), Constant.IS_ADV_REMOVE.equals(productId),
									Constant.IS_PLANS_UNLIMITED.equals(productId), Constant.IS_MULTI_USER.equals(productId));
						} else {
							// An unpaid or cancelled purchase changes no flag and only tells the
							// user.
							Toast.makeText(ActivityStore.this, R.string.store_unpaid, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
	}

	@Override
	public void onStop() {
		// Countly is stopped before super.onStop, the reverse of onStart, so the session ends
		// while the Activity is still fully started.
		Countly.sharedInstance().onStop();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the store with finish() and returns true, so the key is consumed and the
		// default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
