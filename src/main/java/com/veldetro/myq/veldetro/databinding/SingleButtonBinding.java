/*
 * Abstract binding that exposes a single Button, actionButton, which it takes through its
 * constructor along with the usual component, root and tracked-field count. It declares no inflate
 * helpers, so instances come only from a subclass.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

public abstract class SingleButtonBinding extends ViewDataBinding {
  public final Button actionButton;

  protected SingleButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
  }
}
