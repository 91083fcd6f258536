/*
 * Concrete binding for the dealer other programs layout; it has no variables, so it only finds
 * views and tracks one dirty bit. The constructor fills five slots, passes four of them to
 * OtherProgramsBinding in parameter order and keeps the RelativeLayout root for itself. It then
 * schedules the first rebind.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;

public class OtherProgramsBindingImpl extends OtherProgramsBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;
    public OtherProgramsBindingImpl(DataBindingComponent bindingComponent, View view) {
        // Five slots: the root, found by tag, at slot 0, plus ids 1 to 4 from the static block.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, includes, viewsWithIds));
    }

    private OtherProgramsBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 4, the setup button, comes first because that is the parent's parameter order.
        // Slots 2, 1 and 3 then fill the dish button, the group and the safe haven button.
        super(bindingComponent, view, 0
                , (MaterialButton) bindings[4]
                , (MaterialRadioButton) bindings[2]
                , (RadioGroup) bindings[1]
                , (MaterialRadioButton) bindings[3]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag that was used to find the root; views found by id have no such tag
        // to clear.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.fragment_dealer_other_radio_group, 1);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.fragment_dealer_other_dish_radio_button, 2);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.fragment_dealer_other_safe_haven_radio_button, 3);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.fragment_dealer_other_device_setup_btn, 4);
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
