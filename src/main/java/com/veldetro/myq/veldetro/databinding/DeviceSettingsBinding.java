/*
 * Binds a settings layout that embeds three included layouts, two clickable_list_row bindings and
 * one single_button_bar binding, and has no variables of its own. The constructor maps the view
 * tree into twelve slots, hands them to GatewayInfoBinding, registers each include as a child and
 * schedules a first rebind. invalidateAll, hasPendingBindings and executeBindings act on
 * dirtyFlags and then pass the call on to every include. onFieldChange turns a whole-object change
 * on local field 0, 1 or 2 into that field's dirty bit.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.myq.view.NestedListView;

public class DeviceSettingsBinding extends GatewayInfoBinding {
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(12);
    /**
     * Ids for slots 6 to 11; slots 0 to 2 have no entry here and are found by their layout tag
     * instead.
     */
    private static final SparseIntArray viewsWithIds;
    private final LinearLayout containerLayout2;
    private final NestedScrollView scrollView;
    // bits 1, 2 and 4 track the three included bindings; 8 forces a full rebind
    private long dirtyFlags = -1L;

    public DeviceSettingsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
    }

    private DeviceSettingsBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots are passed in GatewayInfoBinding's parameter order, not slot order; 3 is the local
        // field count, one per include.
        super(bindingComponent, view, 3
                , (ListItemNavigationBinding) bindings[3]
                , (LinearLayout) bindings[2]
                , (ListItemNavigationBinding) bindings[4]
                , (TextView) bindings[8]
                , (NestedScrollView) bindings[9]
                , (EditText) bindings[7]
                , (TextView) bindings[11]
                , (SingleButtonBinding) bindings[5]
                , (NestedListView) bindings[10]
                , (TextView) bindings[6]

        );
        // Makes this binding the include's container, so rebind requests from the include go
        // through this one.
        setContainedBinding(this.headerInclude);
        // Views found by tag (slots 0 to 2) have that tag cleared once they are mapped.
        this.containerLayout.setTag(null);
        setContainedBinding(this.footerInclude);
        setContainedBinding(this.deviceInclude);
        this.scrollView =  (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.containerLayout2 = (LinearLayout) bindings[1];
        this.containerLayout2.setTag(null);
        // Lets DataBindingUtil.getBinding find this binding from the root view.
        setRootTag(view);
        invalidateAll();
    }

    static {
        // Parent slot 1 (containerLayout2) holds a clickable_list_row, which is bound into slot 3.
        includes.setIncludes(1, new String[]{"clickable_list_row"}, new int[]{3}
                , new int[]{com.veldetro.android.liftmaster.myq.R.layout.clickable_list_row});
        // Parent slot 2 (containerLayout) holds a clickable_list_row in slot 4 and a
        // single_button_bar in slot 5.
        includes.setIncludes(2, new String[]{"clickable_list_row", "single_button_bar"}, new int[]{4, 5},
                new int[]{com.veldetro.android.liftmaster.myq.R.layout.clickable_list_row, com.veldetro.android.liftmaster.myq.R.layout.single_button_bar});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.name_label, 6);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.editCameraName, 7);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.device_label, 8);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.devices_list_section, 9);
        viewsWithIds.put(android.R.id.list, 10);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.gateway_serial_number, 11);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 8;
        }
        // The includes are invalidated too, so their own bindings rerun.
        this.headerInclude.invalidateAll();
        this.footerInclude.invalidateAll();
        this.deviceInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The includes are checked outside the lock, and the check stops at the first one with
        // pending work.
        if (this.headerInclude.hasPendingBindings()) {
            return true;
        }
        if (this.footerInclude.hasPendingBindings()) {
            return true;
        }
        if (this.deviceInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Sets bit 1 only for fieldId 0, the library's id for a change to the whole object; any other
     * id returns false.
     */
    private boolean onChangeRowOne(ListItemNavigationBinding RowOne, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRowTwo(ListItemNavigationBinding RowTwo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButtonBar(SingleButtonBinding ButtonBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // An unknown localFieldId returns false, meaning no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeRowOne((ListItemNavigationBinding) object, fieldId);
            case 1 :
                return onChangeRowTwo((ListItemNavigationBinding) object, fieldId);
            case 2 :
                return onChangeButtonBar((SingleButtonBinding) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the includes run, so a change that arrives during
            // binding sets a fresh bit and stays pending.
            this.dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(this.headerInclude);

        ViewDataBinding.executeBindingsOn(this.footerInclude);

        ViewDataBinding.executeBindingsOn(this.deviceInclude);
    }
}
