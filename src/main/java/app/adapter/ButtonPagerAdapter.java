package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import q1.a_2;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are pre-built; instantiating only attaches an existing page view and
 * never creates one.
 */
public final class ButtonPagerAdapter extends a_2 {

  public final ArrayList<ButtonPage> pages;

  public ButtonPagerAdapter(ArrayList<ButtonPage> pages) {
    this.pages = pages;
  }

  @Override
  public final Object g(ViewGroup collection, int position) {
    ButtonPage page = pages.get(position);
    ViewGroup view = page.pageView;
    // Guards against adding the same view twice, which would throw because a view can have only
    // one parent.
    if (collection.indexOfChild(view) == -1) {
      collection.addView(view);
    }
    return view;
  }

  @Override
  public final void a(ViewGroup collection, int position, Object view) {
    collection.removeView((ViewGroup) view);
  }

  @Override
  public final int c() {
    return pages.size();
  }

  @Override
  public final boolean h(View view, Object object) {
    return view == object;
  }
}
