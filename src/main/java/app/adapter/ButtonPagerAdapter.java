/*
 * Serves a fixed list of prebuilt ButtonPage views to a ViewPager, using each page's existing
 * pageView as its key, adding it when shown and removing it on destroy.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public final class ButtonPagerAdapter extends PagerAdapter {

  public final ArrayList<ButtonPage> pages;

  public ButtonPagerAdapter(ArrayList<ButtonPage> pages) {
    this.pages = pages;
  }

  @Override
  public final Object instantiateItem(ViewGroup collection, int position) {
    ButtonPage page = pages.get(position);
    ViewGroup view = page.pageView;
    // Page views are reused, so this check keeps a view from being added to the container twice.
    if (collection.indexOfChild(view) == -1) {
      collection.addView(view);
    }
    return view;
  }

  @Override
  public final void destroyItem(ViewGroup collection, int position, Object view) {
    collection.removeView((ViewGroup) view);
  }

  @Override
  public final int getCount() {
    return pages.size();
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
