/*
 * Shows and hides a borderless spinner dialog for an Activity, creating the ProgressDialog on
 * first start with the inflated custom_progress view and reusing it afterwards.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import kr.brasatix.asia.aaa2017.R;

public class CustomProgress {
    private Context context = null;
    private ProgressDialog pd = null;
    private View progressView = null;

    /**
     * The context must be an Activity; it is cast here and in both methods.
     */
    public CustomProgress(Context context) {
        this.context = context;
        progressView = ((Activity)context).getLayoutInflater().inflate(R.layout.custom_progress, null);
    }

    public void setStartProgress() {
        if (!((Activity)context).isFinishing()) {
            if (pd == null) {
                // Empty title and message, indeterminate and not cancelable, so back or an outside
                // tap cannot close it; the content is then replaced by progressView.
                pd = ProgressDialog.show(context, "", "", true, false, null);
                pd.setContentView(progressView);
                pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                if (!pd.isShowing()) {
                    pd.show();
                }
            }
        }
    }

    public void setEndProgress() {
        // Skipped once the Activity is destroyed; a finishing Activity still closes its dialog.
        if (!((Activity)context).isDestroyed()) {
            if (pd != null) {
                pd.dismiss();
            }
        }
    }
}
