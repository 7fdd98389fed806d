package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.util.AttributeSet;

import com.selrirex.streambels.R;

/**
 * Indicator that counts scroll positions rather than pages when several pages fit on one screen.
 */
public class DevicesActivityPageIndicator extends CirclePageIndicator {

    /**
     * Constructor
     * @param context Android context
     */
    public DevicesActivityPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     * @param context Android context
     * @param attrs Xml attributes to set
     */
    public DevicesActivityPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    /**
     * Constructor
     * @param context Android context
     * @param attrs Xml attributes to set
     * @param defStyle Styles used
     */
    public DevicesActivityPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Get the pager count
     * @return the count as an integer
     */
    @Override
    public int getCircularPagerCount() {
        // Calculate the total count of pager items
        // Subtract out all pages visible
        int count = mViewPager.getAdapter().getCount()
            - getResources().getInteger(R.integer.devices_pages_per_screen) + 1;
        // Example: 10 pages with 3 per screen give 10 - 3 + 1 = 8 positions. A result below 1
        // is raised to 1.
        if (count < 1) {
            count = 1;
        }
        return count;
    }
}
