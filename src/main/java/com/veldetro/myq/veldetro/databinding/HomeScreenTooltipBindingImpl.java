/*
 * Concrete binding for the tooltip layout, which has no variables or expressions. Its constructor
 * finds ten views in one pass, by id or by tag, and passes them by position to
 * HomeScreenTooltipBinding. The remaining methods only maintain a one-bit dirty flag, so
 * executeBindings has nothing to apply beyond clearing it.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class HomeScreenTooltipBindingImpl extends HomeScreenTooltipBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Ids for slots 1 to 9; slot 0, the ConstraintLayout root, has no id entry and is found by its
     * layout tag.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * -1 marks everything pending until the constructor's invalidateAll sets it to 1.
     */
    private long dirtyFlags = -1L;
    public HomeScreenTooltipBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, includes, viewsWithIds));
    }

    private HomeScreenTooltipBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The local field count is 0 because nothing is observed, which is why onFieldChange
        // returns false. Slot order is not parameter order here: for example, slot 1 goes to
        // closeButton and slot 0 goes to rootLayout.
        super(bindingComponent, view, 0
                , (ImageView) bindings[5]
                , (ImageView) bindings[6]
                , (ImageView) bindings[7]
                , (ImageView) bindings[8]
                , (ImageView) bindings[9]
                , (Button) bindings[3]
                , (ImageButton) bindings[1]
                , (ConstraintLayout) bindings[0]
                , (AppCompatTextView) bindings[2]
                , (Flow) bindings[4]
        );
        // Only the root was found by tag, so it is the only view whose tag is cleared; views found
        // by id need no such step.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.tooltipCloseButton, 1);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.tooltipMessage, 2);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.tooltipButton, 3);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.tooltipsBullets, 4);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.bullet1, 5);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.bullet2, 6);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.bullet3, 7);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.bullet4, 8);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.bullet5, 9);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        // Clearing the flag is the whole bind step, so hasPendingBindings turns false after the
        // first execution.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
