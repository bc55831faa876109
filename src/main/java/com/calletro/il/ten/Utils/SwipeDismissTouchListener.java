/*
 * onTouch runs a per-gesture state machine on three flags. startTracking records the raw start
 * point and time and asks canDismiss once; a move becomes a swipe only past the touch slop and
 * mostly sideways; the up event picks slideOut or slideBack, and reset then clears the flags. The
 * moved view may sit inside scaled parents, so getScreenScaleX and getScreenWidth convert between
 * finger distance in screen pixels and the view's own translation. onDismiss is called only when
 * the slide-out animation ends, never directly from a touch event.
 */
package com.calletro.il.ten.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Lets a sideways swipe dismiss a view. It is set as the touch listener of a container and moves
 * the given view with the finger; a swipe longer than half the view's width (or a fast fling)
 * slides it out and calls onDismiss, a shorter one puts it back. Only gestures that start while
 * canDismiss returns true are handled.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * This listener passes a null token to both callbacks.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View mView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final long mAnimationTime;

    /**
     * mCanDismiss holds canDismiss's answer for the current gesture; mSwiping stays false until
     * the gesture is taken as a sideways swipe.
     */
    private boolean mTracking;
    private boolean mCanDismiss;
    private boolean mSwiping;
    private float mDownX;
    private float mDownY;
    private long mDownTime;

    public SwipeDismissTouchListener(View view, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mAnimationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mCallbacks = callbacks;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                // Down is not consumed, so child views can still receive a tap.
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (!mTracking) {
                    // The down event went to a child and the container took the gesture later.
                    startTracking(event);
                    return false;
                }
                if (!mCanDismiss) {
                    return false;
                }
                // Raw screen coordinates keep the delta steady while the view moves under the
                // finger.
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // Example with a slop of 16: dx 20, dy 10 starts a swipe; dx 20, dy 30 does not,
                // though a later move still can.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                    mSwiping = true;
                    ViewParent parent = v.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mSwiping) {
                    float width = getScreenWidth();
                    // The translation is in the parent's coordinates. Under a 0.5 parent scale,
                    // 100 px of finger movement becomes a translation of 200.
                    mView.setTranslationX(deltaX / getScreenScaleX());
                    // Alpha falls linearly with distance: on-screen width 400 and dx 100 give
                    // 0.75, and it is clamped at 0.
                    mView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / width));
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                boolean handled = mSwiping;
                if (mSwiping) {
                    float deltaX = event.getRawX() - mDownX;
                    // The minimum of 1 ms avoids dividing by zero when up arrives in the same
                    // millisecond as down.
                    long duration = Math.max(1, event.getEventTime() - mDownTime);
                    float velocityX = Math.abs(deltaX) * 1000f / duration;
                    // This uses the average speed over the whole gesture. With a width of 400 and
                    // a minimum fling of 100, dx 250 dismisses; dx 150 in 200 ms (750 px/s)
                    // dismisses; dx 80 never does.
                    boolean dismiss = Math.abs(deltaX) > getScreenWidth() / 2
                            || (velocityX > mMinFlingVelocity * 4 && Math.abs(deltaX) > getScreenWidth() / 4);
                    if (dismiss) {
                        slideOut(deltaX > 0);
                    } else {
                        slideBack();
                    }
                }
                reset();
                // Only a real swipe consumes the up event, so a plain tap stays with the
                // container.
                return handled;
            }

            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    // A cancelled gesture never dismisses.
                    slideBack();
                }
                reset();
                return false;

            default:
                return mSwiping;
        }
    }

    private void startTracking(MotionEvent event) {
        mTracking = true;
        mSwiping = false;
        mDownX = event.getRawX();
        mDownY = event.getRawY();
        mDownTime = event.getEventTime();
        // canDismiss is asked once per gesture; a change during the swipe is not seen.
        mCanDismiss = mCallbacks.canDismiss(null);
    }

    private void reset() {
        mTracking = false;
        mSwiping = false;
        mCanDismiss = false;
    }

    private void slideOut(boolean toRight) {
        float width = mView.getWidth();
        mView.animate()
                .translationX(toRight ? width : -width)
                .alpha(0f)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is removed so a later animation on this view cannot call
                        // onDismiss again.
                        mView.animate().setListener(null);
                        mCallbacks.onDismiss(mView, null);
                    }
                });
    }

    private void slideBack() {
        mView.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    /**
     * The view's width on screen, with the scaling of the view and its parents.
     */
    private float getScreenWidth() {
        // The minimum of 1 keeps a view not yet laid out (width 0) from dividing by zero in the
        // alpha and threshold math.
        return Math.max(1f, mView.getWidth() * mView.getScaleX() * getScreenScaleX());
    }

    /**
     * The horizontal scaling of the view's parents, which applies to its translation.
     */
    private float getScreenScaleX() {
        float scale = 1f;
        ViewParent parent = mView.getParent();
        while (parent instanceof View) {
            scale *= ((View) parent).getScaleX();
            parent = parent.getParent();
        }
        // A zero scale would make the division in onTouch infinite.
        return scale == 0f ? 1f : scale;
    }
}
