package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.button.MaterialButton;
import com.veldetro.android.liftmaster.myq.R;

public class InHomePromoBindingImpl extends InHomePromoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.in_home_promo_scroll, 1);
        sViewsWithIds.put(R.id.in_home_promo_layout, 2);
        sViewsWithIds.put(R.id.in_home_promo_img_logo, 3);
        sViewsWithIds.put(R.id.in_home_promo_img_screen, 4);
        sViewsWithIds.put(R.id.in_home_promo_txt_headline, 5);
        sViewsWithIds.put(R.id.in_home_promo_txt_desc_1, 6);
        sViewsWithIds.put(R.id.in_home_promo_txt_desc_2, 7);
        sViewsWithIds.put(R.id.in_home_promo_txt_desc_3, 8);
        sViewsWithIds.put(R.id.in_home_promo_btn_free_trial, 9);
        sViewsWithIds.put(R.id.in_home_promo_txt_already_in_home, 10);
        sViewsWithIds.put(R.id.in_home_promo_txt_disclaimer, 11);
    }

    @NonNull
    private final ConstraintLayout mRootView;
    private long mDirtyFlags = -1L;

    public InHomePromoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private InHomePromoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ScrollView) bindings[1]
                , (ConstraintLayout) bindings[2]
                , (ImageView) bindings[3]
                , (ImageView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (MaterialButton) bindings[9]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
        );
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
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
            mDirtyFlags = 0;
        }
    }
}
