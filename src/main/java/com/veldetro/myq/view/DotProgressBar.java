/*
 * Draws a row of dot bitmaps where one large dot marks the current step and small dots fill a
 * centered window of dotMax slots out of getMax() slots. setProgress shifts the caller's value
 * into that window, onDraw subtracts one and enlarges the dot at that slot, and onMeasure sizes
 * the view to exactly getMax() equal slots.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.veldetro.android.liftmaster.myq.R;

public class DotProgressBar extends ProgressBar {

    private final Paint paint;
    private final int dotSpacing;
    private final int smallHeight;
    private final int largeHeight;
    private final int largeWidth;
    private final int smallWidth;
    private final Bitmap smallDot;
    private final Bitmap largeDot;
    /**
     * Slots that get a small dot; while it is 0, no small dots are drawn.
     */
    private int dotMax = 0;

    public DotProgressBar(Context context) {
        this(context, null, 0);
    }

    public DotProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DotProgressBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // Calls the superclass directly so the override below does not also set dotMax.
        super.setMax(100);

        final Resources res = context.getResources();

        smallDot = BitmapFactory.decodeResource(res, R.drawable.dot_small);
        largeDot = BitmapFactory.decodeResource(res, R.drawable.dot_large);

        paint = new Paint();
        dotSpacing = 4;
        largeHeight = largeDot.getHeight();
        smallHeight = smallDot.getHeight();
        largeWidth = largeDot.getWidth();
        smallWidth = smallDot.getWidth();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // save current position of the "brush"
        canvas.save();

        int max = this.getMax();
        int progress = this.getProgress() - 1;
        // The integer division happens before Math.round, so the window start is floored: max 7
        // and dotMax 4 give empty 1, with small dots in slots 1 to 4.
        int empty = Math.round((max - dotMax) / 2);

        // Draw each dot, using the current "brush" position
        for (int i = 0; i < max; i++) {
            if (progress == i) {
                canvas.drawBitmap(largeDot, dotSpacing, 0, paint);
            } else if (i >= empty && i < empty + dotMax) {
                // The offsets center the small dot inside the cell a large dot would fill.
                canvas.drawBitmap(smallDot, dotSpacing + (largeWidth - smallWidth) / 2, (largeHeight - smallHeight) / 2, paint);
            }

            // Translate the "brush" by the width of one dot to prepare for the next drawing loop
            canvas.translate(largeWidth + (2 * dotSpacing), 0);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each slot is largeWidth plus dotSpacing on both sides, matching the translate in onDraw;
        // the parent's measure specs are ignored.
        this.setMeasuredDimension(
                (this.getMax() * (2 * dotSpacing + largeWidth)),
                this.largeHeight);
    }

    public void setDotMax(int max) {
        this.dotMax = max;
    }
    
    @Override
    public void setMax(int max){
        // Widens the window to the whole bar, so empty is 0 until setDotMax narrows it.
        this.dotMax = max;
        super.setMax(max);
    }

    @Override
    public void setProgress(int progress){
        int empty = Math.round((this.getMax() - dotMax) / 2);
        // Example: max 10 and dotMax 4 give empty 3, so setProgress(1) stores 4 and onDraw
        // enlarges slot 3, the first slot of the window.
        super.setProgress(progress + empty);
    }
}
