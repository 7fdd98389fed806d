/*
 * Draws section labels spaced evenly down its height and scrolls a RecyclerView to the touched
 * section. setListView supplies the list, whose adapter must implement SectionIndexer, and reads
 * its sections. Measuring, drawing and touch handling all read those sections, so setListView must
 * be called before the view is first measured.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintTypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import com.selrirex.streambels.R;


public class SectionsBar extends View {
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

  private RecyclerView recyclerView;
  private Object[] sections;
  private SectionIndexer sectionIndexer;
  private int sectionHeight;

  public SectionsBar(Context context) {
    super(context);
    initPaint(context, null, 0);
  }

  public SectionsBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint(context, attrs, 0);
  }

  public SectionsBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint(context, attrs, defStyle);
  }

  /**
   * The default is white 9sp text centered on x. When attributes are given, index 0 overrides the
   * size and index 1 overrides the color.
   */
  private void initPaint(Context context, @Nullable AttributeSet attrs, int defStyle) {
    Resources resources = getResources();
    this.textPaint.density = resources.getDisplayMetrics().density;

    this.textPaint.setColor(Color.WHITE);
    int height = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 9, resources.getDisplayMetrics());
    this.textPaint.setTextSize(height);
    this.textPaint.setTextAlign(Paint.Align.CENTER);

    if (attrs != null) {
      TintTypedArray array = TintTypedArray.obtainStyledAttributes(
          context, attrs, R.styleable.SectionsBar, defStyle, 0);
      try {
        height = array.getDimensionPixelSize(0, height);
        textPaint.setTextSize(height);
        int color = array.getColor(1, Color.WHITE);
        textPaint.setColor(color);
      } finally {
        array.recycle();
      }
    }
  }

  /**
   * Label i is drawn with its baseline at the bottom of slot i. Example: a height of 260 and 26
   * sections give a sectionHeight of 10, so the first baseline is at 10 and the last at 260.
   */
  @Override
  protected void onDraw(final Canvas canvas) {
    float y;
    final float x = getMeasuredWidth() / 2;
    for (int i = 0; i < sections.length; i++) {
      y = sectionHeight + sectionHeight * i;
      canvas.drawText(sections[i].toString(), x, y, textPaint);
    }
    super.onDraw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // This is an integer division, so any remainder of the height is left below the last slot.
    sectionHeight = getMeasuredHeight() / sections.length;
  }

  /**
   * Maps the touch y to a slot, clamped to the first and last section; a y of 95 with a
   * sectionHeight of 10 gives section 9. Only down and move events scroll, and a position of -1 is
   * skipped. True is always returned so the view keeps receiving the rest of the gesture.
   */
  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    super.onTouchEvent(event);

    int section = (int) event.getY() / sectionHeight;
    if (section >= sections.length) {
      section = sections.length - 1;
    } else if (section < 0) {
      section = 0;
    }
    if (event.getAction() == MotionEvent.ACTION_DOWN ||
        event.getAction() == MotionEvent.ACTION_MOVE) {

      final int position = sectionIndexer.getPositionForSection(section);
      if (position != -1) {
        recyclerView.scrollToPosition(position);
      }
    }

    return true;
  }

  /**
   * Casts the adapter to SectionIndexer and reads its sections once; invalidate then redraws the
   * view with them.
   */
  public void setListView(RecyclerView listView) {
    recyclerView = listView;
    sectionIndexer = (SectionIndexer) listView.getAdapter();
    sections = sectionIndexer.getSections();
    invalidate();
  }
}
