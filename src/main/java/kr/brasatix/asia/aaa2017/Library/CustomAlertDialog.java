/*
 * Shows a full-screen translucent popup with an optional title, a message and up to two buttons,
 * built from custom_alert_dialog. The constructors only store texts, listeners and a message
 * gravity; nothing touches views until onCreate. onCreate dims the window, inflates the layout,
 * binds the views and then applies each stored value. Which buttons appear depends on which
 * listeners are set and whether a negative label exists. Because values are applied only in
 * onCreate, setClickEventListener changes the buttons only when called before the dialog is first
 * shown.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.R;

public class CustomAlertDialog extends Dialog {

    /**
     * Declared null here and bound in setLayout; every method that writes to these views must run
     * after it.
     */
    private TextView txtCustomTitle, txtCustomMessage = null;
    private Button btnCustomPositive, btnCustomNegative = null;
    private Context context = null;
    private Listener listener = null;

    private String mTitle = null;
    private String mContent = null;
    private String mPositive = null;
    private String mNegative = null;
	private String mFinish = null;
    /**
     * Message alignment; 0, the default, matches none of the cases in setContent, so the layout's
     * own gravity stays.
     */
    private int gravity = 0;
    private View.OnClickListener mLeftClickListener = null;
    private View.OnClickListener mRightClickListener = null;
    
    /**
     * Leaves context and every text null, so onCreate hides the title and shows no buttons unless
     * setClickEventListener supplies a left listener first.
     */
    public CustomAlertDialog(Context context) {
		// Dialog 배경을 투명 처리 해준다. 
		super(context, android.R.style.Theme_Translucent_NoTitleBar);		
	}	

    /**
     * No message or button text is stored, so the positive button is shown with its left listener
     * but with no label.
     */
    public CustomAlertDialog(Context context, String mTitle, View.OnClickListener mLeftClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mLeftClickListener = mLeftClickListener;
    }

    public CustomAlertDialog(Context context, String mTitle, String mContent) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
    }

    public CustomAlertDialog(Context context, String mTitle, String mContent, View.OnClickListener mLeftListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mLeftClickListener = mLeftListener;
    }

    /**
     * Both listeners are given but mNegative stays null, so setClickListener shows only the
     * positive button and the right listener is never attached.
     */
    public CustomAlertDialog(Context context, String mTitle, String mContent, View.OnClickListener mLeftClickListener, View.OnClickListener mRightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mLeftClickListener = mLeftClickListener;
        this.mRightClickListener = mRightClickListener;
    }

    public CustomAlertDialog(Context context, String mTitle, String mContent, String mPositive) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.mTitle = mTitle;
		this.mContent = mContent;
		this.mPositive = mPositive;
	}

    public CustomAlertDialog(Context context, String mTitle, String mContent, String mPositive, View.OnClickListener mLeftListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.mTitle = mTitle;
		this.mContent = mContent;
		this.mLeftClickListener = mLeftListener;
		this.mPositive = mPositive;
	}

    public CustomAlertDialog(Context context, String mTitle, String mContent, String mPositive, View.OnClickListener mLeftClickListener, int gravity) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mLeftClickListener = mLeftClickListener;
        this.mPositive = mPositive;
        this.gravity = gravity;
    }

    /**
     * As with the label-less two-listener constructor, no negative label is set, so only the
     * positive button appears.
     */
    public CustomAlertDialog(Context context, String mTitle, String mContent, String mPositive, View.OnClickListener mLeftClickListener, View.OnClickListener mRightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mLeftClickListener = mLeftClickListener;
        this.mRightClickListener = mRightClickListener;
        this.mPositive = mPositive;
    }

    public CustomAlertDialog(Context context, String mTitle, String mContent, String mPositive, View.OnClickListener mLeftClickListener, String mFinish) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mFinish = mFinish;
        this.mLeftClickListener = mLeftClickListener;
        this.mPositive = mPositive;
    }

    /**
     * Gives both labels but no listeners, so setClickListener hides both buttons.
     */
    public CustomAlertDialog(Context context, String mTitle, String mContent, String mPositive, String mNegative) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mPositive = mPositive;
        this.mNegative = mNegative;
    }

    /**
     * The only constructor that by itself yields two buttons, since it sets both listeners and the
     * negative label.
     */
    public CustomAlertDialog(Context context, String mTitle, String mContent, String mPositive, String mNegative, View.OnClickListener mLeftClickListener, View.OnClickListener mRightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mLeftClickListener = mLeftClickListener;
        this.mRightClickListener = mRightClickListener;
        this.mPositive = mPositive;
        this.mNegative = mNegative;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Darkens the screen behind the dialog by 0.8 on the 0 to 1 dim scale.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // Must precede setLayout, whose findViewById calls return null until the content view
        // exists.
        setContentView(R.layout.custom_alert_dialog);

        setLayout();
        // Resolves to the private String overload below rather than Dialog's own setTitle, so a
        // null title hides the title view.
        setTitle(mTitle);
        setContent(mContent);
        setPositive(mPositive);
        setNegative(mNegative);
        // Passes the fields, so listeners set through setClickEventListener before the first show
        // are the ones attached.
        setClickListener(mLeftClickListener, mRightClickListener);
    }

    private void setContent(String mContent) {
        txtCustomMessage.setText(mContent);

        // Gravity.CENTER, LEFT or RIGHT are applied to the message. Any other value, such as
        // Gravity.START or the default 0, leaves the layout's alignment.
        switch (gravity) {
            case Gravity.CENTER:
                txtCustomMessage.setGravity(Gravity.CENTER);
                break;
            case Gravity.LEFT:
                txtCustomMessage.setGravity(Gravity.LEFT);
                break;
            case Gravity.RIGHT:
                txtCustomMessage.setGravity(Gravity.RIGHT);
                break;
        }
    }

    private void setPositive(String mPositive) {
        btnCustomPositive.setText(mPositive);
    }

    private void setNegative(String mNegative) {
        btnCustomNegative.setText(mNegative);
    }

    /**
     * Only stores the listeners; they reach the buttons when onCreate calls setClickListener,
     * which happens when the dialog is created on its first show.
     */
    public void setClickEventListener(View.OnClickListener mLeftClickListener, View.OnClickListener mRightClickListener) {
        this.mLeftClickListener = mLeftClickListener;
        this.mRightClickListener = mRightClickListener;
    }

    public void setClickEventListener(View.OnClickListener mLeftClickListener) {
        this.mLeftClickListener = mLeftClickListener;
    }

    /**
     * Public but uses the views bound in setLayout, so calling it before onCreate throws a
     * NullPointerException.
     */
    public void setClickListener(View.OnClickListener mLeftClickListener, View.OnClickListener mRightClickListener) {

		// Both buttons are made visible first so each branch below only hides what it does not
		// need, whatever a previous call left.
		btnCustomPositive.setVisibility(View.VISIBLE);
		btnCustomNegative.setVisibility(View.VISIBLE);

        if ((mLeftClickListener != null) && (mRightClickListener != null)) {
            // Button 2개
            if (mNegative != null) {
                btnCustomPositive.setBackgroundResource(R.drawable.popup_bottom_bg_left);
                btnCustomPositive.setOnClickListener(mLeftClickListener);
                btnCustomNegative.setOnClickListener(mRightClickListener);
            } else {
                btnCustomPositive.setOnClickListener(mLeftClickListener);
                btnCustomNegative.setVisibility(View.GONE);
            }

        }
        else if ((mLeftClickListener != null) && (mRightClickListener == null)) {
            // Button 1개
            btnCustomPositive.setOnClickListener(mLeftClickListener);
            btnCustomNegative.setVisibility(View.GONE);

        }
        else {
            // No Button
            btnCustomPositive.setVisibility(View.GONE);
            btnCustomNegative.setVisibility(View.GONE);
        }
    }

    private void setTitle(String mTitle) {
		if (mTitle != null) {
			txtCustomTitle.setText(mTitle);
		} else {	
			txtCustomTitle.setVisibility(View.GONE);
		}
    }

    /**
     * 화면별 Element 추가
     */
    private void setLayout() {
        txtCustomTitle = (TextView) findViewById(R.id.txtCustomTitle);
        txtCustomMessage = (TextView) findViewById(R.id.txtCustomMessage);
        btnCustomPositive = (Button) findViewById(R.id.btnCustomPositive);
        btnCustomNegative = (Button) findViewById(R.id.btnCustomNegative);

        listener = new Listener(context);
    }

}
