// Stand-in for the WheelView library (com.contrarywind), which the registry does not serve.
package com.contrarywind.interfaces;

/**
 * An item that names its own text in a picker wheel.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
