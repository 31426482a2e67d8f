/*
 * A GridView that, while expanded (the default), measures itself to the full height of all its
 * rows instead of scrolling, so it can sit inside a scrolling parent. setExpanded(false) restores
 * normal measuring.
 */
package com.welmebex.itubevideodownloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
   boolean expanded = true;

   public ExpandableHeightGridView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (this.isExpanded()) {
         // Measure with the largest possible height so every row is laid out
         super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST));
         // Storing the measured height in the layout params fixes the view at that size for later
         // layout passes. This needs non-null layout params, so the view must be inside a parent
         // layout.
         this.getLayoutParams().height = this.getMeasuredHeight();
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

   }

   public void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }
}
