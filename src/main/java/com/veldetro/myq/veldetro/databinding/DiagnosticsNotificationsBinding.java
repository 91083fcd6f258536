/*
 * Builds the binding for the device diagnostics notifications layout and hands its views to the
 * parent class fields. The constructor walks the inflated view tree once and passes the five views
 * it finds to the parent by array position. It then tags the root so the binding can be found from
 * it later. With no bound variables, one dirty bit is the only state: invalidateAll sets it and
 * schedules a rebind, and executeBindings clears it with nothing to apply.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class DiagnosticsNotificationsBinding extends FragmentDeviceDiagnosticsNotificationsBinding {
    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its slot in the array mapBindings returns. Slot 0 is reserved for the
     * root, so ids start at 1.
     */
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.diagnostics_notifications_txt_toggle, 1);
        sViewsWithIds.put(R.id.diagnostics_notifications_toggle, 2);
        sViewsWithIds.put(R.id.diagnostics_notifications_divider, 3);
        sViewsWithIds.put(R.id.diagnostics_notification_hint, 4);
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to the single bit this
     * layout uses.
     */
    private long mDirtyFlags = -1L;

    public DiagnosticsNotificationsBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The array size is 5, which is the highest id slot (4) plus one for the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private DiagnosticsNotificationsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order. Slot 0, the
        // root, arrives as the third argument and becomes refreshLayout.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[4]
                , (android.view.View) bindings[3]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
                , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        // Clears the marker tag mapBindings used to locate the root, before setRootTag links this
        // binding to it.
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from invalidateAll until executeBindings has cleared the flag.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // There is nothing to apply, but clearing the flag is what makes hasPendingBindings return
        // false afterwards.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so nothing is observed and no change can dirty this binding.
        return false;
    }
}
