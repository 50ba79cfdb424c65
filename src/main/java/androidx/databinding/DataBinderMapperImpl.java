package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil loads by this name: it merges the app module's mapper,
 * whose dependencies bring in the mappers of the other modules.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zenrimex.cyvabex.DataBinderMapperImpl());
    }
}
