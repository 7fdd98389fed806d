/*
 * Draws concentric blurred stroke circles behind a LinearLayout, centred on a child image view
 * chosen by an attribute id. The constructor reads colour, spacing, first radius and stroke width
 * from resources, lets the CircleBackground attributes override them, then sets up the shared
 * paint. onDraw finds the centre view and draws one ring per spacing step along the larger
 * measured side.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrirex.streambels.R;


public class CircleBackgroundView extends LinearLayout {

    private ImageView centerImageView;
    private final Paint strokePaint;
    private int strokeColor;

    private float circleSpacing;

    private final float initialRadius;

    private int centerViewId;

    private float strokeWidth;

    public CircleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokePaint = new Paint(0);
        // LinearLayout skips onDraw by default, and without this no circles would appear.
        setWillNotDraw(false);

        Resources r = getResources();
        int strokeColor = r.getColor(R.color.circle_background_stroke_color);
        final float strokeWidth = r.getDimension(R.dimen.circle_background_stroke_width);
        final float radius = r.getDimension(R.dimen.circle_background_radius);
        final float initRadius = r.getDimension(R.dimen.initCircleRadius_background_radius);

        final TypedArray styled = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircleBackground, 0, 0);
        // Attribute indexes 0 to 4 follow the order of the CircleBackground styleable; recycle
        // runs even if a read throws.
        try {
            this.strokeColor = styled.getColor(0, strokeColor);
            this.circleSpacing = styled.getDimension(1, radius);
            this.initialRadius = styled.getDimension(2, initRadius);
            this.strokeWidth = styled.getDimension(3, strokeWidth);
            this.centerViewId = styled.getResourceId(4, 0);
        } finally {
            styled.recycle();
        }

        init();
    }

    /**
     * Calculate the number of circle to draw
     * @return Number of circle to draw or 0
     */
    private int getNumCirclesToDraw() {
        // Takes the larger measured side divided by the spacing, rounded: 600 by 400 with spacing
        // 100 gives 6. Before measurement both sides are 0, so the result is 0.
        return Math.round(Math.max(getMeasuredWidth(), getMeasuredHeight()) / circleSpacing);
    }

    private void init() {
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        // A blur radius of 8 softens the edge of each ring.
        strokePaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    /**
     * Draw circles
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Looked up on every draw; if the lookup returns null, only the layout itself is drawn.
        centerImageView = (ImageView)findViewById(centerViewId);
        if (centerImageView != null) {
            final int numCircles = getNumCirclesToDraw();
            if (numCircles != 0) {
                final int centerViewHeight = centerImageView.getHeight();
                // The circle centre is the middle of the image view, and the vertical centre also
                // adds its top padding.
                final int strokeLeft = centerImageView.getLeft() +
                        centerImageView.getWidth() / 2;
                final int strokeTop = centerImageView.getTop() +
                        centerImageView.getPaddingTop() + centerViewHeight / 2;
                for (int i = 1; i <= numCircles; i++) {
                    // The radius grows by circleSpacing per ring: with initialRadius 40 and
                    // spacing 100, rings 1 to 3 have radii 40, 140 and 240.
                    if (i == 1)
                        canvas.drawCircle(strokeLeft, strokeTop, initialRadius, strokePaint);
                    else
                        canvas.drawCircle(strokeLeft, strokeTop, initialRadius + circleSpacing * (i - 1), strokePaint);
                }
            }
        }
    }

}
