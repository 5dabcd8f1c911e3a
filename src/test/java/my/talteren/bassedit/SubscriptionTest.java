/*
 * Drives SubscriptionActivity and MainActivity's purchase handling under Robolectric. The screen
 * tests follow the activity lifecycle step by step and check which panels are visible and which
 * drawables the plan cards show. The purchase tests call onPurchasesUpdated directly with Purchase
 * objects built from JSON. They then idle the main looper so that posted work runs before
 * SubsSettings, the views and the latest dialog are checked.
 */
package my.talteren.bassedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import my.talteren.bassedit.dialogs.PurchaseCompletedDialog;
import my.talteren.bassedit.subs.SubsSettings;

/**
 * The subscription screen and purchases on the main screen. The real billing
 * library finds no Play Store here and answers BILLING_UNAVAILABLE; only a test reaches a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Compares drawables by ConstantState, because getDrawable returns a new Drawable object on
     * each call, while drawables from the same resource share one constant state. An ImageView is
     * checked by its image and any other view by its background.
     */
    private static boolean shows(View view, int drawableId) {
        android.graphics.drawable.Drawable drawable = view instanceof ImageView
                ? ((ImageView) view).getDrawable() : view.getBackground();
        return drawable.getConstantState() == view.getContext().getDrawable(drawableId).getConstantState();
    }

    @Test
    public void subscriptionScreenLoadsThenShowsNotLoadedWithoutBillingAndTryAgainRetries() {
        // Only create() has run, so the screen is still in its loading state with the plans
        // hidden.
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class).create();
        Activity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subscription_info_loading_cl).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.subscription_plans_cl).getVisibility());

        controller.start().resume();
        // Runs what was posted to the main looper during start and resume; without it the loading
        // panel would still be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.subscription_info_loading_cl).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subscription_is_not_loaded_cl).getVisibility());

        // Try again starts over and ends in the same not-loaded panel, and the subscription stays
        // inactive.
        screen.findViewById(R.id.subscription_is_not_loaded_try_again_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subscription_is_not_loaded_cl).getVisibility());
        assertFalse(SubsSettings.getIsSubsActive(app));

        screen.findViewById(R.id.subscription_close_iv).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void choosingAPlanMarksItAloneAndContinueWarnsWithoutSubscriptionSupport() {
        // setup() runs the lifecycle through resume; the year plan starts out selected.
        Activity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertTrue(shows(screen.findViewById(R.id.subscription_plans_year_cl), R.drawable.card_bg_no_shadow_selected));

        // Selecting the month plan changes both its card background and its check icon, and
        // returns the year plan to the unselected drawables.
        screen.findViewById(R.id.subscription_plans_month_cl).performClick();
        assertTrue(shows(screen.findViewById(R.id.subscription_plans_month_cl), R.drawable.card_bg_no_shadow_selected));
        assertTrue(shows(screen.findViewById(R.id.subscription_plans_month_vip_check_iv), R.drawable.ic_vip_check_on));
        assertTrue(shows(screen.findViewById(R.id.subscription_plans_year_cl), R.drawable.card_bg_no_shadow));
        assertTrue(shows(screen.findViewById(R.id.subscription_plans_year_vip_check_iv), R.drawable.ic_vip_check_empty));

        // With billing unavailable, Continue only shows this toast.
        screen.findViewById(R.id.subscription_continue_tv).performClick();
        assertEquals("Sorry, your device doesn't support subscriptions", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a Purchase from the JSON the billing library parses. Going by the test names, a
     * purchaseState of 0 is a completed purchase and 4 a pending one.
     */
    private static Purchase purchase(int purchaseState, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"my.talteren.bassedit\","
                + "\"productId\":\"my.talteren.bassedit_month_vip\",\"purchaseTime\":1,"
                + "\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token\","
                + "\"acknowledged\":" + acknowledged + "}", "signature");
    }

    @Test
    public void purchasedUnacknowledgedPurchaseTurnsVipOnHidesTheBannerAndThanks() throws Exception {
        // Storage is granted and the tutorial marked as seen, so no permission prompt or tutorial
        // covers the main screen.
        MainActivity main = TestProject.launchWithStorage();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        assertFalse(SubsSettings.getIsSubsActive(app));

        // The idle call on the next line lets the UI updates and the dialog posted by the purchase
        // handling run.
        main.onPurchasesUpdated(ok, Collections.singletonList(purchase(0, false)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SubsSettings.getIsSubsActive(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_title_vip_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_activity_banner_ad_view).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseCompletedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A width above 0 shows that the dialog was actually laid out, not only created.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_title_tv).getWidth() > 0);
    }

    @Test
    public void pendingOrAcknowledgedPurchasesLeaveVipAsItIs() throws Exception {
        MainActivity main = TestProject.launchWithStorage();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Keeps the dialog shown before the purchases, so the final assertSame proves that no new
        // dialog appeared.
        android.app.Dialog before = ShadowDialog.getLatestDialog();

        // A pending purchase and an already acknowledged one; neither may switch VIP on.
        main.onPurchasesUpdated(ok, Collections.singletonList(purchase(4, false)));
        main.onPurchasesUpdated(ok, Collections.singletonList(purchase(0, true)));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SubsSettings.getIsSubsActive(app));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
