/*
 * Stand-in for it.beppi.tristatetogglebutton_library.TriStateToggleButton (a three-state toggle
 * switch widget), which is not served on Maven Central. This is not the real library: it is a
 * small view of its own, usable from XML, with the members the app calls. A tap moves off or mid
 * to on, and on to off, then reports the new state to the OnToggleChanged listener.
 * setToggleStatus only sets the state; it reports nothing. The content description names the
 * state.
 */
package it.beppi.tristatetogglebutton_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TriStateToggleButton extends View {

    public enum ToggleStatus {
        off, mid, on
    }

    public interface OnToggleChanged {
        void onToggle(ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue);
    }

    private ToggleStatus toggleStatus = ToggleStatus.off;
    private OnToggleChanged onToggleChanged;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public TriStateToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriStateToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setContentDescription("off");
    }

    public void setToggleStatus(boolean on) {
        setStatus(on ? ToggleStatus.on : ToggleStatus.off);
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.onToggleChanged = onToggleChanged;
    }

    private void setStatus(ToggleStatus status) {
        toggleStatus = status;
        setContentDescription(status.name());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        setStatus(toggleStatus == ToggleStatus.on ? ToggleStatus.off : ToggleStatus.on);
        boolean handled = super.performClick();
        if (onToggleChanged != null) {
            onToggleChanged.onToggle(toggleStatus, toggleStatus == ToggleStatus.on, toggleStatus.ordinal());
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        // off grey, mid amber, on green; the knob sits left, centre or right
        paint.setColor(toggleStatus == ToggleStatus.on ? Color.rgb(0x2E, 0x9D, 0x46)
                : toggleStatus == ToggleStatus.mid ? Color.rgb(0xE0, 0xA0, 0x20) : Color.rgb(0x9E, 0x9E, 0x9E));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        float cx = toggleStatus == ToggleStatus.on ? w - r : toggleStatus == ToggleStatus.mid ? w / 2f : r;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, r, r * 0.8f, paint);
    }
}
