/*
 * Binds the promo v4 layout to the fields of SetupKeyMarketingBinding, with no variables or
 * expressions of its own. The constructor maps ten slots: slots 1 to 9 are found by id and the
 * root at slot 0 is found by tag. It forwards nine of them in the parent's parameter order and
 * keeps the ConstraintLayout root. Afterwards, invalidateAll sets a single dirty bit and
 * executeBindings clears it.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public class PromoV4Binding extends SetupKeyMarketingBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;
    public PromoV4Binding(DataBindingComponent bindingComponent, View view) {
        // Ten slots: the root plus the nine ids registered in the static block.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, includes, viewsWithIds));
    }

    private PromoV4Binding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The parent takes views by position, so they are passed in its order, not slot order. The
        // button in slot 8 comes first, then the image in slot 3, the logo in slot 1, the four
        // prompts in slots 4 to 7, the title in slot 2 and the conditions text in slot 9.
        super(bindingComponent, view, 0
                , (MaterialButton) bindings[8]
                , (ImageView) bindings[3]
                , (ImageView) bindings[1]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
                , (TextView) bindings[9]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Only the root was found by tag, so only its tag is cleared.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.promo_v4_logo, 1);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.promo_v4_title, 2);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.promo_v4_image, 3);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.promo_v4_prompt1, 4);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.promo_v4_prompt2, 5);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.promo_v4_prompt3, 6);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.promo_v4_prompt4, 7);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.button_prime_member, 8);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.text_key_promo_conditions, 9);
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
