/*
 * Shows a non-cancelable error dialog chosen by an error code and routes its reconnect button back
 * to a caller. setNetworkErrorCode builds the dialog, gives it to the shared Listener and shows
 * it. The Listener's reconnect button dismisses the dialog and calls this object's
 * setReconnectListener, which forwards to the listener given to setNextReconnectListener. That
 * listener must be set before a reconnect click, since it is called without a check.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.content.Context;

import kr.brasatix.asia.aaa2017.Interface.onDefinitionListener;
import kr.brasatix.asia.aaa2017.Interface.onNextDefinitionListener;
import kr.brasatix.asia.aaa2017.R;

public class NetworkError implements onDefinitionListener {

    private Context context = null;
    private CustomAlertDialog alertDialog = null;
    private Listener listener = null;
    private onNextDefinitionListener nextListener = null;

    public NetworkError(Context context){
        this.context = context;
        listener = new Listener(context, this);
    }

    public NetworkError(Context context, int i){
        this.context = context;
        listener = new Listener(context, this);
    }

    public void setNetworkErrorCode(int iErrorCode){
        switch (iErrorCode){
            // connection problems: offer to reconnect
            case -1:
            case 0:
            case 99:
                alertDialog = new CustomAlertDialog(context
                        , context.getString(R.string.txt_custom_alert_title)
                        , context.getString(R.string.txt_custom_alert_contents_network_error)
                        , context.getString(R.string.btn_custom_alert_reconnect)
                        , context.getString(R.string.btn_custom_alert_finish)
                        , listener.mReconnectClickListener
                        , listener.mFinishClickListener);
                // Not cancelable, so back presses and outside touches cannot close it; only the
                // buttons do.
                alertDialog.setCancelable(false);
                break;
            // Every other code gets a single OK button that closes the dialog and finishes the
            // Activity.
            default:
                alertDialog = new CustomAlertDialog(context
                        , context.getString(R.string.txt_custom_alert_title)
                        , context.getString(R.string.txt_custom_alert_contents_not_access)
                        , context.getString(R.string.btn_custom_alert_ok)
                        , listener.mFinishClickListener);
                alertDialog.setCancelable(false);
                break;
        }

        listener.setCustomAlert(alertDialog);

        if(!alertDialog.isShowing()){
            alertDialog.show();
        }
    }

    public void setNextReconnectListener(onNextDefinitionListener listener){
        nextListener = listener;
    }

    @Override
    public void setReconnectListener() {
        nextListener.setReconnectNextListener();
    }


}
