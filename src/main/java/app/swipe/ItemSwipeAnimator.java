/*
 * Drives the target item's translation while another item is dragged over it. setTarget swaps
 * targets, sends the old one back to zero translation through RESET_LISTENER and flags a progress
 * reset. Each onDraw measures how far the dragged view has moved relative to the target's full
 * extent, then clamps and smooths that into a progress from 0 to 1. applyTranslation then shifts
 * the target by up to one dragged-item extent along the list orientation.
 */
package app.swipe;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ItemTouchUtil;
import i0.e0_2;
import i0.o0_2;
import i0.p0_2;

/**
 * Manages the animations applied to items during a swipe/drag operation.
 * Specifically, it animates the target views to move out of the way of the dragged item.
 */
public final class ItemSwipeAnimator extends ItemSwipeAnimatorBase {

  /**
   * targetMargins and targetRect are refilled on every onDraw; draggedMargins is filled once in
   * the constructor.
   */
  public final Rect targetMargins;
  public final Rect targetRect;
  public final Rect draggedMargins;

  public RecyclerView.b0_2 target;
  public ItemDragInfo dragInfo;

  public Interpolator interpolator;

  public boolean animating;
  /**
   * Set by setTarget so that the next frame takes the raw progress directly instead of blending
   * from the previous target's value.
   */
  public boolean resetProgress;
  public int startTop;
  public int startLeft;
  public float smoothedProgress;

  public ItemSwipeAnimator(RecyclerView rv, RecyclerView.b0_2 drag, ItemDragInfo info) {
    super(rv, drag);

    this.targetMargins = new Rect();
    this.targetRect = new Rect();
    this.draggedMargins = new Rect();

    this.dragInfo = info;

    RecyclerView.m_2 lm = this.recyclerView.getLayoutManager();
    View view = viewHolder.a;
    lm.getClass();
    draggedMargins.left = RecyclerView.m_2.F(view);
    draggedMargins.right = RecyclerView.m_2.M(view);
    draggedMargins.top = RecyclerView.m_2.O(view);
    draggedMargins.bottom = RecyclerView.m_2.v(view);
  }

  @Override
  public final void onDraw(Canvas c, RecyclerView rv) {
    RecyclerView.b0_2 draggedVH = this.viewHolder;
    RecyclerView.b0_2 targetVH = this.target;
    // Skips drawing when there is no target, or when the dragged holder's id no longer matches the
    // one recorded in dragInfo.
    if (draggedVH == null || targetVH == null || draggedVH.e != dragInfo.itemId) {
      return;
    }

    int dragged = draggedVH.f();
    int target = targetVH.f();

    RecyclerView.m_2 lm = recyclerView.getLayoutManager();
    View view = targetVH.a;
    lm.getClass();
    targetMargins.left = RecyclerView.m_2.F(view);
    targetMargins.right = RecyclerView.m_2.M(view);
    targetMargins.top = RecyclerView.m_2.O(view);
    targetMargins.bottom = RecyclerView.m_2.v(view);

    ItemTouchUtil.getItemBounds(view, targetRect);

    // The target's extent along each axis is view size plus bounds rect plus margins; for example,
    // height 100 with bounds 4 and 4 and margins 8 and 8 gives 124.
    int height = view.getHeight() + targetRect.top + targetRect.bottom + targetMargins.top +
        targetMargins.bottom;
    int width = view.getWidth() + targetRect.left + targetRect.right + targetMargins.left +
        targetMargins.right;

    RecyclerView.b0_2 drag = this.viewHolder;
    View dragView = drag.a;

    float distX = dragView.getLeft() - startLeft;
    float distY = dragView.getTop() - startTop;
    float progressX = (width != 0) ? (distX / width) : 0;
    float progressY = (height != 0) ? (distY / height) : 0;

    // 1 = vertical, 0 = horizontal
    int orientation = ItemTouchUtil.getOrientation(recyclerView);
    float rawProgress;
    if (orientation == 1) {
      // The branch depends on which holder's f() value is larger. With an extent of 100, a move of
      // 40 gives 0.4 in the first branch, while a move of -40 gives 0.6 in the second.
      rawProgress = (dragged > target) ? progressY : (1.0f + progressY);
    } else if (orientation == 0) {
      rawProgress = (dragged > target) ? progressX : (1.0f + progressX);
    } else {
      rawProgress = 0;
    }

    rawProgress = Math.min(Math.max(rawProgress, 0.0f), 1.0f);
    if (resetProgress) {
      resetProgress = false;
      smoothedProgress = rawProgress;
    } else {
      // lower smoothness => smoother animation but slower to update
      final float smoothness = 0.3f;
      // Blends 30 percent of the raw value into the previous one each frame: going from 0 toward 1
      // gives 0.3, 0.51, 0.657 and so on, snapping to the raw value once within 0.01.
      float newProgress = smoothedProgress * (1.0f - smoothness) + rawProgress * smoothness;

      if (Math.abs(newProgress - rawProgress) < 0.01f) {
        newProgress = rawProgress;
      }

      smoothedProgress = newProgress;
    }

    applyTranslation(draggedVH, targetVH, smoothedProgress);
  }

