/*
 * Concrete binding for the pins layout, which carries no variables. The constructor maps five
 * slots, passes the empty state view, progress bar, list and swipe layout to PinsBinding, and
 * keeps the ConstraintLayout for itself. Later calls only set or clear one dirty bit.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PinsBindingImpl extends PinsBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;
    public PinsBindingImpl(DataBindingComponent bindingComponent, View view) {
        // Five slots: two views found by tag at slots 0 and 1, and the three ids registered below.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, includes, viewsWithIds));
    }

    private PinsBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 0 is the root SwipeRefreshLayout and slot 1 is the ConstraintLayout; the ids fill
        // slots 2 to 4, and they are passed in the parent's parameter order.
        super(bindingComponent, view, 0
                , (View) bindings[2]
                , (ProgressBar) bindings[4]
                , (RecyclerView) bindings[3]
                , (SwipeRefreshLayout) bindings[0]
        );
        this.rootLayout = (ConstraintLayout) bindings[1];
        // Both views found by tag, the root SwipeRefreshLayout and the ConstraintLayout, have
        // their tags cleared; views found by id need no such step.
        this.rootLayout.setTag(null);
        this.swipeRefreshLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.no_pins_ll_empty_state_container, 2);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.pins_recycler_view, 3);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.pins_progr_bar_loading, 4);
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
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
