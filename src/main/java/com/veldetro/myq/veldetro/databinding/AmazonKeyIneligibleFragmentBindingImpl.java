/*
 * Concrete binding for the layout above, built when the library inflates it. A static table gives
 * each view ID a slot number, mapBindings walks the inflated tree and fills an array by those
 * slots, and the constructor casts each slot into the matching superclass field. The layout has no
 * expressions, so the dirty-flag cycle only records that a pass is due: invalidateAll sets a bit
 * and requests a rebind, and executeBindings clears it without changing any view.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class AmazonKeyIneligibleFragmentBindingImpl extends AmazonKeyIneligibleFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 belongs to the root, so the IDs take slots 1 to 14 and mapBindings is asked for
        // 15 entries. A new ID here needs a new slot number and a larger count.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.amazon_key_ineligible_img_background, 1);
        sViewsWithIds.put(R.id.amazon_key_ineligible_img_logo, 2);
        sViewsWithIds.put(R.id.amazon_key_ineligible_txt_why_in_garage_delivery, 3);
        sViewsWithIds.put(R.id.amazon_key_ineligible_txt_not_available_message, 4);
        sViewsWithIds.put(R.id.amazon_key_ineligible_layout_1, 5);
        sViewsWithIds.put(R.id.amazon_key_ineligible_img_bullet1, 6);
        sViewsWithIds.put(R.id.amazon_key_ineligible_txt_prompt1, 7);
        sViewsWithIds.put(R.id.amazon_key_ineligible_layout_2, 8);
        sViewsWithIds.put(R.id.amazon_key_ineligible_img_bullet2, 9);
        sViewsWithIds.put(R.id.amazon_key_ineligible_txt_prompt2, 10);
        sViewsWithIds.put(R.id.amazon_key_ineligible_layout_3, 11);
        sViewsWithIds.put(R.id.amazon_key_ineligible_img_bullet3, 12);
        sViewsWithIds.put(R.id.amazon_key_ineligible_txt_prompt3, 13);
        sViewsWithIds.put(R.id.amazon_key_ineligible_btn_dismiss, 14);
    }
    // views
    @NonNull
    private final ConstraintLayout mRootView;
    // variables
    private long mDirtyFlags = -1L;

    public AmazonKeyIneligibleFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private AmazonKeyIneligibleFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type its view has in the layout and passed in the superclass's
        // parameter order. Slot 14, the dismiss button, goes first and slot 3, the why text, goes
        // last; a type mismatch throws ClassCastException here.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[14]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[3]
        );
        this.mRootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag the library uses to locate the root during mapping, then setRootTag
        // stores this binding on the root view.
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // mDirtyFlags starts at -1, and the constructor's invalidateAll leaves 0x1, so this
            // stays true until the first executeBindings resets it to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
