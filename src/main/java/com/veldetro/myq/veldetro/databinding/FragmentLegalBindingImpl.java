/*
 * Concrete binding for the legal fragment that shows the model's status text in oneTrustText and
 * refreshes it when that LiveData changes. Three dirty bits drive it: 0x1 when the LiveData
 * reports a change, 0x2 when setViewModel is called, and 0x4 from invalidateAll. executeBindings
 * takes all pending bits at once and, if any of the three is set, reads getStatusText again,
 * registers that LiveData as observed field 0 and writes its value to the view. onFieldChange
 * routes changes from that LiveData back into bit 0x1.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.account.AccountViewModel;

public class FragmentLegalBindingImpl extends FragmentLegalBinding {
  private static final ViewDataBinding.IncludedLayouts includes;

  private static final SparseIntArray viewIdMap;

  /**
   * Bit 0x1 means the status LiveData changed, 0x2 means the view model was replaced, and 0x4
   * means everything is invalid.
   */
  private long dirtyFlags = -1L;

  private final LinearLayout rootLayout;

  static {
    includes = null;
    viewIdMap = new SparseIntArray();
    // Slot 1 has no id entry. It is the view with a bound expression, which mapBindings finds by
    // its binding tag instead of by id.
    viewIdMap.put(R.id.layout_agreement_terms, 2);
    viewIdMap.put(R.id.text_license_terms, 3);
    viewIdMap.put(R.id.layout_privacy_statement, 4);
    viewIdMap.put(R.id.text_privacy_statement, 5);
    viewIdMap.put(R.id.layout_legal_disclaimer, 6);
    viewIdMap.put(R.id.text_legal_disclaimer, 7);
    viewIdMap.put(R.id.layout_one_trust, 8);
  }

  public FragmentLegalBindingImpl(DataBindingComponent component, View view) {
    this(component, view, ViewDataBinding.mapBindings(component, view, 9, includes, viewIdMap));
  }

  private FragmentLegalBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
    // The 1 is the count of observed fields, here the LiveData from getStatusText, tracked as local
    // field 0.
    super(component, view, 1, (RelativeLayout) bindings[2], (RelativeLayout) bindings[6], (RelativeLayout) bindings[8], (RelativeLayout) bindings[4], (TextView) bindings[7], (TextView) bindings[3], (TextView) bindings[1], (TextView) bindings[5]);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Clears the binding tag that mapBindings used to find this view in slot 1.
    this.oneTrustText.setTag(null);
    this.setRootTag(view);
    this.invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      {
        return dirtyFlags != 0;
      }
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x4 is not owned by any variable, yet it falls inside the 0x7 mask, so the next pass
      // re-reads the model and rewrites the text.
      dirtyFlags = 4L;
    }
    this.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0: {
        // Local field 0 is the LiveData that updateLiveDataRegistration(0, ...) registers in
        // executeBindings.
        return onChangeViewModelData((LiveData<String>) object, fieldId);
      }
    }
    return false;
  }

  @Override
  public void setViewModel(AccountViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      // Marks only bit 0x2. The LiveData itself is fetched again during the pass, so a new model
      // also replaces the observed LiveData.
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(19);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // The flags are copied and cleared under the lock, so a change that arrives during this pass
    // sets fresh bits and schedules another pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    LiveData<String> viewModelData = null;
    java.lang.String viewModelDataString = null;
    AccountViewModel viewModel = this.viewModel;

    // Example: after setViewModel the flags are 0x2, and 0x2 & 0x7 is non-zero, so getStatusText
    // is called. With flags of 0, nothing is read or written.
    if ((dirtyFlags & 0x7L) != 0) {
        if (viewModel != null) {
          viewModelData = viewModel.getStatusText();
        }
        // This call runs even when viewModelData is null, so that an earlier LiveData is
        // unregistered. Once a lifecycle owner is set, a registered LiveData triggers
        // onFieldChange when its value changes.
        updateLiveDataRegistration(0, viewModelData);

        if (viewModelData != null) {
          // getValue can return null if the LiveData has no value yet, and null is then passed on
          // to the view.
          viewModelDataString = viewModelData.getValue();
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {
      // Runs under the same mask, so a null model or a null LiveData writes null text to the view.
      TextViewBindingAdapter.setText(this.oneTrustText, viewModelDataString);
    }
  }

  private boolean onChangeViewModelData(LiveData<String> ViewModelData, int fieldId) {
    // field id 0 means any property changed
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      // Returning true tells the base class that the change was handled and that a rebind should
      // be scheduled.
      return true;
    }
    return false;
  }
}
