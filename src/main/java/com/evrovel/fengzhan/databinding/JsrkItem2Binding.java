/*
 * Holds typed references to the eight views of the jsrk_item2 layout and the three values that
 * drive them: an item index, a Stock record and a show flag. The static inflate methods create the
 * binding by inflating the layout, and the bind methods wrap a view that is already inflated.
 * JsrkItem2BindingImpl fills in the abstract setters: each one stores its value, marks it dirty
 * and schedules a rebind. The getters here just return the last stored value.
 */
package com.evrovel.fengzhan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Stock;

public abstract class JsrkItem2Binding extends ViewDataBinding {
  @NonNull
  public final TextView bill;

  @NonNull
  public final TextView company;

  @NonNull
  public final ImageView del;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView phone;

  @NonNull
  public final TextView printStatus;

  @NonNull
  public final TextView qujianma;

  @NonNull
  public final TextView status;

  /**
   * Written through setIndex, which also marks it dirty; the value decides whether this row's
   * texts use the highlight color.
   */
  @Bindable
  protected int mIndex;

  @Bindable
  protected Stock mStock;

  @Bindable
  protected boolean mShow;

  protected JsrkItem2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bill, TextView company, ImageView del, ImageView img, TextView phone,
      TextView printStatus, TextView qujianma, TextView status) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bill = bill;
    this.company = company;
    this.del = del;
    this.img = img;
    this.phone = phone;
    this.printStatus = printStatus;
    this.qujianma = qujianma;
    this.status = status;
  }

  /**
   * Abstract, so the value is set through a concrete binding returned by inflate or bind.
   */
  public abstract void setIndex(int index);

  public int getIndex() {
    return mIndex;
  }

  public abstract void setStock(Stock stock);

  public Stock getStock() {
    return mStock;
  }

  public abstract void setShow(boolean show);

  public boolean getShow() {
    return mShow;
  }

  @NonNull
  public static JsrkItem2Binding inflate(@NonNull LayoutInflater inflater) {
    // Falls back to whatever default component DataBindingUtil currently holds.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static JsrkItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the root view comes back detached and its layout
    // parameters are not resolved against any parent.
    return (JsrkItem2Binding)ViewDataBinding.inflateInternal(inflater, R.layout.jsrk_item2, null, false, component);
  }

  @NonNull
  public static JsrkItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static JsrkItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (JsrkItem2Binding)ViewDataBinding.inflateInternal(inflater, R.layout.jsrk_item2, root, attachToRoot, component);
  }

  public static JsrkItem2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static JsrkItem2Binding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated jsrk_item2 layout, because the lookup is keyed by
    // that layout id.
    return (JsrkItem2Binding)bind(component, view, R.layout.jsrk_item2);
  }
}