  public final void setTarget(RecyclerView.b0_2 newTarget) {
    // Passing the same target again returns early, so its smoothing state is kept.
    if (target == newTarget) {
      return;
    }

    RecyclerView.b0_2 oldTarget = target;
    if (oldTarget != null) {
      View oldView = oldTarget.a;
      o0_2 oldAnim = e0_2.a(oldView);
      oldAnim.b();
      oldAnim.c(10);
      oldAnim.f(0.0f);
      oldAnim.g(0.0f);
      // RESET_LISTENER's i callback clears the listener on the view and zeroes both of its
      // translations.
      oldAnim.d(RESET_LISTENER);
      oldAnim.e();
    }

    target = newTarget;

    if (newTarget != null) {
      View newView = newTarget.a;
      o0_2 newAnim = e0_2.a(newView);
      newAnim.b();

    }

    resetProgress = true;
  }

  public final void applyTranslation(RecyclerView.b0_2 drag, RecyclerView.b0_2 target, float progress) {
    View view = target.a;
    final int dragIndex = drag.f();
    final int targetIndex = target.f();
    final Rect itemRect = dragInfo.itemRect;
    // Uses the dragged item's extent rather than the target's, so the target moves by the room the
    // dragged item occupies.
    final int height = dragInfo.height + itemRect.top + itemRect.bottom + draggedMargins.top +
        draggedMargins.bottom;
    final int width = dragInfo.width + itemRect.left + itemRect.right + draggedMargins.left +
        draggedMargins.right;
    if (interpolator != null) {
      progress = interpolator.getInterpolation(progress);
    }
    final int orientation = ItemTouchUtil.getOrientation(recyclerView);
    if (orientation != 0) {
      if (orientation == 1) {
        // With height 120 and progress 0.25, the target moves 30 in this branch or -90 in the
        // other. As progress goes from 0 to 1, this branch spans 0 to 120 and the other spans -120
        // to 0; orientations other than 0 and 1 move nothing.
        if (dragIndex > targetIndex) {
          view.setTranslationY(progress * height);
        } else {
          view.setTranslationY((progress - 1.0f) * height);
        }
      }
    } else {
      if (dragIndex > targetIndex) {
        view.setTranslationX(progress * width);
      } else {
        view.setTranslationX((progress - 1.0f) * width);
      }
    }
  }

  /**
   * A single static instance is enough because DefaultSwipeListener holds no fields.
   */
  public static final DefaultSwipeListener RESET_LISTENER;

  static {
    RESET_LISTENER = new DefaultSwipeListener();
  }

  static class DefaultSwipeListener implements p0_2 {
    @Override public void e(View view) {
    }

    @Override public void i(View view) {
      e0_2.a(view).d(null);
      view.setTranslationX(0.0f);
      view.setTranslationY(0.0f);
    }

    @Override public void k() {
    }
  }
}
