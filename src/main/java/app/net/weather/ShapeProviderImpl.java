/*
 * Gives the abstract shape contract an implementation that does nothing: the typeface and
 * shape-type setters ignore their arguments, buildPath ignores its bounds, and
 * createCarouselStrategy returns null.
 */
package app.net.weather;

import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import carousel.CarouselItemInfo;

public final class ShapeProviderImpl extends ShapeProvider {

    public ShapeProviderImpl() {
        super();
    }

    @Override
    public void applyTypeface(Typeface typeface, boolean shouldModify) {
    }

    @Override
    public void setShapeType(int shapeType) {
    }

    @Override
    public final Path buildPath(float left, float top, float right, float bottom) {
        // Each call returns a fresh empty Path, so one caller's edits never reach another's.
        return new Path();
    }

    @Override
    public final com.google.android.material.carousel.a_2 createCarouselStrategy(CarouselItemInfo itemInfo, View childView) {
        return null;
    }
}
