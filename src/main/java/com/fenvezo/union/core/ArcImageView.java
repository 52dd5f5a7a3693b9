/*
 * Clips drawing to the view's outline with its bottom edge replaced by a curve, before the image
 * itself is drawn.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

import com.fenvezo.union.util.DeviceIdProvider;

/**
 * ImageView whose bottom edge is clipped to a downward curve.
 */
public class ArcImageView extends ImageView{
    public ArcImageView(Context context) {
        super(context);
        density = DeviceIdProvider.getDisplayMetrics(context).density;

    }
    float density;
    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, this.getHeight() - (int)(18*density));

        // Sides end 18 dp up; with density 2 and height 300 they end at 264, and the curve's
        // midpoint dips to 282.
        path.quadTo((this.getWidth() / 2), this.getHeight() , this.getWidth(), this.getHeight()- (int)(18*density));

        path.lineTo(this.getWidth(), 0);
        path.close();
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
