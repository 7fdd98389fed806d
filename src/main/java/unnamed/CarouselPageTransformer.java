/*
 * Fades and tilts ViewPager pages into a carousel look. The constructor precomputes a linear map
 * from page position to rotation angle and the position where right-side fading begins.
 * transformPage hides pages outside the visible band, and for the rest it sets alpha and rotates
 * each page's devices column.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class CarouselPageTransformer implements ViewPager.PageTransformer {
    private final float pageSpan;
    private final float rotationSlope;
    private final float rotationOffset;
    private final float fadeStart;
    private final float fadeMargin;

    /**
     * Positions step by pageSpan per page. With 3 pages and offsetAngle 30, the slope is 45 and
     * the offset is -15, so position 0 gives -15 degrees and position 2/3 gives 15. At least two
     * pages are needed, since the slope divides by the last page's centre.
     */
    public CarouselPageTransformer(int numberPages, float offsetAngle) {
        pageSpan = 1.0f / (float) numberPages;
        final float leftPageCenterX = 0.0f;
        final float rightPageCenterX = (numberPages - 1) * pageSpan;
        final float leftAngle = -offsetAngle / 2.0f;
        final float rightAngle = offsetAngle / 2.0f;
        rotationSlope = (rightAngle - leftAngle) / (rightPageCenterX - leftPageCenterX);
        rotationOffset = rightAngle - rotationSlope * rightPageCenterX;
        fadeStart = 1.0f - pageSpan;
        fadeMargin = 2f * pageSpan / 2.0f;
    }

    private void applyTransform(View page, float position) {
        applyAlpha(page, position);
        applyRotation(page, position);
    }

    private void applyAlpha(View page, float position) {
        float alpha = 1.0f;
        // The page fades to 0 one pageSpan left of centre, and past fadeStart it fades to 0 at
        // position 1. With 3 pages, positions -1/6 and 5/6 both give 0.5, rounded to two decimals.
        if (position < 0) {
            alpha = (pageSpan + position) / pageSpan;
        } else if (position > fadeStart) {
            alpha = 1 - (position - fadeStart) / (1.0f - fadeStart);
        }
        page.setAlpha(Math.round(alpha * 100) / 100.0f);
    }

    private void applyRotation(View page, float position) {
        float rotation = rotationSlope * position + rotationOffset;
        View devicesColumn = ButterKnife.findById(page, R.id.devices_column);
        devicesColumn.setRotation(rotation);
    }


    @Override
    public void transformPage(View page, float position) {
        if (position <= -pageSpan) {
            // Make this page invisible because it is too far to the left.
            page.setAlpha(0);
        } else if (position <= 1) {
            // apply the transformations
            applyTransform(page, position);
        } else {
            // Make this page invisible because it is too far to the right.
            page.setAlpha(0);
        }
    }
}
