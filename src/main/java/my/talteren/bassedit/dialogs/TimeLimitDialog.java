/*
 * Shows a title-less dialog that points the user to the subscription screen. Tapping the bottom
 * panel starts SubscriptionActivity from the parent activity and then closes the dialog, while the
 * close icon only dismisses it. Both click targets are wired in onCreate, so the dialog must be
 * shown before they respond.
 */
package my.talteren.bassedit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import my.talteren.bassedit.R;
import my.talteren.bassedit.SubscriptionActivity;

public class TimeLimitDialog extends Dialog implements View.OnClickListener {

    /**
     * Used to start SubscriptionActivity; because it is an Activity context, the intent needs no
     * new-task flag.
     */
    Activity parentActivity = null;

    ImageView timeLimitDialogCloseImageView;

    ConstraintLayout timeLimitDialogBottomGreenConstraintLayout;

    public TimeLimitDialog(@NonNull Activity activity) {
        super(activity);
        parentActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.time_limit_dialog);

        setUpOnCreateViews();
    }

    private void setUpOnCreateViews() {
        timeLimitDialogCloseImageView = findViewById(R.id.time_limit_dialog_close_iv);
        timeLimitDialogCloseImageView.setOnClickListener(this);

        timeLimitDialogBottomGreenConstraintLayout = findViewById(R.id.time_limit_dialog_bottom_green_cl);
        timeLimitDialogBottomGreenConstraintLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.time_limit_dialog_bottom_green_cl:
                goToSubscriptionActivity();
                break;
            case R.id.time_limit_dialog_close_iv:
                dismiss();
                break;
        }
    }

    private void goToSubscriptionActivity() {
        // The intent is explicit, so it always targets SubscriptionActivity inside this app.
        Intent intent = new Intent(parentActivity, SubscriptionActivity.class);
        parentActivity.startActivity(intent);
        // Dismissing after the launch keeps the dialog from showing again when the user returns to
        // the parent activity.
        dismiss();
    }
}
