/*
 * Gives tab fragments a shared onCreateView that inflates the layout from getFragmentID and passes
 * it to initData before returning it. Adds helpers that start an activity, optionally with one
 * Parcelable extra and optionally finishing the host, and one reusable progress dialog that is
 * dismissed on destroy.
 */
package com.evrovel.fengzhan.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the tab fragments: inflates getFragmentID() and hands the view to initData.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Created on first show and reused, so it stays tied to the activity that was current at that
     * time.
     */
    private ProgressDialog progressDialog;

    public abstract int getFragmentID();

    public abstract void initData(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentID(), container, false);
        // initData runs before onCreateView returns, while getView() is still null, so it must
        // work on the passed view.
        initData(view);
        return view;
    }

    protected void startActivity(Class clz, boolean finish) {
        startActivity(new Intent(getActivity(), clz));
        // The null check only guards finish; the activity is started first either way.
        if (finish && getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void startActivity(Class clz, boolean finish, String key, Parcelable obj) {
        Intent intent = new Intent(getActivity(), clz);
        // The extra goes in under key, so the started screen must read it with the same key.
        intent.putExtra(key, obj);
        startActivity(intent);
        if (finish && getActivity() != null) {
            getActivity().finish();
        }
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so only dissmissDialog closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dissmissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before teardown so a dialog that is still showing does not outlive the
        // fragment.
        dissmissDialog();
        super.onDestroy();
    }
}
