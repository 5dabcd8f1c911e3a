/*
 * Shows a subscription screen that checks the user's Google Play subscription state and, if none
 * is active, offers year, month and week plans to buy. Each resume builds a new BillingClient and
 * connects. On success, the purchases Play has cached decide which panel appears, while the
 * purchase history query only logs its records. With no purchases, the three plans' SKU details
 * are fetched, cached in fields and shown as prices, and Continue launches the billing flow for
 * the selected plan. Flow results arrive in onPurchasesUpdated, which acknowledges purchases and
 * shows success or pending, while subscription state is stored through SubsSettings.
 */
package my.talteren.bassedit;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import my.talteren.bassedit.subs.SubsSettings;

/**
 * Serves as its own click listener for every button and card. It is also the
 * PurchasesUpdatedListener given to each BillingClient it builds, so purchase flow results come
 * back to onPurchasesUpdated.
 */
public class SubscriptionActivity extends AppCompatActivity
        implements View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Plan indices stored in vipSubscriptionItemNumber. They are used as case labels in
     * setUpCurrentVipSubscription and startSubsPurchase, so they must stay distinct constant
     * values.
     */
    private final int VIP_SUBSCRIPTION_YEAR = 0;
    private final int VIP_SUBSCRIPTION_MONTH = 1;
    private final int VIP_SUBSCRIPTION_WEEK = 2;

    /**
     * View references are assigned in setUpOnCreateViews and stay null until onCreate runs it;
     * every show panel method and the click handler rely on them.
     */
    private ImageView subscriptionCloseImageView;
    ConstraintLayout subscriptionPlansConstraintLayout;
    ConstraintLayout subscriptionPlansYearConstraintLayout;
    ImageView subscriptionPlansYearVipCheckImageView;
    TextView subscriptionPlansYearTopTextView;
    TextView subscriptionPlansYearBottomTextView;
    ConstraintLayout subscriptionPlansMonthConstraintLayout;
    ImageView subscriptionPlansMonthVipCheckImageView;
    TextView subscriptionPlansMonthTopTextView;
    TextView subscriptionPlansMonthBottomTextView;
    ConstraintLayout subscriptionPlansWeekConstraintLayout;
    ImageView subscriptionPlansWeekVipCheckImageView;
    TextView subscriptionPlansWeekTopTextView;
    TextView subscriptionPlansWeekBottomTextView;
    TextView subscriptionContinueTextView;
    /**
     * Five panels share the screen: loading, not loaded, plans, success and pending. Each show
     * method below hides four of them and reveals one, so exactly one is visible at a time.
     */
    ConstraintLayout subscriptionInfoLoadingConstraintLayout;
    ConstraintLayout subscriptionIsNotLoadedConstraintLayout;
    TextView subscriptionIsNotLoadedTryAgainTv;
    ConstraintLayout subscriptionSuccessConstraintLayout;
    TextView subscriptionSuccessOkTextView;
    ConstraintLayout subscriptionPendingConstraintLayout;
    TextView subscriptionPendingOkTv;

    /**
     * Selected plan, defaulting to yearly. It decides both which card is highlighted and which
     * cached SkuDetails the purchase flow uses.
     */
    private int vipSubscriptionItemNumber = VIP_SUBSCRIPTION_YEAR;

    // Cached skuDetails
    private BillingClient billingClient;
    /**
     * Filled by loadSubscriptionPricesInfo from the query result. A field stays null if Play
     * returns no details for that plan, and startSubsPurchase then does nothing for it.
     */
    SkuDetails yearSubscriptionSkuDetails = null;
    SkuDetails monthSubscriptionSkuDetails = null;
    SkuDetails weekSubscriptionSkuDetails = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        CommonUtils.hideActionBar(getSupportActionBar());
        CommonUtils.setStatusBarColor(getWindow(), SharedInformation.GET_STATUS_BAR_COLOR(this));
        // setContentView must come before setUpOnCreateViews, because findViewById only finds
        // views from the inflated layout.
        setContentView(R.layout.activity_subscription);
        setUpOnCreateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyLogs", "SubscriptionsActivity OnResume()");
        // Runs on every resume, not just the first. Returning from the Play purchase sheet or from
        // the background therefore rechecks the subscription with a freshly built client.
        startConnectionAndCheckSubscription();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume. Each resume builds a new client, so the connection opened there is
        // ended here. onDestroy calls this again on the same client.
        stopBillingClientConnection();
        Log.d("MyLogs", "SubscriptionActivity OnPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBillingClientConnection();
        Log.d("MyLogs", "SubscriptionActivity onDestroy()");
    }

    /**
     * The null check covers a pause or destroy that happens before onResume has ever built a
     * client.
     */
    private void stopBillingClientConnection(){
        if(billingClient != null){
            billingClient.endConnection();
        }
    }

    private void setUpOnCreateViews(){

        subscriptionCloseImageView = findViewById(R.id.subscription_close_iv);

        subscriptionPlansConstraintLayout = findViewById(R.id.subscription_plans_cl);
        subscriptionPlansYearConstraintLayout = findViewById(R.id.subscription_plans_year_cl);
        subscriptionPlansYearVipCheckImageView = findViewById(R.id.subscription_plans_year_vip_check_iv);
        subscriptionPlansYearTopTextView = findViewById(R.id.subscription_plans_year_top_tv);
        subscriptionPlansYearBottomTextView = findViewById(R.id.subscription_plans_year_bottom_tv);

        subscriptionPlansMonthConstraintLayout = findViewById(R.id.subscription_plans_month_cl);
        subscriptionPlansMonthVipCheckImageView = findViewById(R.id.subscription_plans_month_vip_check_iv);
        subscriptionPlansMonthTopTextView = findViewById(R.id.subscription_plans_month_top_tv);
        subscriptionPlansMonthBottomTextView = findViewById(R.id.subscription_plans_month_bottom_tv);

        subscriptionPlansWeekConstraintLayout = findViewById(R.id.subscription_plans_week_cl);
        subscriptionPlansWeekVipCheckImageView = findViewById(R.id.subscription_plans_week_vip_check_iv);
        subscriptionPlansWeekTopTextView = findViewById(R.id.subscription_plans_week_top_tv);
        subscriptionPlansWeekBottomTextView = findViewById(R.id.subscription_plans_week_bottom_tv);

        subscriptionContinueTextView = findViewById(R.id.subscription_continue_tv);

        subscriptionInfoLoadingConstraintLayout = findViewById(R.id.subscription_info_loading_cl);
        subscriptionIsNotLoadedConstraintLayout = findViewById(R.id.subscription_is_not_loaded_cl);
        subscriptionIsNotLoadedTryAgainTv = findViewById(R.id.subscription_is_not_loaded_try_again_tv);
        subscriptionSuccessConstraintLayout = findViewById(R.id.subscription_success_cl);
        subscriptionSuccessOkTextView = findViewById(R.id.subscription_success_ok_tv);
        subscriptionPendingConstraintLayout = findViewById(R.id.subscription_pending_cl);
        subscriptionPendingOkTv = findViewById(R.id.subscription_pending_ok_tv);

        // Starts with only the loading panel visible, the same state showSubscriptionLoading sets,
        // until the billing checks pick another panel.
        subscriptionPlansConstraintLayout.setVisibility(View.GONE);
        subscriptionIsNotLoadedConstraintLayout.setVisibility(View.GONE);
        subscriptionSuccessConstraintLayout.setVisibility(View.GONE);
        subscriptionPendingConstraintLayout.setVisibility(View.GONE);
        subscriptionInfoLoadingConstraintLayout.setVisibility(View.VISIBLE);

        // One listener handles every click; onClick dispatches on the view id.
        subscriptionCloseImageView.setOnClickListener(this);
        subscriptionPlansYearConstraintLayout.setOnClickListener(this);
        subscriptionPlansMonthConstraintLayout.setOnClickListener(this);
        subscriptionPlansWeekConstraintLayout.setOnClickListener(this);
        subscriptionContinueTextView.setOnClickListener(this);
        subscriptionIsNotLoadedTryAgainTv.setOnClickListener(this);
        subscriptionSuccessOkTextView.setOnClickListener(this);
        subscriptionPendingOkTv.setOnClickListener(this);

        // Paints the default yearly selection before any prices arrive.
        setUpCurrentVipSubscription();
    }

    /**
     * Resets all three cards to the unselected look, then marks only the one matching
     * vipSubscriptionItemNumber. Without the reset, the previously chosen card would stay
     * highlighted. An unknown index leaves all three unselected.
     */
    private void setUpCurrentVipSubscription(){

        subscriptionPlansYearConstraintLayout.setBackgroundResource(R.drawable.card_bg_no_shadow);
        subscriptionPlansYearVipCheckImageView.setImageResource(R.drawable.ic_vip_check_empty);
        subscriptionPlansMonthConstraintLayout.setBackgroundResource(R.drawable.card_bg_no_shadow);
        subscriptionPlansMonthVipCheckImageView.setImageResource(R.drawable.ic_vip_check_empty);
        subscriptionPlansWeekConstraintLayout.setBackgroundResource(R.drawable.card_bg_no_shadow);
        subscriptionPlansWeekVipCheckImageView.setImageResource(R.drawable.ic_vip_check_empty);


        switch (vipSubscriptionItemNumber){
            case VIP_SUBSCRIPTION_YEAR: {
                subscriptionPlansYearConstraintLayout.setBackgroundResource(R.drawable.card_bg_no_shadow_selected);
                subscriptionPlansYearVipCheckImageView.setImageResource(R.drawable.ic_vip_check_on);
                break;
            }
            case VIP_SUBSCRIPTION_MONTH: {
                subscriptionPlansMonthConstraintLayout.setBackgroundResource(R.drawable.card_bg_no_shadow_selected);
                subscriptionPlansMonthVipCheckImageView.setImageResource(R.drawable.ic_vip_check_on);
                break;
            }
            case VIP_SUBSCRIPTION_WEEK: {
                subscriptionPlansWeekConstraintLayout.setBackgroundResource(R.drawable.card_bg_no_shadow_selected);
                subscriptionPlansWeekVipCheckImageView.setImageResource(R.drawable.ic_vip_check_on);
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Called from onResume and from the try again button. It shows the loading panel, then
     * replaces the billingClient field with a new client that enables pending purchases and uses
     * this activity as its purchase listener.
     */
    private void startConnectionAndCheckSubscription(){

        showSubscriptionLoading();

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Purchases are queried only after a successful setup. Any other response code
                // leads to the not loaded panel, whose try again button calls this method again.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    checkSubscriptionsFromInternet();
                    // The history query above is asynchronous and only logs. Only this cached
                    // purchases check decides which panel appears.
                    checkSubscriptionFromGPLocally();
                } else {
                    showSubscriptionIsNotLoadedPanel();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection marks the subscription inactive and shows the retry panel.
                SubsSettings.setIsSubsActive(SubscriptionActivity.this, false);
                showSubscriptionIsNotLoadedPanel();
            }
        });
    }

    private void checkSubscriptionsFromInternet(){

        // Asks Play for the subscription purchase history. Each record's JSON is logged; nothing
        // is stored or shown.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(
                    BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                // Iterates only when the code is OK and the list is non-null.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchaseHistoryRecordList != null){
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList){

                        Log.d("MyLogs", "PURCHASE: " + purchaseHistoryRecord.getOriginalJson());
                    }
                }
            }
        });
    }

    private void checkSubscriptionFromGPLocally(){

        // Returns the subscription purchases Play holds directly rather than through a callback,
        // so the result is used within the same call.
        Purchase.PurchasesResult subscriptionPurchases =
                billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(subscriptionPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK){
            Log.d("MyLogs", "queryPurchases result = OK");
            // With one or more purchases, the loop stops at the first PURCHASED one. A pending
            // purchase shows the pending panel and the loop continues. If none is PURCHASED,
            // prices are not loaded here and the last panel set stays visible.
            if(subscriptionPurchases.getPurchasesList().size() > 0){
                for(Purchase purchase : subscriptionPurchases.getPurchasesList()){
                    if(checkIsPurchaseValid(purchase)) {
                        return;
                    }
                }
            }else {
                // With no purchases at all, the subscription is marked inactive and plan prices
                // are fetched so the user can buy.
                SubsSettings.setIsSubsActive(this, false);
                loadSubscriptionPricesInfo();
            }
        }else {
            Log.d("MyLogs", "queryPurchases result = NOT OK");
            // A failed query counts as inactive and leads to the retry panel.
            SubsSettings.setIsSubsActive(SubscriptionActivity.this, false);
            showSubscriptionIsNotLoadedPanel();
        }
    }

    //--------------------------------------------------------------------------------------------------

    private void loadSubscriptionPricesInfo(){

        // The three product ids requested here must match the strings compared in the response
        // handler below. Results are assigned to plans by those comparisons, so changing one id
        // means changing both places.
        List<String> skuList = new ArrayList<>();
        skuList.add("my.talteren.bassedit_week_vip");
        skuList.add("my.talteren.bassedit_month_vip");
        skuList.add("my.talteren.bassedit_year_vip");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                        // A failed query or a null list shows the retry panel and leaves the
                        // cached SkuDetails untouched.
                        if(billingResult.getResponseCode() !=  BillingClient.BillingResponseCode.OK
                                || skuDetailsList == null){
                            showSubscriptionIsNotLoadedPanel();
                            return;
                        }
                        Log.d("MyLogs", "skuDetailsList size = " + skuDetailsList.size());
                        // Details are matched to plans by id, not by position. An unrecognised id
                        // is ignored, and a plan missing from the response keeps its earlier
                        // SkuDetails and label.
                        for(SkuDetails skuDetails : skuDetailsList){
                            String sku = skuDetails.getSku();
                            Log.d("MyLogs", "Sku = " + sku);
                            // getPrice gives a formatted price that is shown as price, slash,
                            // period word. For example, '$1.99' with a week string of 'week'
                            // becomes '$1.99/week'.
                            String price = skuDetails.getPrice();

                            if("my.talteren.bassedit_week_vip".equals(sku)){
                                weekSubscriptionSkuDetails = skuDetails;
                                subscriptionPlansWeekBottomTextView.setText(price + "/"
                                        + getString(R.string.week));
                            }else if("my.talteren.bassedit_month_vip".equals(sku)) {
                                monthSubscriptionSkuDetails = skuDetails;
                                subscriptionPlansMonthBottomTextView.setText(price + "/"
                                        + getString(R.string.month));
                            }else if("my.talteren.bassedit_year_vip".equals(sku)) {

                                yearSubscriptionSkuDetails = skuDetails;
                                // The free trial period is an ISO 8601 duration string. If it is
                                // null or empty, daysTrial stays empty and the top line shows the
                                // free-for text and the days text with nothing between them.
                                String period = skuDetails.getFreeTrialPeriod();
                                String daysTrial = "";
                                if(period == null){
                                    Log.d("MyLogs", "Trial period is null");
                                }else if (period.isEmpty()) {
                                    Log.d("MyLogs", "Trial period is empty");
                                } else {
                                    // Takes the single character after the leading P; for example,
                                    // 'P3D' yields '3'.
                                    daysTrial = period.substring(1, 2);
                                    Log.d("MyLogs", "Trial period is " + daysTrial);
                                }
                                subscriptionPlansYearTopTextView.setText(getString(R.string.free_for) + " "
                                        + daysTrial + " " + getString(R.string.days));
                                subscriptionPlansYearBottomTextView.setText(getString(R.string.then)
                                        + " " + price + "/" + getString(R.string.year));
                            }
                        }
                        // Shows the plans panel once all returned details are processed, even if
                        // some plans were missing from the list.
                        showSubscriptionLoadedPanel();
                    }
                });

    }

    //--------------------------------------------------------------------------------------------------

    private boolean checkIsPurchaseValid(Purchase purchase){

        // PURCHASED marks the subscription active, shows success, hands the purchase to
        // handlePurchase for acknowledgement and returns true so the caller stops scanning.
        // PENDING marks it inactive and shows the pending panel. Any other state changes nothing,
        // and only PURCHASED returns true.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            SubsSettings.setIsSubsActive(this, true);
            showSubscriptionSuccessPanel();
            handlePurchase(purchase);
            return true;
        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){

            SubsSettings.setIsSubsActive(SubscriptionActivity.this, false);
            showSubscriptionPendingPanel();
        }
        return false;
    }

    //--------------------------------------------------------------------------------------------------

    private void showSubscriptionLoading(){
        // Show loading layout
        subscriptionIsNotLoadedConstraintLayout.setVisibility(View.GONE);
        // Hides every other panel first, so calling this from any state, such as the try again
        // button, resets the screen to loading.
        subscriptionPlansConstraintLayout.setVisibility(View.GONE);
        subscriptionSuccessConstraintLayout.setVisibility(View.GONE);
        subscriptionPendingConstraintLayout.setVisibility(View.GONE);
        subscriptionInfoLoadingConstraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown after a failed billing setup, purchase query or SKU query, or after a lost connection.
     * Its try again button restarts the whole connection.
     */
    private void showSubscriptionIsNotLoadedPanel(){

        subscriptionPlansConstraintLayout.setVisibility(View.GONE);
        subscriptionSuccessConstraintLayout.setVisibility(View.GONE);
        subscriptionPendingConstraintLayout.setVisibility(View.GONE);
        subscriptionInfoLoadingConstraintLayout.setVisibility(View.GONE);
        subscriptionIsNotLoadedConstraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called only after SKU details load, so the plan cards already show the fetched prices.
     */
    private void showSubscriptionLoadedPanel(){

        subscriptionSuccessConstraintLayout.setVisibility(View.GONE);
        subscriptionPendingConstraintLayout.setVisibility(View.GONE);
        subscriptionInfoLoadingConstraintLayout.setVisibility(View.GONE);
        subscriptionIsNotLoadedConstraintLayout.setVisibility(View.GONE);
        subscriptionPlansConstraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used both when a cached purchase is found and when an acknowledgement callback returns.
     */
    private void showSubscriptionSuccessPanel(){

        subscriptionPendingConstraintLayout.setVisibility(View.GONE);
        subscriptionInfoLoadingConstraintLayout.setVisibility(View.GONE);
        subscriptionIsNotLoadedConstraintLayout.setVisibility(View.GONE);
        subscriptionPlansConstraintLayout.setVisibility(View.GONE);
        subscriptionSuccessConstraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown for a purchase Play reports as pending; its OK button just closes the screen.
     */
    private void showSubscriptionPendingPanel(){

        subscriptionInfoLoadingConstraintLayout.setVisibility(View.GONE);
        subscriptionIsNotLoadedConstraintLayout.setVisibility(View.GONE);
        subscriptionPlansConstraintLayout.setVisibility(View.GONE);
        subscriptionSuccessConstraintLayout.setVisibility(View.GONE);
        subscriptionPendingConstraintLayout.setVisibility(View.VISIBLE);
    }
    //--------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {

        // Close, success OK and pending OK all finish the activity. Plan cards only change the
        // selection and repaint the cards; they do not start a purchase.
        switch (view.getId()){
            case R.id.subscription_continue_tv: {
                startSubsPurchase();
                break;
            }
            case R.id.subscription_success_ok_tv: {
                finish();
                break;
            }
            case R.id.subscription_is_not_loaded_try_again_tv: {
                startConnectionAndCheckSubscription();
                break;
            }
            case R.id.subscription_pending_ok_tv: {
                finish();
                break;
            }
            case R.id.subscription_plans_year_cl: {
                // For example, tapping the month card sets index 1, so only the month card is
                // highlighted and startSubsPurchase will use monthSubscriptionSkuDetails.
                vipSubscriptionItemNumber = VIP_SUBSCRIPTION_YEAR;
                setUpCurrentVipSubscription();
                break;
            }
            case R.id.subscription_plans_month_cl: {
                vipSubscriptionItemNumber = VIP_SUBSCRIPTION_MONTH;
                setUpCurrentVipSubscription();
                break;
            }
            case R.id.subscription_plans_week_cl: {
                vipSubscriptionItemNumber = VIP_SUBSCRIPTION_WEEK;
                setUpCurrentVipSubscription();
                break;
            }
            case R.id.subscription_close_iv: {
                finish();
                break;
            }
            default:
                break;
        }

    }
    //--------------------------------------------------------------------------------------------------

    private void startSubsPurchase(){

        // Checks subscription support before each purchase attempt and shows a warning toast if
        // the device lacks it.
        BillingResult responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if(responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // SUBSCRIPTIONS NOT SUPPORTED
            Toasty.warning(SubscriptionActivity.this,
                    getString(R.string.sorry_your_device_doesnt_support_subscriptions),
                    Toast.LENGTH_SHORT, true).show();
            return;
        }
        SkuDetails skuDetails = null;
        // Maps the selected index to its cached SkuDetails; index 0, for example, picks the yearly
        // details.
        switch (vipSubscriptionItemNumber){
            case VIP_SUBSCRIPTION_YEAR: {
                skuDetails = yearSubscriptionSkuDetails;
                break;
            }
            case VIP_SUBSCRIPTION_MONTH: {
                skuDetails = monthSubscriptionSkuDetails;
                break;
            }
            case VIP_SUBSCRIPTION_WEEK: {
                skuDetails = weekSubscriptionSkuDetails;
                break;
            }
            default:
                break;
        }
        // If details for this plan have not loaded or were missing, Continue does nothing.
        if(skuDetails == null){
            return;
        }
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The returned result is not read here; the outcome reaches onPurchasesUpdated through the
        // listener set on the client.
        billingClient.launchBillingFlow(SubscriptionActivity.this, purchaseParams);
        // NOTE: we will receive results in onPurchasesUpdated() method
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        Log.d("MyLogs", "Purchases update inside SubscriptionActivity");
        // OK with a non-null list handles each purchase. A user cancel does nothing. Any other
        // code, and OK with a null list, shows a warning toast.
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else {
            Toasty.warning(SubscriptionActivity.this,
                    getString(R.string.something_is_wrong),
                    Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * A PURCHASED purchase is acknowledged only if it is not already acknowledged; an already
     * acknowledged one returns without changing the panel. PENDING shows the pending panel, and
     * other states are ignored.
     */
    private void handlePurchase(Purchase purchase){
        Log.d("MyLogs", "Inside handle purchase");
        if(purchase == null){
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // When called, this listener marks the subscription active and shows the success
                // panel.
                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        SubsSettings.setIsSubsActive(SubscriptionActivity.this, true);
                        showSubscriptionSuccessPanel();
                    }
                };
                Log.d("MyLogs", "Do acknowledge purchase inside SubscriptionActivity");
                // Acknowledgement is asynchronous, so the success panel appears only once the
                // listener above is called.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
            showSubscriptionPendingPanel();
        }
    }

}
