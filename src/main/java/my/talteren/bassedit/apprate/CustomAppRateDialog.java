/*
 * Shows a five-star rating dialog and routes the user by the rating they pick. At first only the
 * stars and the never/maybe-later panel show. Tapping a star fills the stars up to it and swaps
 * that panel for cancel/submit; ratings at or below the threshold also reveal a feedback field
 * with a length counter. Submit and never both record that prompting should stop. Submit then
 * opens the app's store listing for high ratings, or an email draft holding the typed feedback for
 * low ones. Maybe-later and cancel only close the dialog. The rating and the feedback text are
 * kept in fields between clicks.
 */
package my.talteren.bassedit.apprate;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import my.talteren.bassedit.R;
import my.talteren.bassedit.SharedInformation;

public class CustomAppRateDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for resources, system services, preferences and starting intents, and held for the
     * dialog's whole life.
     */
    Activity currentActivity = null;
    /**
     * Stays 0 until a star is tapped. Submit cannot be reached before a tap, because the
     * cancel/submit panel stays hidden until then.
     */
    int userSelectedRating = 0;
    /**
     * Updated on every edit of the feedback field; it keeps its text even if a later high rating
     * hides the field.
     */
    String userAppRateFeedback = "";

    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;

    ConstraintLayout neverLaterPanelConstraintLayout;

    EditText appRateFeedbackEditText;
    TextView appRateFeedbackLengthTextView;

    ConstraintLayout cancelSubmitPanelConstraintLayout;

    TextView neverTextView;
    TextView maybeLaterTextView;

    TextView cancelAppRateTextView;
    TextView submitAppRateTextView;




    public CustomAppRateDialog(@NonNull Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_app_rate_dialog);

        setUpOnCreateViews();

    }


    private void setUpOnCreateViews() {

        ((ViewGroup) findViewById(R.id.app_rate_dialog_main_cl)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        star1 = findViewById(R.id.rate_star1);
        star1.setOnClickListener(this);

        star2 = findViewById(R.id.rate_star2);
        star2.setOnClickListener(this);

        star3 = findViewById(R.id.rate_star3);
        star3.setOnClickListener(this);

        star4 = findViewById(R.id.rate_star4);
        star4.setOnClickListener(this);

        star5 = findViewById(R.id.rate_star5);
        star5.setOnClickListener(this);

        neverLaterPanelConstraintLayout = findViewById(R.id.never_later_panel_cl);

        cancelSubmitPanelConstraintLayout = findViewById(R.id.cancel_submit_panel_cl);

        appRateFeedbackEditText = findViewById(R.id.app_rate_feedback_et);

        // Keeps the text within the limit shown in the counter.
        appRateFeedbackEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SharedInformation.APP_RATE_FEEDBACK_MAX_LENGTH)});

        appRateFeedbackLengthTextView = findViewById(R.id.app_rate_feedback_length_tv);
        // Starts the counter in step with the empty field; the watcher below keeps it current.
        appRateFeedbackLengthTextView.setText("0/" + SharedInformation.APP_RATE_FEEDBACK_MAX_LENGTH);

        appRateFeedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The length filter caps the text, so the first number never goes past the
                // maximum.
                appRateFeedbackLengthTextView.setText(charSequence.length() + "/" + SharedInformation.APP_RATE_FEEDBACK_MAX_LENGTH);

                userAppRateFeedback = charSequence.toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        neverTextView = findViewById(R.id.never_app_rate_tv);
        neverTextView.setOnClickListener(this);

        maybeLaterTextView = findViewById(R.id.maybe_later_app_rate_tv);
        maybeLaterTextView.setOnClickListener(this);

        cancelAppRateTextView = findViewById(R.id.cancel_app_rate_tv);
        cancelAppRateTextView.setOnClickListener(this);

        submitAppRateTextView = findViewById(R.id.submit_app_rate_tv);
        submitAppRateTextView.setOnClickListener(this);


        // Sets the starting state: only the stars and the never/maybe-later choices are visible.
        appRateFeedbackEditText.setVisibility(View.GONE);
        appRateFeedbackLengthTextView.setVisibility(View.GONE);

        cancelSubmitPanelConstraintLayout.setVisibility(View.GONE);

        neverLaterPanelConstraintLayout.setVisibility(View.VISIBLE);

    }


    @Override
    public void onClick(View view) {

        // All five stars share one branch, because the rating comes from the tapped view's tag,
        // not its id.
        switch (view.getId()) {

            case R.id.rate_star1:
                setUpNeededStars(view);
                break;
            case R.id.rate_star2:
                setUpNeededStars(view);
                break;
            case R.id.rate_star3:
                setUpNeededStars(view);
                break;
            case R.id.rate_star4:
                setUpNeededStars(view);
                break;
            case R.id.rate_star5:
                setUpNeededStars(view);
                break;

            case R.id.never_app_rate_tv:
                neverAppRateTextViewClicked();
                break;
            case R.id.maybe_later_app_rate_tv:
                maybeLaterAppRateTextViewClicked();
                break;
            case R.id.cancel_app_rate_tv:
                cancelAppRateTextViewClicked();
                break;
            case R.id.submit_app_rate_tv:
                submitAppRateTextViewClicked();
                break;


        }

    }


    /**
     * Repaints every star empty, then fills stars 1 through the rating, so lowering a rating
     * clears the higher stars. For example, picking 3 after 5 empties stars 4 and 5.
     */
    private void setUpNeededStars(View view) {

        Resources resources = currentActivity.getResources();


        // Each star view carries its rating value in its tag
        userSelectedRating = Integer.parseInt(view.getTag().toString());

        for (int i=1; i<=5; i++) {
            // Finds each star by the name "rate_star" plus its number, so the layout ids and tags
            // must follow that 1-to-5 numbering.
            int starResourceId = resources.getIdentifier("rate_star"+i, "id", getContext().getPackageName());
            ImageView currentStar = findViewById(starResourceId);
            currentStar.setImageResource(R.drawable.ic_rate_star_empty);
        }


        for (int i=1; i<=userSelectedRating; i++) {
            int starResourceId = resources.getIdentifier("rate_star"+i, "id", getContext().getPackageName());
            ImageView currentStar = findViewById(starResourceId);
            currentStar.setImageResource(R.drawable.ic_rate_star_full);
        }


         // A rating equal to the threshold counts as low. With a threshold of 3, a rating of 4
         // takes the first branch and a rating of 3 takes the feedback branch.
         if (userSelectedRating > SharedInformation.APP_RATE_STARS_THRESHOLD_NUMBER) {

                // Closes the soft keyboard that a previous low rating may have opened, since the
                // feedback field is about to be hidden.
                hideKeyBoard();

                neverLaterPanelConstraintLayout.setVisibility(View.GONE);

                appRateFeedbackEditText.setVisibility(View.GONE);
                appRateFeedbackLengthTextView.setVisibility(View.GONE);

                cancelSubmitPanelConstraintLayout.setVisibility(View.VISIBLE);

            } else {

                neverLaterPanelConstraintLayout.setVisibility(View.GONE);

                appRateFeedbackEditText.setVisibility(View.VISIBLE);
                appRateFeedbackLengthTextView.setVisibility(View.VISIBLE);

                cancelSubmitPanelConstraintLayout.setVisibility(View.VISIBLE);
            }


    }


    private void hideKeyBoard() {
        // Uses the dialog's focused view to get the window token; with no focused view there is no
        // keyboard to close.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void neverAppRateTextViewClicked() {
        // After this, getIsAppRateDialogNeededNow returns false for good.
        AppRateShared.setIsAppRateDialogNeededToFalse(currentActivity);
        dismiss();
    }

    private void maybeLaterAppRateTextViewClicked() {
        // Leaves the preferences unchanged, so the launch counter decides when the dialog returns.
        dismiss();
    }

    private void cancelAppRateTextViewClicked() {
        dismiss();
    }

    private void submitAppRateTextViewClicked() {
        // Runs before the branch, so both outcomes stop future prompts.
        AppRateShared.setIsAppRateDialogNeededToFalse(currentActivity);
        dismiss();
        if (userSelectedRating > SharedInformation.APP_RATE_STARS_THRESHOLD_NUMBER) {
            //Need to rate app
            startRateAppAction();
        } else {
            startReportAProblemAction();
        }
    }



    private void startRateAppAction() {
        // Tries the store app's market scheme first. If no app handles it, the resulting
        // ActivityNotFoundException switches to a web URL made from the configured prefix plus the
        // package name.
        String storeAppPackageUrl = "market://details?id=" + currentActivity.getPackageName();
        Uri uri = Uri.parse(storeAppPackageUrl);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            currentActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(SharedInformation.GOOGLE_PLAY_URL_BEGINNING + currentActivity.getPackageName())));
        }
    }


    private void startReportAProblemAction() {
        // SENDTO with mailto data limits the handlers to email apps. The subject is the app name
        // and the body is the typed feedback, which is empty if nothing was typed.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, currentActivity.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, userAppRateFeedback);

        emailIntent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // resolveActivity returns null when no email app is installed, and in that case nothing
        // opens.
        if (emailIntent.resolveActivity( currentActivity.getPackageManager() ) != null) {
            currentActivity.startActivity(emailIntent);
        }
    }

}
