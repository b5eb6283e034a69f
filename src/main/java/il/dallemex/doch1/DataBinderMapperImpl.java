package il.dallemex.doch1;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.c_2 {
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    // Only this layout is listed. SparseIntArray returns 0 for any other key.
    layoutIds.put(il.dallemex.doch1.R.layout.configuration_activity, 1);
  }

  @Override
  public List<androidx.databinding.c_2> a() {
    ArrayList<androidx.databinding.c_2> result = new ArrayList<androidx.databinding.c_2>(1);
    // The base-adapters mapper is chained in alongside this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
