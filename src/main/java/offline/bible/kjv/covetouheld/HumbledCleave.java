/*
 * Runs a subscription purchase screen built on a BillingProcessor. onCreate reads the stored
 * purchase state, starts the processor and wires up the buy and manage controls. The processor
 * reports back through onBillingInitialized, onProductPurchased and onBillingError on this
 * activity. A valid purchase is stored encrypted and the app is then restarted through a dialog.
 * The processor is released in both onPause and onDestroy.
 */
package offline.bible.kjv.covetouheld;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.storage.Analytics;

import com.anjlab.android.iab.v3.PurchaseInfo;

import com.anjlab.android.iab.v3.BillingProcessor;

import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.BibleApp;
import offline.bible.kjv.push.PushMessagingService;
import offline.bible.kjv.ui.SplashActivity;

public class HumbledCleave extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Created in onCreate and set to null whenever it is released, so every use after onPause has
     * to tolerate null, as the buy listener's guard does.
     */
    private BillingProcessor billingProcessor;
    private String deviceId;
    /**
     * Static, so the value is shared by all instances; it is reassigned from resources on each
     * onCreate before either click listener reads it.
     */
    private static String productSku;
    private int fontSize;
    /**
     * Set true only by onBillingInitialized and never reset, so the buy button does nothing until
     * the processor reports it is initialized.
     */
    private boolean subscriptionReady;
    /**
     * Keeps this activity for the anonymous listener's subscribe call and for the isFinishing
     * check before the dialog is shown.
     */
    private AppCompatActivity activity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multit_theref);

        BibleApp.counterY = 0;
        
        // Show the Up button in the action bar.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        activity = this;
        
        settings.applyWindowStyle(activeContext, getWindow());

        if(analytics != null) {
            analytics.logScreen(this, "Subscription");
        }

        productSku = activeContext.getResources().getString(R.string.cmarketLoves);
        String publicKey = activeContext.getResources().getString(R.string.keupsoMedit);

        boolean isPurchased = preferences.getBoolean("isPurchased", false);
        // A stored "canbuy" of 0, or no stored value, means buying is not allowed.
        boolean parentBuy = (preferences.getInt("canbuy",0) != 0);

        deviceId = settings.getDeviceId(activeContext);

        // The default size comes from a string resource, so it must parse as an int or parseInt
        // throws.
        this.fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));

        // Disable ads
        preferences.edit().putInt("removeAds", 1).apply();

        billingProcessor = new BillingProcessor(activeContext.getApplicationContext(), "YOUR_PLAY_LICENSE_KEY", publicKey, this);

        billingProcessor.initialize();

        Button buy = (Button)findViewById(R.id.buy);

        // Disabled when a purchase is already recorded, or when buying is not allowed.
        if(isPurchased || !parentBuy) {
            buy.setEnabled(false);
        }

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All of these checks must pass, or the click is silently ignored with no message
                // to the user.
                if(billingProcessor != null && settings.isOnline(activeContext) && subscriptionReady && BillingProcessor.isIabServiceAvailable(activeContext.getApplicationContext()) && billingProcessor.isConnected() && billingProcessor.isSubscriptionUpdateSupported()){
                    billingProcessor.subscribe(activity, productSku);
                }
            }
        });

        TextView manage = (TextView)findViewById(R.id.aujqvoFall);

        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isOnline(activeContext)) {
                    // Only opened when online; the sku and package name narrow the Play Store
                    // subscriptions page to this product.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productSku + "&package=" + activeContext.getPackageName())));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (this.billingProcessor != null) {
            this.billingProcessor.release();
            this.billingProcessor = null;
        }

        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
        this.subscriptionReady = true;
    }

    @Override
    public void onPause() {

        if (this.billingProcessor != null) {
            this.billingProcessor.release();
            this.billingProcessor = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the scale from text, so a fontSize of 5 gives "1.5f", which parses to 1.5.
        String strFontSize = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(strFontSize));

        // Clears "ExtraData" on every resume.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // Purchases that are missing, or that fail the processor's check, fall through to the
        // error branch, which logs the result and shows a toast.
        if (details != null && billingProcessor.isValidPurchaseInfo(details)) {

            long time = details.purchaseData.purchaseTime.getTime();

            // Joins the purchase fields with "|" in a fixed order. Whatever reads "purchaseInfo"
            // back must split the string in this same order.
            String data = deviceId + "|" + productId + "|" + details.purchaseData.purchaseToken + "|" + details.purchaseData.purchaseTime + "|" + time + "|" + details.signature + "|" + details.purchaseData.orderId + "|" + details.purchaseData.purchaseState + "|" + (details.purchaseData.autoRenewing ? 1 : 0);

            SharedPreferences.Editor editor = preferences.edit();
            // The joined string goes through settings.encrypt before it is stored; "isPurchased"
            // is written in the same apply.
            editor.putString("purchaseInfo", settings.encrypt(data));
            editor.putBoolean("isPurchased", true);
            editor.apply();

            PushMessagingService.getInstance().registerToken(activeContext);

            if(analytics != null) {
                analytics.logEvent(activeContext, "Subscription", "Result", "Success");
            }

            // The purchase is recorded first, so a restart chosen from this dialog starts with
            // "isPurchased" already true.
            showRestartDialog();

        } else {
            if(analytics != null) {
                analytics.logEvent(activeContext, "Subscription", "Result", "Error: Invalid market");
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nboundSang), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable e) {
        if(analytics != null) {
            // The log message includes the throwable's string form, which reads "null" when no
            // throwable is given.
            analytics.logEvent(activeContext, "Subscription", "Result", "Error: " + e);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nboundSang), Toast.LENGTH_LONG).show();
    }

    private void showRestartDialog(){

        final Dialog d = new Dialog(activeContext);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(activeContext).inflate(R.layout.pollute_among, null);
        Button restart = (Button) dialogView.findViewById(R.id.seveningSpoil);

        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                d.dismiss();

                Intent intent = new Intent(HumbledCleave.this, SplashActivity.class);

                // On API 31 and above a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is added there. FLAG_CANCEL_CURRENT replaces any earlier intent
                // with the same request code.
                int pendingFlag = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT;

                final PendingIntent mPendingIntent = PendingIntent.getActivity(HumbledCleave.this, 3432456, intent, pendingFlag);
                AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                if(mgr != null) {
                    // Schedules SplashActivity 100 ms from now. The next line ends the process, so
                    // the new launch has to come from this alarm.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }
                System.exit(0);
            }
        });

        d.setContentView(dialogView);
        // Not cancelable, so the only way to leave the dialog is the restart button.
        d.setCancelable(false);
        // Showing a dialog for an activity that is finishing can fail, so the dialog is shown only
        // while the activity is still active.
        if (activity != null && !activity.isFinishing()) {
            d.show();
        }
    }

}
