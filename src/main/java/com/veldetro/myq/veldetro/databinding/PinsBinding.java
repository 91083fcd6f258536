/*
 * Exposes the views of the pins screen layout: an empty state container, a progress bar, a
 * RecyclerView and a SwipeRefreshLayout. It also provides static inflate methods that build the
 * binding through the data binding library.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldetro.android.liftmaster.myq.R;

public abstract class PinsBinding extends ViewDataBinding {
  @NonNull
  public final View noPinsLlEmptyStateContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView pinsRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Views are stored by position: emptyStateContainer becomes noPinsLlEmptyStateContainer and
   * recyclerView becomes pinsRecyclerView. Subclasses must follow this parameter order.
   */
  protected PinsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View emptyStateContainer, ProgressBar progressBar, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noPinsLlEmptyStateContainer = emptyStateContainer;
    this.progressBar = progressBar;
    this.pinsRecyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static PinsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates using DataBindingUtil's default component, which is null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PinsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_pins and returns the binding mapped to it, cast to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pins, root, attachToRoot, component);
  }
}
