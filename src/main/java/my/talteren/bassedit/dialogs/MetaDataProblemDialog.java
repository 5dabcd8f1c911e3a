package my.talteren.bassedit.dialogs;

import android.app.Activity;

import androidx.annotation.NonNull;

import my.talteren.bassedit.R;

/**
 * Tells that the chosen audio file can't be read (its duration is unknown).
 */
public class MetaDataProblemDialog extends InfoDialog {

    public MetaDataProblemDialog(@NonNull Activity activity) {
        super(activity, R.layout.meta_data_problem_dialog);
    }
}
