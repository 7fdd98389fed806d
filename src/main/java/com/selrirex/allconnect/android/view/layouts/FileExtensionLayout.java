/*
 * Shows a file icon with a short extension label placed over it. The constructor inflates the icon
 * and label into this frame and reads colors and a margin from attributes. onLayout centers the
 * icon at the top and places the label relative to the icon's left edge and height. setExtension
 * and setImageResource change the label text and the icon image.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrirex.streambels.R;


/**
 * Custom file extension display class for showing file extensions on child views (like grid view)
 */
public class FileExtensionLayout extends FrameLayout {

  private ImageView icon;
  private TextView extension;
  /**
   * Read from CircleBackground attribute indices 0, 1 and 4, with defaults taken from the color
   * and dimension resources.
   */
  private final int textColor, backgroundColor, extensionMargin;

  public FileExtensionLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    // attachToRoot is true, so the inflated views become children of this frame and the
    // findViewById calls below can reach them.
    inflater.inflate(R.layout.file_icon_extension, this, true);

    icon = (ImageView) findViewById(R.id.grid_icon);
    extension = (TextView)findViewById(R.id.mime_type);

    // Read attribute values used by this view
    Resources resources = getResources();
    int colorSubtitle = resources.getColor(R.color.list_subtitle_color_light);
    int colorBackground = resources.getColor(R.color.mp_bg);
    int padding = resources.getDimensionPixelSize(R.dimen.space_s);
    TypedArray array = context.getTheme().obtainStyledAttributes(
            attrs, R.styleable.CircleBackground, 0, 0);

    try {
      backgroundColor = array.getColor(0, colorBackground);
      textColor = array.getColor(1, colorSubtitle);
      extensionMargin = array.getDimensionPixelSize(4, padding);
    } finally {
      array.recycle();
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The content box is the measured size minus the padding.
    final int parentLeft = getPaddingLeft();
    final int parentTop = getPaddingTop();
    final int parentRight = getMeasuredWidth() - getPaddingRight();
    final int parentBottom = getMeasuredHeight() - getPaddingBottom();
    final int parentWidth = parentRight - parentLeft;
    final int parentHeight = parentBottom - parentTop;

    View child = null;
    int childLeft = 0;
    int childTop = 0;

    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      child = getChildAt(i);
      if (child.getVisibility() != GONE) {

        // The icon is measured again with AT_MOST limits of the content box, then centered
        // horizontally and placed at the top.
        if (child.getId() == R.id.grid_icon) {
          child.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                  MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
          final int childWidth = child.getMeasuredWidth();
          final int childHeight = child.getMeasuredHeight();

          // Example: content width 100 and icon width 60 give childLeft = 20.
          childLeft = (parentWidth - childWidth) / 2;
          childTop = childHeight / 3; // Vertical offset of the extension label
          child.layout(parentLeft + childLeft, parentTop, parentLeft + childLeft + childWidth,
                  parentTop + childHeight);
        }
        // The label keeps the size measured by FrameLayout and reuses childLeft and childTop from
        // the icon. The icon must therefore come before the label among the children, or both
        // values stay 0. Example: an icon left of 20, a margin of 8 and an icon height of 60 put
        // the label at 28, 20 inside the padding.
        if (child.getId() == R.id.mime_type) {
          final int childWidth = child.getMeasuredWidth();
          final int childHeight = child.getMeasuredHeight();
          child.layout(parentLeft + childLeft + extensionMargin,
                  parentTop + childTop,
                  parentLeft + childLeft + extensionMargin + childWidth,
                  parentTop + childTop + childHeight);
        }
      }
    }
  }

  public void setExtension(String value) {
    extension.setText(value);
  }

  public void setImageResource(int resource) {
    icon.setImageResource(resource);
  }
}
