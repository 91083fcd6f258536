/*
 * Exposes the three views of the lock firmware update error layout: an action button, an error
 * card and a message text. It also provides static inflate methods that build the binding through
 * the data binding library.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class LockFirmwareUpdateErrorBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final CardView errorCard;

  @NonNull
  public final TextView messageText;

  /**
   * Views are assigned by position, so subclasses must pass the button, then the card, then the
   * message text.
   */
  protected LockFirmwareUpdateErrorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button actionButton, CardView errorCard, TextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.errorCard = errorCard;
    this.messageText = messageText;
  }

  @NonNull
  public static LockFirmwareUpdateErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LockFirmwareUpdateErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_lock_firmware_update_error and returns the binding mapped to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_lock_firmware_update_error, root, attachToRoot, component);
  }
}
