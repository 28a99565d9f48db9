// Stand-in for the AndroidX data-binding runtime, which the registry does not serve.
package androidx.databinding;

import android.view.View;

/**
 * Maps layout ids to their binding classes; the app supplies DataBinderMapperImpl.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /**
     * Layout id for a root tag such as "layout/login_0", or 0 if the tag names no binding layout.
     */
    public abstract int getLayoutId(String tag);
}
