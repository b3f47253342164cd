/*
 * Holds a context, a dialog and one of two callback interfaces, and exposes ready-made click
 * listeners that act on them. The dialog must be supplied through setCustomAlert before any
 * dismissing listener fires, and the context must be an Activity for the finish listeners' cast.
 * The constructor decides which callback is set, so mClickListener needs the generic constructor
 * and mReconnectClickListener needs the definition one.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import kr.brasatix.asia.aaa2017.Interface.onDefinitionListener;
import kr.brasatix.asia.aaa2017.Interface.onGeneriClickListener;

public class Listener {

    private Context context = null;
    private Dialog alertDialog = null;
    private onDefinitionListener listener = null;
    private onGeneriClickListener listenerGeneric = null;

    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes the clicked view's id along with the view, so one handler can switch over
            // many buttons.
            listenerGeneric.setGenericClickListener(view.getId(),view);
        }
    };

    /**
     * Finish and kill behave alike: close the dialog, then end the hosting Activity.
     */
    public View.OnClickListener mFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
            ((Activity)context).finish();
        }
    };

    public View.OnClickListener mOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
        }
    };

    public View.OnClickListener mKillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
            ((Activity)context).finish();
        }
    };

    public View.OnClickListener mReconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
            listener.setReconnectListener();
        }
    };



    public Listener(Context context){
        this.context = context;
    }

    public Listener(Context context, onDefinitionListener listener){
        this.context = context;
        this.listener = listener;
    }

    public Listener(Context context, onGeneriClickListener listener){
        this.context = context;
        this.listenerGeneric = listener;
    }

    public void setCustomAlert(Dialog alertDialog){
        this.alertDialog = alertDialog;
    }

}
