package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads, as the data-binding compiler makes it in an app build.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new il.dallemex.doch1.DataBinderMapperImpl());
  }
}
