/*
 * Declares four abstract operations that a subclass must supply: setting a shape type, building a
 * Path from bounds, creating a carousel object for a child view, and applying a typeface.
 */
package app.net.weather;

import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import carousel.CarouselItemInfo;
import shapes.ShapeDefaults;

public abstract class ShapeProvider {

    /**
     * Starts as null, and nothing in this class assigns it.
     */
    public static ShapeDefaults defaultInstance = null;

    public ShapeProvider() {
    }
    
    public abstract void setShapeType(int shapeType);
    public abstract Path buildPath(float left, float top, float right, float bottom);
    public abstract com.google.android.material.carousel.a_2 createCarouselStrategy(CarouselItemInfo itemInfo, View childView);
    public abstract void applyTypeface(Typeface typeface, boolean modifyViews);

}
