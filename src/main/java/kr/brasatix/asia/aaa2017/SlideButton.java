package kr.brasatix.asia.aaa2017;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * On/off switch: the track is this view and its handle is the child it holds. A tap anywhere on it
 * flips it. The screens set the track and handle pictures in the listener, so setChecked always
 * tells the listener, even when the state stays the same.
 */
public class SlideButton extends FrameLayout {

    public interface OnCheckChangedListner {
        void onCheckChanged(View v, boolean isChecked);
    }

    private boolean BOOL_Checked = false;
    private OnCheckChangedListner listener = null;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!BOOL_Checked);
            }
        });
    }

    // A tap on the handle flips the switch too.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setOnCheckChangedListner(OnCheckChangedListner listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        BOOL_Checked = checked;
        // The handle slides to the right when on.
        if (getChildCount() > 0) {
            View handle = getChildAt(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handle.getLayoutParams();
            params.gravity = (checked ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
            handle.setLayoutParams(params);
        }
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
    }
}
