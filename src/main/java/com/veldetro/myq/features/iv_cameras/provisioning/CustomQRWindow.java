/*
 * Draws a scanner viewfinder overlay. The area around a framing rectangle is painted in one
 * colour, and an optional bitmap is laid over the rectangle itself.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

public class CustomQRWindow extends ViewfinderView {
    public CustomQRWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        a();
        // If m or n is null, nothing is drawn for this frame.
        if (m == null) {
            return;
        }
        Rect frame = m;
        if (n == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior outside the framing rect
        c.setColor(d != null ? f_3 : e);

        // Four bands cover the top, left, right and bottom. The +1 on the right and bottom keeps
        // the frame's edge pixels clear: a frame from column 100 to 300 leaves columns 100 through
        // 300 unpainted.
        canvas.drawRect(0, 0, width, frame.top, c);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, c);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, c);
        canvas.drawRect(0, frame.bottom + 1, width, height, c);

        if (d != null) {
            // Draw the result bitmap over the scanning rectangle
            c.setAlpha(160);
            canvas.drawBitmap(d, null, frame, c);
        }
    }
}
