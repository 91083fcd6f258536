/*
 * Builds the binding for the device-category setup screen by passing twelve views to
 * FragmentSetupSelectDeviceCategoriesBinding; it binds no data. mapBindings fills thirteen slots:
 * slot 0 is the RelativeLayout root, kept here as rootLayout, and slots 1 to 12 come from the ID
 * table. The constructor passes the slots to the base class in a fixed order that differs from
 * slot order. It finishes with invalidateAll, and the first executeBindings only clears the flags.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentSetupSelectDeviceCategoryBindingImpl extends FragmentSetupSelectDeviceCategoriesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Each view ID maps to a slot. button_scan_qr_code goes to slot 7, which is passed first,
        // as the MaterialButton. The title text goes to slot 1, which is passed eighth.
        sViewsWithIds.put(R.id.setup_select_device_grid_txt_setup_device_title, 1);
        sViewsWithIds.put(R.id.fragment_setup_select_device_category_recycler, 2);
        sViewsWithIds.put(R.id.divider, 3);
        sViewsWithIds.put(R.id.text_divider, 4);
        sViewsWithIds.put(R.id.layout_scan_qr_code, 5);
        sViewsWithIds.put(R.id.text_scan_qr_label, 6);
        sViewsWithIds.put(R.id.button_scan_qr_code, 7);
        sViewsWithIds.put(R.id.text_professional_device_setup, 8);
        sViewsWithIds.put(R.id.setup_select_device_grid_txt_setup_instructions, 9);
        sViewsWithIds.put(R.id.setup_select_device_categories_card_on_tech, 10);
        sViewsWithIds.put(R.id.device_category_list_item_img_device, 11);
        sViewsWithIds.put(R.id.device_category_list_item_img_arrow, 12);
    }
    @NonNull
    private final RelativeLayout rootLayout;

    public FragmentSetupSelectDeviceCategoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 13 is the root plus twelve ID entries; slot numbers up to 12 must fit in the
        // array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentSetupSelectDeviceCategoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments go in slot order 7, 12, 11, 3, 2, 5, 10, 1, 9, 4, 8, 6. Slots 5 and 10 are
        // cast to CardView, slots 11 and 12 to ImageView, and five slots to TextView. A change in
        // the layout's view types shows up here as a ClassCastException.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[11]
            , (android.view.View) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            );
        // The root slot is cast to RelativeLayout and kept privately.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root before invalidateAll requests the first rebind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from the constructor's invalidateAll until the first executeBindings.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the binding dirty, so hasPendingBindings() returns true until executeBindings() clears the flags.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The all-ones start value is replaced by the invalidateAll() call at the end of the constructor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;


    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so the only work is clearing the flags.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
