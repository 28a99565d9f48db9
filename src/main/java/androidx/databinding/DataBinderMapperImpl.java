/*
 * Maps a layout id plus its root view's tag to the generated binding class for the two layouts
 * known here, and maps a root tag back to its layout id. getDataBinder checks the tag before it
 * builds a binding, so a view inflated from another layout throws instead of being bound with the
 * wrong class.
 */
package androidx.databinding;

import android.view.View;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.databinding.JsrkItem2BindingImpl;
import com.evrovel.fengzhan.databinding.LoginBindingImpl;

/**
 * The app's binding layouts, as the data-binding compiler would list them: login and jsrk_item2.
 * A layout's root carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // A null tag throws before any layout id is checked, even for a layout this mapper does
        // not know.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.login) {
            if ("layout/login_0".equals(tag)) {
                return new LoginBindingImpl(component, view);
            }
            // A known layout id with the wrong tag throws rather than returning null; e.g. id
            // login with tag "layout/jsrk_item2_0" ends here.
            throw new IllegalArgumentException("The tag for login is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.jsrk_item2) {
            if ("layout/jsrk_item2_0".equals(tag)) {
                return new JsrkItem2BindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for jsrk_item2 is invalid. Received: " + tag);
        }
        // Any other layout id yields null, but only once the tag is non-null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/login_0".equals(tag)) {
            return R.layout.login;
        }
        if ("layout/jsrk_item2_0".equals(tag)) {
            return R.layout.jsrk_item2;
        }
        // Unknown tags give 0; calling equals on the literal keeps a null tag from throwing.
        return 0;
    }
}
