/*
 * Fills a LinearLayout with one ImageView dot per page and marks one of them as selected by giving
 * it the selected drawable. With one page or fewer the container is hidden, no dots are created
 * and selectDot does nothing. The constructor builds the dots and selects the first one;
 * resetPageCount rebuilds and selects the first again, while updatePageCount rebuilds without
 * selecting any.
 */
package com.veldetro.myq.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetro.android.liftmaster.myq.R;

public class PageIndicator
{
    private final LinearLayout dotContainer;
    private final Context context;
    private int pageCount;
    private int dotDrawable;
    private int selectedDrawable;
    private ImageView[] dots;

    public PageIndicator(Activity activity, LinearLayout indicatorContainer, int pageCount)
    {
        dotContainer = indicatorContainer;
        this.pageCount = pageCount;
        context = activity;
        dotDrawable = R.drawable.ic_dot_circle;
        selectedDrawable = R.drawable.ic_dot_filled;

        createDots();
        selectDot(0);
    }

    private void createDots()
    {
        // The array is sized to pageCount even when the container is hidden; in that case its
        // slots stay null.
        dots = new ImageView[pageCount];
        Resources res = context.getResources();

        if (pageCount > 1)
        {
            // Old dots are removed first so a rebuild does not add to the previous set.
            dotContainer.removeAllViews();

            dotContainer.setVisibility(View.VISIBLE);

            for (int index = 0; index < pageCount; ++index)
            {
                dots[index] = new ImageView(context);
                dots[index].setImageDrawable(res.getDrawable(dotDrawable, context.getTheme()));

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                // Margins of 8 raw pixels on the left and right, not scaled for density.
                params.setMargins(8, 0, 8, 0);
                dotContainer.addView(dots[index], params);
            }
        }
        else
        {
            // When hidden, any dots from an earlier rebuild stay inside the container.
            dotContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect on the dots made by the next resetPageCount or updatePageCount.
     */
    public void setIcons(int dotDrawable, int selectedDrawable)
    {
        this.dotDrawable = dotDrawable;
        this.selectedDrawable = selectedDrawable;
    }

    public void resetPageCount(int pageCount)
    {
        this.pageCount = pageCount;
        createDots();

        selectDot(0);
    }

    public void updatePageCount(int pageCount)
    {
        this.pageCount = pageCount;
        // Unlike resetPageCount, no dot is selected here, so every dot shows the plain drawable
        // until selectDot is called.
        createDots();
    }

    public void selectDot(int index)
    {
        if (pageCount > 1)
        {
            Resources res = context.getResources();

            for (int i = 0; i < pageCount; ++i)
            {
                // Each dot is redrawn; an index outside 0 to pageCount - 1 leaves every dot plain.
                dots[i].setImageDrawable(res.getDrawable(index == i ? selectedDrawable : dotDrawable, context.getTheme()));
            }
        }
    }
}
