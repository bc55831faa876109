// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteButton: a View that draws the
// remote indicator and, when pressed, connects the stand-in Cast device (the only route there
// is), or disconnects it when it is already connected.
package android.support.v7.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.mediarouter.R;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

/**
 * The style's externalRouteEnabledDrawable sets the one indicator drawable, which gives the
 * measured size and is drawn centred; a click always goes on to showDialog.
 */
public class MediaRouteButton extends View {
    private Drawable mRemoteIndicator;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mediaRouteButtonStyle);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.Widget_MediaRouter_MediaRouteButton);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaRouteButton, defStyleAttr,
                R.style.Widget_MediaRouter_MediaRouteButton);
        setRemoteIndicatorDrawable(a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable));
        a.recycle();
        setClickable(true);
        setFocusable(true);
    }

    public void setRemoteIndicatorDrawable(Drawable d) {
        mRemoteIndicator = d;
        requestLayout();
        invalidate();
    }

    /** Stands for the route chooser / controller dialog: connects or disconnects the device. */
    public boolean showDialog() {
        SessionManager sessionManager = CastContext.getSharedInstance(getContext()).getSessionManager();
        if (sessionManager.getCurrentCastSession() == null) {
            sessionManager.startSession();
        } else {
            sessionManager.endCurrentSession(true);
        }
        // Always true here, and the session starts or ends at once, whereas the real
        // MediaRouteButton opens a dialog and returns false when it cannot show one.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return showDialog();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth();
        int height = getSuggestedMinimumHeight();
        if (mRemoteIndicator != null) {
            width = Math.max(width, mRemoteIndicator.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight());
            height = Math.max(height, mRemoteIndicator.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRemoteIndicator == null) {
            return;
        }
        int w = mRemoteIndicator.getIntrinsicWidth() > 0 ? mRemoteIndicator.getIntrinsicWidth() : getWidth();
        int h = mRemoteIndicator.getIntrinsicHeight() > 0 ? mRemoteIndicator.getIntrinsicHeight() : getHeight();
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        mRemoteIndicator.setBounds(left, top, left + w, top + h);
        mRemoteIndicator.draw(canvas);
    }
}
