/*
 * A ListView that, when its height is not fixed exactly, measures itself tall enough to hold all
 * of its items so it can sit inside a scrolling parent. It is also its own touch and scroll
 * listener. At most 99 items are measured, and an AT_MOST limit still caps the result.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener
{
    /**
     * Limits how many items are built and measured in onMeasure.
     */
    private static final int MAX_ITEM_COUNT = 99;
    private final int SCROLL_STATE_FLING = 2;
    /**
     * Applied to ViewGroup item views before measuring, so each one is measured with wrap-content
     * size.
     */
    private final LayoutParams itemLayoutParams;

    private int scrollState = -1;

    @SuppressWarnings("unused")
    public NestedListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super runs first so that getMeasuredWidth and, in EXACTLY mode, getMeasuredHeight are
        // ready to use below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightM;

        if (heightMode != MeasureSpec.EXACTLY)
        {
            int listViewHeight = 0;

            ListAdapter listAdapter = getAdapter();

            if (listAdapter != null && !listAdapter.isEmpty())
            {
                int totalItems, totalItemsHeight;

                // Each item is built with a null convertView and measured with the list's own
                // specs, which costs one getView call per item on every measure pass.
                for (totalItems = 0, totalItemsHeight = 0;
                     totalItems < listAdapter.getCount() && totalItems < MAX_ITEM_COUNT; totalItems++)
                {
                    View listItem = listAdapter.getView(totalItems, null, this);

                    if (listItem instanceof ViewGroup && itemLayoutParams != null)
                    {
                        listItem.setLayoutParams(itemLayoutParams);
                    }

                    listItem.measure(widthMeasureSpec, heightMeasureSpec);

                    totalItemsHeight += listItem.getMeasuredHeight();
                }

                // A divider is counted for every measured item, including the last; three 40 px
                // items with a 2 px divider give 120 + 6 = 126.
                listViewHeight = totalItemsHeight + getDividerHeight() * totalItems;
            }

            // AT_MOST clips to the offered size, so 126 against a limit of 100 gives 100;
            // UNSPECIFIED keeps the full sum.
            heightM = heightMode == MeasureSpec.AT_MOST && listViewHeight > heightSize ? heightSize : listViewHeight;
        }
        else
        {
            // An exact height keeps what super measured.
            heightM = getMeasuredHeight();
        }

        setMeasuredDimension(getMeasuredWidth(), heightM);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (getAdapter() != null && getAdapter().getCount() > MAX_ITEM_COUNT &&
                scrollState == SCROLL_STATE_FLING)
        {
            // Scroll by 1 px per touch while flinging.
            scrollBy(0, 1);
        }

        // Returning false lets the touch go on to the list's normal handling.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // NoOp
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount)
    {
        if (getAdapter() != null && getAdapter().getCount() > MAX_ITEM_COUNT &&
                scrollState == SCROLL_STATE_FLING)
        {
            // Scroll back by 1 px per invocation while flinging.
            scrollBy(0, -1);
        }
    }
}
