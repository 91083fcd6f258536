/*
 * Declares the holder for a navigation list row: its root RelativeLayout, a right-arrow image and
 * a label, all passed in by a subclass through the protected constructor.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ListItemNavigationBinding extends ViewDataBinding {

    /**
     * Unlike the others, this field is the row's root view itself, filled from slot 0 by the
     * implementation.
     */
    public final RelativeLayout rootLayout;
    @NonNull

    public final ImageView imageRightArrow;
    @NonNull

    public final TextView listLabel;

    protected ListItemNavigationBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, RelativeLayout rootLayout, android.widget.ImageView imageRightArrow, android.widget.TextView listLabel) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.imageRightArrow = imageRightArrow;
        this.listLabel = listLabel;
    }
}
