/*
 * Chains the app's generated mapper into the merged mapper, so layout lookups reach the app's
 * bindings.
 */
package androidx.databinding;

/** The merged mapper that DataBindingUtil instantiates: it registers the app's own mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.pelrorio.facescan.timewarpscanner.DataBinderMapperImpl());
  }
}
