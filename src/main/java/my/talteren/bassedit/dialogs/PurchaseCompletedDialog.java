package my.talteren.bassedit.dialogs;

import android.app.Activity;

import androidx.annotation.NonNull;

import my.talteren.bassedit.R;

/**
 * Thanks the user once the purchase is acknowledged and VIP is on.
 */
public class PurchaseCompletedDialog extends InfoDialog {

    public PurchaseCompletedDialog(@NonNull Activity activity) {
        super(activity, R.layout.purchase_completed_dialog);
    }
}
