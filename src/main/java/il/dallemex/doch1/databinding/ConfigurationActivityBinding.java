/*
 * Binds configuration_activity, a layout that declares no variables, so each binding hook does
 * nothing: no pending work, no variable accepted, field changes ignored.
 */
package il.dallemex.doch1.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of configuration_activity, a layout with no variables, as the data-binding compiler makes it.
 */
public class ConfigurationActivityBinding extends ViewDataBinding {
  public ConfigurationActivityBinding(DataBindingComponent bindingComponent, View root) {
    // The 0 is the number of observed local fields; with none, onFieldChange has nothing to track.
    super(bindingComponent, root, 0);
    // Tags the root view with this binding, which is how DataBindingUtil.getBinding finds the
    // binding again from that view.
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
