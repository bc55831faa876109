/*
 * Spins an ImageView around its own centre while it is shown and removes it from layout when
 * hidden. The rotation is built once in the constructor and reused by each show. After release the
 * view reference is gone, so show and hide do nothing and isVisible returns false.
 */
package net.ixvino.artisdk.impl.spinner;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import net.ixvino.artisdk.impl.util.Logger;

public class LoadingSpinner
{
  private static final String TAG = "a";

  private ImageView imageView = null;
  private RotateAnimation spinAnimation = null;

  public LoadingSpinner(ImageView imageView)
  {
    this.imageView = imageView;

    try
    {
      // One full turn from 0 to 360 degrees about the view's centre (0.5, 0.5 of its own size), at
      // constant speed, lasting 2200 ms and repeating without end.
      this.spinAnimation = new RotateAnimation(0, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      this.spinAnimation.setInterpolator(new LinearInterpolator());
      this.spinAnimation.setRepeatCount(Animation.INFINITE);
      this.spinAnimation.setDuration(2200);
    }
    catch (Exception e)
    {
      Logger.error(TAG, "", e);
    }
  }

  public void show()
  {
    try
    {
      if (this.imageView != null) {
        this.imageView.setAnimation(this.spinAnimation);
        this.imageView.startAnimation(this.spinAnimation);
        this.imageView.setVisibility(View.VISIBLE);
      }
    }
    catch (Exception e)
    {
      Logger.error(TAG, "", e);
    }
  }

  public void hide()
  {
    try
    {
      if (this.imageView != null) {
        this.imageView.setAnimation(null);
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        this.imageView.setVisibility(View.GONE);
      }
    }
    catch (Exception e)
    {
      Logger.error(TAG,"", e);
    }
  }

  public boolean isVisible()
  {
    return this.imageView != null && this.imageView.getVisibility() == View.VISIBLE;
  }

  public void release()
  {
    this.hide();
    this.imageView = null;
  }
}
