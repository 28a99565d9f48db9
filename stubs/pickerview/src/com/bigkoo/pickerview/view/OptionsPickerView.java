// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which the registry does not serve.
package com.bigkoo.pickerview.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of three linked option lists (e.g. province, city, area): the second wheel lists the
 * items under the first wheel's choice, the third those under the second's. Confirming hands the
 * three indexes to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView[] wheels = new WheelView[3];
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        LinearLayout panel = new LinearLayout(pickerOptions.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(pickerOptions.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // The bar texts are fixed in this stub, whereas the library shows the builder's confirm
        // and cancel texts when they are set.
        TextView cancel = barText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = barText(pickerOptions.titleText);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        panel.addView(bar);

        LinearLayout row = new LinearLayout(pickerOptions.context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(pickerOptions.context);
            wheels[i].setTextStyle(pickerOptions.textColorCenter, textSizePx());
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond();
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird();
            }
        });
        panel.addView(row);
        contentContainer.addView(panel);
    }

    /**
     * Unlike the library, which hides the second or third wheel when its list is null, this stub
     * needs both nested lists, since fillSecond and fillThird call get on them.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheels[0].setItems(texts(options1Items));
        wheels[0].setCurrentItem(0);
        fillSecond();
    }

    /**
     * Hands the three chosen indexes to the OnOptionsSelectListener.
     */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            // The fourth argument is always null in this stub, whereas the library passes the
            // clicked view.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheels[0].getCurrentItem(),
                    wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), null);
        }
    }

    private void fillSecond() {
        wheels[1].setItems(texts(options2Items.get(wheels[0].getCurrentItem())));
        fillThird();
    }

    private void fillThird() {
        List<List<T>> under = options3Items.get(wheels[0].getCurrentItem());
        int second = wheels[1].getCurrentItem();
        wheels[2].setItems(second < under.size() ? texts(under.get(second)) : new ArrayList<String>());
    }

    private TextView barText(String text) {
        TextView view = new TextView(mPickerOptions.context);
        int padding = (int) textSizePx();
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setText(text);
        view.setTextSize(mPickerOptions.textSizeContent);
        return view;
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item));
        }
        return texts;
    }
}
