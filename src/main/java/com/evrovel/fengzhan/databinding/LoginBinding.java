/*
 * Holds typed references to the thirteen views of the login layout, plus one bindable
 * LoginViewModel. The views include four MyEditText inputs, a progress bar and several text
 * labels. The static inflate methods create the binding by inflating R.layout.login, and the bind
 * methods wrap a view already inflated from it. The view model is assigned through the abstract
 * setViewmodel, which a concrete binding implements, and getViewmodel returns the stored field
 * unchanged.
 */
package com.evrovel.fengzhan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.customview.MyEditText;
import com.evrovel.fengzhan.viewmodel.LoginViewModel;

public abstract class LoginBinding extends ViewDataBinding {
  @NonNull
  public final MyEditText account;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView login;

  @NonNull
  public final MyEditText passEdit;

  @NonNull
  public final TextView passlogin;

  @NonNull
  public final MyEditText phone;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final TextView signlogin;

  @NonNull
  public final TextView sn;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView version;

  @NonNull
  public final MyEditText yzmEdit;

  /**
   * The getter passes this field through as it is, so callers must handle a null view model.
   */
  @Bindable
  protected LoginViewModel mViewmodel;

  protected LoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MyEditText account, ImageView img, TextView login, MyEditText passEdit, TextView passlogin,
      MyEditText phone, ProgressBar progressBar, RelativeLayout rl, TextView signlogin,
      TextView sn, TextView textView4, TextView version, MyEditText yzmEdit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.img = img;
    this.login = login;
    this.passEdit = passEdit;
    this.passlogin = passlogin;
    this.phone = phone;
    this.progressBar = progressBar;
    this.rl = rl;
    this.signlogin = signlogin;
    this.sn = sn;
    this.textView4 = textView4;
    this.version = version;
    this.yzmEdit = yzmEdit;
  }

  /**
   * Abstract, so the view model can only be set on the concrete binding that inflate or bind
   * returns.
   */
  public abstract void setViewmodel(@Nullable LoginViewModel viewmodel);

  @Nullable
  public LoginViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root comes back detached and the caller must add it to a
    // hierarchy.
    return (LoginBinding)ViewDataBinding.inflateInternal(inflater, R.layout.login, null, false, component);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With a parent and attachToRoot true, the root is added to that parent; with false, the
    // parent only supplies layout parameters.
    return (LoginBinding)ViewDataBinding.inflateInternal(inflater, R.layout.login, root, attachToRoot, component);
  }

  public static LoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated login layout, because the lookup is keyed by that
    // layout id.
    return (LoginBinding)bind(component, view, R.layout.login);
  }
}
