/*
 * Keeps the login screen's views in step with a LoginViewModel both ways: changes the view model
 * reports mark dirty bits, and a later rebind copies the changed values into the views. Edits
 * typed into the four text fields go back to the view model through inverse listeners. mDirtyFlags
 * is shared state guarded by synchronizing on the binding. onChangeViewmodel and setViewmodel set
 * bits in it, invalidateAll sets the full-refresh bit, and executeBindings takes a snapshot of the
 * bits and clears them. Field-change id 4 (mode) decides which of two groups of login controls is
 * shown, and showLoading drives the progress bar.
 */
package com.evrovel.fengzhan.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrovel.fengzhan.R;

/**
 * Bit layout of mDirtyFlags: 0x1 whole view model, 0x2 mode, 0x4 sign, 0x8 password, 0x10 phone,
 * 0x20 account, 0x40 showLoading, 0x80 full refresh requested by invalidateAll.
 */
public class LoginBindingImpl extends LoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views with no binding expression, looked up by id; their values are the slots they fill in
     * the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // inverse binding
    private androidx.databinding.InverseBindingListener accountandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.account
            String viewmodelAccount = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(account);
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            com.evrovel.fengzhan.viewmodel.LoginViewModel viewmodel = mViewmodel;

            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setAccount(((java.lang.String) (viewmodelAccount)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener passEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.password
            String viewmodelPassword = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passEdit);
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            com.evrovel.fengzhan.viewmodel.LoginViewModel viewmodel = mViewmodel;

            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setPassword(((java.lang.String) (viewmodelPassword)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener phoneandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.phone
            String viewmodelPhone = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phone);
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            com.evrovel.fengzhan.viewmodel.LoginViewModel viewmodel = mViewmodel;

            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setPhone(((java.lang.String) (viewmodelPhone)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener yzmEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.sign
            String viewmodelSign = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(yzmEdit);
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            com.evrovel.fengzhan.viewmodel.LoginViewModel viewmodel = mViewmodel;

            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setSign(((java.lang.String) (viewmodelSign)));
            }
        }
    };
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll replaces this with exactly 0x80.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img, 9);
        sViewsWithIds.put(R.id.version, 10);
        sViewsWithIds.put(R.id.sn, 11);
        sViewsWithIds.put(R.id.rl, 12);
        sViewsWithIds.put(R.id.login, 13);
    }

    public LoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 14-slot array: slots 0 to 8 come from views tagged in the layout,
        // and slots 9 to 13 come from the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observed-object slot, which setViewmodel fills through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1
            , (com.evrovel.fengzhan.customview.MyEditText) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (com.evrovel.fengzhan.customview.MyEditText) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (com.evrovel.fengzhan.customview.MyEditText) bindings[6]
            , (android.widget.ProgressBar) bindings[8]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (com.evrovel.fengzhan.customview.MyEditText) bindings[3]
            );
        // Clears the tags that mapBindings used to find these views.
        this.account.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.passEdit.setTag(null);
        this.passlogin.setTag(null);
        this.phone.setTag(null);
        this.progressBar.setTag(null);
        this.signlogin.setTag(null);
        this.textView4.setTag(null);
        this.yzmEdit.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x80 alone satisfies every mask in executeBindings, so
                // all values are re-read and the text watchers are attached again.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 15: viewmodel
        if (15 == variableId) {
            setViewmodel((com.evrovel.fengzhan.viewmodel.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.evrovel.fengzhan.viewmodel.LoginViewModel Viewmodel) {
        // Stops observing the previous view model and observes the new one under local field 0, so
        // its property changes arrive in onFieldChange.
        updateRegistration(0, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x1 is in every value mask, so a new or null view model refreshes every text and
            // visibility, but not the text watchers, which only 0x80 re-attaches.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodel((com.evrovel.fengzhan.viewmodel.LoginViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true only for a known field id, which tells the framework to schedule a rebind;
     * unknown ids change nothing.
     */
    private boolean onChangeViewmodel(com.evrovel.fengzhan.viewmodel.LoginViewModel ViewModel, int fieldId) {
        // whole viewmodel
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // viewmodel.mode
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // viewmodel.sign
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // viewmodel.password
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // viewmodel.phone
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // viewmodel.account
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // viewmodel.showLoading
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags inside the lock means a change that arrives during
            // this pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewmodelModeIsOneVisibility = 0;
        int viewmodelModeIsZeroVisibility = 0;
        int viewmodelMode = 0;
        boolean viewmodelModeIsOne = false;
        boolean viewmodelModeIsZero = false;
        java.lang.String viewmodelPhone = null;
        java.lang.String viewmodelAccount = null;
        int progressBarVisibility = 0;
        boolean viewmodelIsShowLoading = false;
        java.lang.String viewmodelSign = null;
        java.lang.String viewmodelPassword = null;
        com.evrovel.fengzhan.viewmodel.LoginViewModel viewmodel = mViewmodel;

        // 0xff covers all eight tracked bits. Each getter below is read only when its own bit, 0x1
        // or 0x80 is set; otherwise the local keeps its default and its view block is skipped too.
        if ((dirtyFlags & 0xffL) != 0) {


                // read viewmodel != null ? viewmodel.getPhone() : null
                viewmodelPhone = (((dirtyFlags & 0x91L) != 0) && (viewmodel != null)) ? viewmodel.getPhone() : null;
            // With a null view model, mode counts as 0. Example: mode 1 shows account, passEdit
            // and signlogin (0 = VISIBLE) and hides passlogin, phone, textView4 and yzmEdit (8 =
            // GONE); mode 0 flips both groups; any other mode hides all seven.
            if ((dirtyFlags & 0x83L) != 0) {
                // read viewmodel.getMode()
                viewmodelMode = (viewmodel != null) ? viewmodel.getMode() : 0;
                // read viewmodel.getMode() == 1
                viewmodelModeIsOne = (viewmodelMode) == (1);
                // read viewmodel.getMode() == 0
                viewmodelModeIsZero = (viewmodelMode) == (0);
                if ((dirtyFlags & 0x83L) != 0) {
                    if(viewmodelModeIsOne) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0x83L) != 0) {
                    if(viewmodelModeIsZero) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                // read viewmodel.getMode() == 1 ? View.VISIBLE : View.GONE
                viewmodelModeIsOneVisibility = ((viewmodelModeIsOne) ? (0) : (8));
                // read viewmodel.getMode() == 0 ? View.VISIBLE : View.GONE
                viewmodelModeIsZeroVisibility = ((viewmodelModeIsZero) ? (0) : (8));
            }
                // read viewmodel != null ? viewmodel.getSign() : null
                viewmodelSign = (((dirtyFlags & 0x85L) != 0) && (viewmodel != null)) ? viewmodel.getSign() : null;
                // read viewmodel != null ? viewmodel.getAccount() : null
                viewmodelAccount = (((dirtyFlags & 0xa1L) != 0) && (viewmodel != null)) ? viewmodel.getAccount() : null;
            // A null view model counts as not loading. The bar then gets 4 (INVISIBLE), so it
            // keeps its space in the layout rather than collapsing.
            if ((dirtyFlags & 0xc1L) != 0) {
                // read viewmodel != null ? viewmodel.isShowLoading() : false
                viewmodelIsShowLoading = (viewmodel != null) ? viewmodel.isShowLoading() : false;
                if((dirtyFlags & 0xc1L) != 0) {
                    if(viewmodelIsShowLoading) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                // read viewmodel.isShowLoading() ? View.VISIBLE : View.INVISIBLE
                progressBarVisibility = ((viewmodelIsShowLoading) ? (0) : (4));
            }
                // read viewmodel != null ? viewmodel.getPassword() : null
                viewmodelPassword = (((dirtyFlags & 0x89L) != 0) && (viewmodel != null)) ? viewmodel.getPassword() : null;
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.account, viewmodelAccount);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            this.account.setVisibility(viewmodelModeIsOneVisibility);
            this.passEdit.setVisibility(viewmodelModeIsOneVisibility);
            this.passlogin.setVisibility(viewmodelModeIsZeroVisibility);
            this.phone.setVisibility(viewmodelModeIsZeroVisibility);
            this.signlogin.setVisibility(viewmodelModeIsOneVisibility);
            this.textView4.setVisibility(viewmodelModeIsZeroVisibility);
            this.yzmEdit.setVisibility(viewmodelModeIsZeroVisibility);
        }
        // Attached only on a full refresh, so each field gets one watcher from the constructor's
        // pass; a view-model swap reuses the same listeners, which read mViewmodel at call time.
        if ((dirtyFlags & 0x80L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.account, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, accountandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passEditandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.yzmEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, yzmEditandroidTextAttrChanged);
        }
        // Mask 0x89 is password (0x8) plus the whole-model and full-refresh bits, so another
        // property's change does not rewrite this field.
        if ((dirtyFlags & 0x89L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passEdit, viewmodelPassword);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phone, viewmodelPhone);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.progressBar.setVisibility(progressBarVisibility);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.yzmEdit, viewmodelSign);
        }
    }
}
