/*
 * Binds one Stock entry to the jsrk_item2 row. It fills the waybill, company, phone and pick code
 * texts, colors the first row differently, shows or hides the print status and error labels, and
 * toggles three plain views with the show flag. The setters and observed changes on the Stock only
 * set bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the object lock and updates only the views whose bits are set. The bits are 0x1 stock, 0x2
 * index, 0x4 show, 0x8 error message, 0x10 print status and 0x20 full refresh.
 */
package com.evrovel.fengzhan.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Stock;

public class JsrkItem2BindingImpl extends JsrkItem2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only img and del are found by id, landing in slots 10 and 11; the other ten views get
        // their slots from their layout tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img, 10);
        sViewsWithIds.put(R.id.del, 11);
    }
    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll narrows it to 0x20.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final View mboundView2;
    @NonNull
    private final View mboundView5;
    @NonNull
    private final View mboundView9;

    public JsrkItem2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the view tree into a 12-slot array by tag and by id, then hands it to the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private JsrkItem2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the one observable slot, used for the Stock. Array
        // slots are cast by position, for example slot 3 to bill and slot 1 to qujianma, so they
        // must match the layout.
        super(bindingComponent, root, 1
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (ImageView) bindings[11]
            , (ImageView) bindings[10]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[1]
            , (TextView) bindings[7]
            );
        // Clearing the tags that mapBindings used for lookup leaves each view's tag free for other
        // code.
        this.bill.setTag(null);
        this.company.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (View) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (View) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView9 = (View) bindings[9];
        this.mboundView9.setTag(null);
        this.phone.setTag(null);
        this.printStatus.setTag(null);
        this.qujianma.setTag(null);
        this.status.setTag(null);
        // Ties the root view back to this binding, so a later bind call on that view can find it.
        setRootTag(root);
        // Schedules the first full pass, so every view is filled before the row is shown.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing is enough, because every update block in
                // executeBindings also tests 0x20 and so covers any bits pending before.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit, including the initial all-ones value, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids return false, so the caller can tell the variable does not belong to this
        // layout. A null index or show fails when the Object is unboxed.
        boolean variableSet = true;
        // variable ids: 3 = index, 14 = stock, 9 = show
        if (3 == variableId) {
            setIndex((int) variable);
        }
        else if (14 == variableId) {
            setStock((Stock) variable);
        }
        else if (9 == variableId) {
            setShow((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIndex(int Index) {
        this.mIndex = Index;
        synchronized(this) {
            // Bit 0x2 reaches only the text-color block for bill, phone and qujianma.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setStock(@Nullable Stock Stock) {
        // Registers the new Stock as observed field 0 and drops the observer on the previous one,
        // so its property changes arrive through onFieldChange. Passing null only removes the
        // observation.
        updateRegistration(0, Stock);
        this.mStock = Stock;
        synchronized(this) {
            // Bit 0x1 refreshes every Stock-derived view: the four texts, the print status label
            // and the error label.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setShow(boolean Show) {
        this.mShow = Show;
        synchronized(this) {
            // Bit 0x4 feeds only the visibility of the three plain views.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the only observed slot, registered by setStock; any other id reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeStock((Stock) object, fieldId);
        }
        return false;
    }
    /**
     * Turns the changed Stock property into a dirty bit and returns true, so a rebind follows;
     * other property ids return false and cause none. Example: a printStatus change sets 0x10, so
     * the next pass redoes only the print status label, whose mask 0x31 includes that bit.
     */
    private boolean onChangeStock(Stock Stock, int fieldId) {
        // 0 = whole object, 2 = errorMsg, 8 = printStatus
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags in one locked step means a setter that runs during this
        // pass sets fresh bits and requests another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The values are read after the lock is released, so this pass may already see a newer
        // value whose bit is still pending; the next pass then draws it again.
        int index = mIndex;
        Stock stock = mStock;
        boolean show = mShow;
        int qujianmaColor = 0;
        int billColor = 0;
        int phoneColor = 0;
        String stockWaybillCode = null;
        String stockUserPhone = null;
        String stockExpressName = null;
        String stockPickCode = null;
        String printStatusText = null;
        int printStatusTint = 0;
        int printStatusVisibility = 0;
        String stockErrorMsg = null;
        int statusVisibility = 0;
        int showVisibility = 0;

        // Mask 0x22 matches setIndex or a full refresh.
        if ((dirtyFlags & 0x22L) != 0) {
                // the first item is highlighted
                boolean indexIsZero = index == 0;
                if(indexIsZero) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x40000L;
                }
                qujianmaColor = ((indexIsZero) ? (getColorFromResource(qujianma, R.color.colorPrimary)) : (getColorFromResource(qujianma, R.color.gray_525252)));
                billColor = ((indexIsZero) ? (getColorFromResource(bill, R.color.colorPrimary)) : (getColorFromResource(bill, R.color.gray_525252)));
                phoneColor = ((indexIsZero) ? (getColorFromResource(phone, R.color.colorPrimary)) : (getColorFromResource(phone, R.color.gray_525252)));
        }
        if ((dirtyFlags & 0x39L) != 0) {
                // Mask 0x21 matches a new Stock or a full refresh. With a null Stock the four
                // strings stay null, so those texts are shown empty.
                if ((dirtyFlags & 0x21L) != 0 && stock != null) {
                    stockWaybillCode = stock.getWaybillCode();
                    stockUserPhone = stock.getUserPhone();
                    stockExpressName = stock.getExpressName();
                    stockPickCode = stock.getPickCode();
                }
            // Also runs when only the print status property changed (0x10).
            if ((dirtyFlags & 0x31L) != 0) {
                    int stockPrintStatus = 0;
                    if (stock != null) {
                        stockPrintStatus = stock.getPrintStatus();
                    }
                    // Example: status 1 gives the print_success text with the print_s tint and
                    // stays visible. Status 0 hides the label. Any other value, such as 2, gives
                    // the print_fail text with the print_f tint and stays visible. A null Stock
                    // counts as 0 and hides the label.
                    boolean printed = stockPrintStatus == 1;
                    boolean notPrinted = stockPrintStatus == 0;
                    if(printed) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    if(notPrinted) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                    printStatusText = this.printStatus.getResources().getString(printed ? R.string.print_success : R.string.print_fail);
                    printStatusTint = ((printed) ? (getColorFromResource(this.printStatus, R.color.print_s)) : (getColorFromResource(this.printStatus, R.color.print_f)));
                    printStatusVisibility = ((notPrinted) ? (View.GONE) : (View.VISIBLE));
            }
            // Mask 0x29 also matches a changed error message (0x8); the status label is visible
            // exactly when the message is non-null.
            if ((dirtyFlags & 0x29L) != 0) {
                    if (stock != null) {
                        stockErrorMsg = stock.getErrorMsg();
                    }
                    boolean hasErrorMsg = stockErrorMsg != null;
                    if(hasErrorMsg) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                    statusVisibility = ((hasErrorMsg) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // Mask 0x24 matches the show flag or a full refresh.
        if ((dirtyFlags & 0x24L) != 0) {
                if(show) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            showVisibility = ((show) ? (View.VISIBLE) : (View.GONE));
        }
                // Each apply block repeats the test of its compute block, so a view is touched
                // only when its values were recomputed above. For example, setShow(false) alone
                // sets 0x4: the other blocks are skipped and only views 2, 5 and 9 are hidden.
                if ((dirtyFlags & 0x22L) != 0) {
                    this.bill.setTextColor(billColor);
                    this.phone.setTextColor(phoneColor);
                    this.qujianma.setTextColor(qujianmaColor);
                }
                if ((dirtyFlags & 0x21L) != 0) {
                    TextViewBindingAdapter.setText(this.bill, stockWaybillCode);
                    TextViewBindingAdapter.setText(this.company, stockExpressName);
                    TextViewBindingAdapter.setText(this.phone, stockUserPhone);
                    TextViewBindingAdapter.setText(this.qujianma, stockPickCode);
                }
                if ((dirtyFlags & 0x24L) != 0) {
                    this.mboundView2.setVisibility(showVisibility);
                    this.mboundView5.setVisibility(showVisibility);
                    this.mboundView9.setVisibility(showVisibility);
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    TextViewBindingAdapter.setText(this.printStatus, printStatusText);
                    this.printStatus.setVisibility(printStatusVisibility);
                    // Background tint lists exist from API 21, so older devices keep the label's
                    // untinted background.
                    if(getBuildSdkInt() >= 21) {
                        this.printStatus.setBackgroundTintList(Converters.convertColorToColorStateList(printStatusTint));
                    }
                }
                if ((dirtyFlags & 0x29L) != 0) {
                    TextViewBindingAdapter.setText(this.status, stockErrorMsg);
                    this.status.setVisibility(statusVisibility);
                }
    }
}
