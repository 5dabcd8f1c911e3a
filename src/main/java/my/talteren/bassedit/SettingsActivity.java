/*
 * Shows the settings screen and turns each tapped row into an outgoing intent. onCreate hides the
 * action bar, colours the status bar and inflates the layout, then registers this activity as the
 * click listener of five views. onClick picks the action by view id: the close icon finishes the
 * screen, three rows open web links through openLink, and the contact row starts a mailto compose
 * intent.
 */
package my.talteren.bassedit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen: each row opens one of the links that SharedInformation defines.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is styled before setContentView, so the layout appears without an action bar
        // and with the app's status bar colour.
        CommonUtils.hideActionBar(getSupportActionBar());
        CommonUtils.setStatusBarColor(getWindow(), SharedInformation.GET_STATUS_BAR_COLOR(this));

        setContentView(R.layout.activity_settings);

        // The listeners can only be attached after setContentView, because findViewById would
        // return null before the layout is inflated.
        setUpOnCreateViews();
    }

    private void setUpOnCreateViews() {
        findViewById(R.id.settings_close_iv).setOnClickListener(this);
        findViewById(R.id.settings_privacy_policy_tv).setOnClickListener(this);
        findViewById(R.id.settings_contact_us_tv).setOnClickListener(this);
        findViewById(R.id.settings_more_apps_tv).setOnClickListener(this);
        findViewById(R.id.settings_rate_app_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_close_iv:
                finish();
                break;
            case R.id.settings_privacy_policy_tv:
                openLink(SharedInformation.PRIVACY_POLICY_URL);
                break;
            case R.id.settings_contact_us_tv:
                // ACTION_SENDTO with a mailto URI is handled only by mail apps.
                startActivity(new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + SharedInformation.DEVELOPERS_EMAIL)));
                break;
            case R.id.settings_more_apps_tv:
                openLink(SharedInformation.GOOGLE_PLAY_TALTEREN_DEVELOPERS_PAGE_URL);
                break;
            case R.id.settings_rate_app_tv:
                // The store link is the shared prefix plus this app's package name, so it always
                // points at the installed app.
                openLink(SharedInformation.GOOGLE_PLAY_URL_BEGINNING + getPackageName());
                break;
        }
    }

    private void openLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
