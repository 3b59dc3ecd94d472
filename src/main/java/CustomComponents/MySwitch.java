package CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * A switch that tells its change attempt listener when the user flips it, so that the listener
 * can keep the new state or put the switch back. setChecked from code tells nobody.
 */
public class MySwitch extends Switch {
    private OnChangeAttemptListener onChangeAttemptListener;
    private boolean userAction;

    public MySwitch(Context context) {
        super(context);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeAttemptListener(OnChangeAttemptListener listener) {
        onChangeAttemptListener = listener;
    }

    // A drag of the thumb sets the state while the touch is handled, a tap through performClick.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Switch calls setChecked from within its own touch handling, so those calls count as the
        // user's.
        userAction = true;
        boolean handled = super.onTouchEvent(ev);
        userAction = false;
        return handled;
    }

    @Override
    public boolean performClick() {
        userAction = true;
        boolean handled = super.performClick();
        userAction = false;
        return handled;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change counts; setting the state it already has tells nobody.
        boolean attempt = userAction && checked != isChecked();
        // The new state is in place before the listener is told, so the listener can set it back.
        super.setChecked(checked);
        if (attempt && onChangeAttemptListener != null) {
            // The listener's own setChecked calls come from code.
            userAction = false;
            onChangeAttemptListener.onChangeAttempt(checked);
        }
    }

    public interface OnChangeAttemptListener {
        void onChangeAttempt(boolean checked);
    }
}
