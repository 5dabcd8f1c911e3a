/*
 * Shows a dialog that only informs, inflated from a layout id chosen by the subclass. The two
 * dismiss views are wired in onCreate, and onClick dismisses the dialog for either of them.
 */
package my.talteren.bassedit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import my.talteren.bassedit.R;

/**
 * Dialog that only informs: its layout's close icon (info_dialog_close_iv) and its bottom button
 * (info_dialog_bottom_green_cl) both dismiss it.
 */
class InfoDialog extends Dialog implements View.OnClickListener {

    private final int layoutResId;

    InfoDialog(@NonNull Activity activity, int layoutResId) {
        super(activity);
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(layoutResId);

        findViewById(R.id.info_dialog_close_iv).setOnClickListener(this);
        findViewById(R.id.info_dialog_bottom_green_cl).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
