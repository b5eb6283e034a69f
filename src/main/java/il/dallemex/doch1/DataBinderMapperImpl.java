/*
 * Maps layout ids and layout tags to data-binding classes for the one layout with a binding,
 * configuration_activity, and names the base adapters mapper as a dependency.
 */
package il.dallemex.doch1;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import il.dallemex.doch1.databinding.ConfigurationActivityBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.configuration_activity, 1);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so any layout other than
    // configuration_activity falls through to null.
    if (layoutIds.get(layoutId) == 1) {
      return new ConfigurationActivityBinding(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No listed layout has a merge root, so none binds several views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Only this exact tag string matches. Any other tag gives 0, which means no known layout.
    return "layout/configuration_activity_0".equals(tag) ? R.layout.configuration_activity : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 is the catch-all "_all" property, and no other ids are known here.
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
