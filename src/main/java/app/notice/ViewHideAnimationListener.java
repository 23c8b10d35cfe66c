/*
 * Hides a view by setting it GONE when an animation ends, after forwarding each callback to an
 * optional delegate.
 */
package app.notice;

import android.view.View;
import android.view.animation.Animation;

public final class ViewHideAnimationListener implements Animation.AnimationListener {
  public final View view;
  public final Animation.AnimationListener delegate; // can be null

  public ViewHideAnimationListener(View view) {
    this.view = view;
    // The only constructor leaves delegate null, so every forwarding check is skipped and only the
    // GONE step runs.
    delegate = null;
  }

  @Override public final void onAnimationEnd(Animation animation) {
    if (delegate != null) delegate.onAnimationEnd(animation);
    view.setVisibility(View.GONE);
  }

  @Override public final void onAnimationRepeat(Animation animation) {
    if (delegate != null) delegate.onAnimationRepeat(animation);
  }

  @Override public final void onAnimationStart(Animation animation) {
    if (delegate != null) delegate.onAnimationStart(animation);
  }
}
