/*
 * A ViewPager that, when its height is not fixed exactly, sizes itself to its tallest non-decor
 * child. It adds the heights of decor views on the top or bottom edge and its vertical padding,
 * then measures as an exact height. The tallest height is cached in a field and only computed
 * while it is 0, so later page changes do not alter it.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * A <code>ViewPager</code> that calculates its height based on its child size.
 *
 * In order to compute the height, it will get the largest child height and use it's height as its main height.
 *
 */
public class WrapContentViewPager extends ViewPager
{
    private int widthSpec;
    private int maxChildHeight = 0;
    private int decorHeight = 0;

    public WrapContentViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private int measureChildHeight(View child)
    {
        // Child width comes from the pager's stored width spec minus horizontal padding; the
        // height spec is UNSPECIFIED so the child reports its full natural height.
        int childWidthSpec = getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, heightSpec);

        return child.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        widthSpec = widthMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            // The cache stays 0 when there are no children or all measure 0 tall, so the scan
            // repeats on the next pass.
            if (maxChildHeight == 0) {
                decorHeight = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);

                    ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
                    if (lp != null) {
                        if (lp.isDecor) {
                            // Decor view: we have to manually calculate the height so it fits!
                            final int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                            final boolean consumeVertical = vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM;
                            if (consumeVertical) {
                                // A decor view adds the height it was last measured at, and only
                                // when it is anchored to the top or bottom.
                                decorHeight += child.getMeasuredHeight();
                            }
                        } else {
                            maxChildHeight = Math.max(maxChildHeight, measureChildHeight(child));
                        }
                    }
                }
            }

            // A tallest page of 300, a 40 px top decor and padding of 8 and 8 give an exact height
            // of 356.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight + decorHeight + getPaddingBottom() + getPaddingTop(), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
