package com.calletro.il.ten.CustomViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.GlobalConfig;

/**
 * The player screen's root (vod_mediaview). It can be minimised: the layout shrinks to half its
 * width at the right edge, the player holder (vod_related_player_holder) to half its height at
 * the bottom, and everything but the player fades out. The position is a fraction, 0 full size
 * and 1 minimised; the player is dragged down or up with the finger, or slid with smoothSlideTo.
 * GlobalConfig.IS_PLAYER_RESIZED is true while minimised. The fragments' rotation code relies on
 * the minimised scales: layout scaleX 0.5, holder scaleY 0.5.
 */
public class DragLayout extends RelativeLayout {

    private static final float MIN_SCALE = 0.5f;
    private static final long SLIDE_DURATION_MS = 300;
    private static final int BOTTOM_MARGIN_DP = 8;
    private static final int[] CONTROL_IDS = {R.id.player_minimize_btn, R.id.player_share_btn,
            R.id.player_full_screen_btn, R.id.player_seekbar, R.id.player_play_btn,
            R.id.player_timeline, R.id.player_radio_mode};

    private final int mTouchSlop;
    private final int mBottomMargin;
    private View mDragView;
    private float mFraction;
    private ValueAnimator mAnimator;

    private float mDownX;
    private float mDownY;
    private boolean mDownOnDragView;
    private boolean mDragging;
    private float mDragStartY;
    private float mDragStartFraction;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BOTTOM_MARGIN_DP,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDragView = findViewById(R.id.vod_related_player_holder);
    }

    /**
     * Back to full size at once.
     */
    public void maximize() {
        cancelAnimation();
        applyFraction(0f);
        settle(0f);
    }

    /**
     * Slides to the given position, 0 full size, 1 minimised. Returns false if already there.
     */
    public boolean smoothSlideTo(float slideOffset) {
        final float target = Math.max(0f, Math.min(1f, slideOffset));
        cancelAnimation();
        if (target == mFraction) {
            applyFraction(target);
            settle(target);
            return false;
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setDuration(SLIDE_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyFraction((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    applyFraction(target);
                    settle(target);
                }
            }
        });
        mAnimator.start();
        return true;
    }

    /**
     * Shows the player's close button, e.g. on the mini player.
     */
    public void showCloseBtn() {
        View closeBtn = findViewById(R.id.player_close_btn);
        if (closeBtn == null) {
            return;
        }
        closeBtn.setAlpha(1f);
        // The button's holders may have been hidden with the player controls.
        for (View v = closeBtn; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            v.setVisibility(VISIBLE);
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void applyFraction(float fraction) {
        mFraction = fraction;
        float scale = 1f - (1f - MIN_SCALE) * fraction;
        setPivotX(getWidth());
        setScaleX(scale);
        if (getBackground() != null) {
            Drawable background = getBackground().mutate();
            background.setAlpha(Math.round(255 * (1f - fraction)));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mDragView) {
                child.setAlpha(1f - fraction);
            }
        }
        if (mDragView == null) {
            return;
        }
        mDragView.setPivotY(0);
        mDragView.setScaleY(scale);
        mDragView.setTranslationY(fraction * getDragRange());
        for (int id : CONTROL_IDS) {
            View control = mDragView.findViewById(id);
            if (control != null) {
                control.setAlpha(1f - fraction);
            }
        }
        // Keeps the close button's size on screen while its parents shrink.
        View closeBtn = mDragView.findViewById(R.id.player_close_btn);
        if (closeBtn != null) {
            closeBtn.setScaleX(1f / scale);
            closeBtn.setScaleY(1f / scale);
        }
    }

    /**
     * How far the holder moves down: to the bottom of this layout at its minimised height.
     */
    private float getDragRange() {
        return Math.max(0f, getHeight() - mBottomMargin - mDragView.getTop() - mDragView.getHeight() * MIN_SCALE);
    }

    private void settle(float fraction) {
        boolean minimised = fraction >= 1f;
        GlobalConfig.IS_PLAYER_RESIZED = minimised;
        // The action bar and tabs come back under the mini player and hide for the full player.
        if (MainActivity.mInstance != null) {
            MainActivity.mInstance.hideActionBar(!minimised);
        }
    }

    private boolean isMinimised() {
        return GlobalConfig.IS_PLAYER_RESIZED && !GlobalConfig.IS_FULLSCREEN;
    }

    private boolean isOnDragView(MotionEvent ev) {
        if (mDragView == null) {
            return false;
        }
        RectF bounds = new RectF(0, 0, mDragView.getWidth(), mDragView.getHeight());
        mDragView.getMatrix().mapRect(bounds);
        bounds.offset(mDragView.getLeft(), mDragView.getTop());
        return bounds.contains(ev.getX(), ev.getY());
    }

    /**
     * While minimised, touches outside the mini player go to the screen below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDragView != null && isMinimised() && !isOnDragView(ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes a gesture on the player once it moves: downwards on the full player, in any direction
     * on the mini player (sideways swipes go to the swipe-dismiss touch listener).
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragView == null || GlobalConfig.IS_FULLSCREEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDownOnDragView = isOnDragView(ev);
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mDownOnDragView) {
                    return false;
                }
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                if (isMinimised()) {
                    return Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop;
                }
                return dy > mTouchSlop && Math.abs(dy) > Math.abs(dx);
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null || GlobalConfig.IS_FULLSCREEN) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDownOnDragView = isOnDragView(ev);
                mDragging = false;
                return mDownOnDragView;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    cancelAnimation();
                    mDragging = true;
                    mDragStartY = ev.getRawY();
                    mDragStartFraction = mFraction;
                }
                if (mDragging) {
                    float range = getDragRange();
                    if (range > 0) {
                        float fraction = mDragStartFraction + (ev.getRawY() - mDragStartY) / range;
                        applyFraction(Math.max(0f, Math.min(1f, fraction)));
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    smoothSlideTo(mFraction > 0.5f ? 1f : 0f);
                }
                return true;
            default:
                return true;
        }
    }
}
