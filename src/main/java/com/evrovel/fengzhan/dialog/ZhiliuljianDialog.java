/*
 * A plain Fragment, not a DialogFragment, that only inflates the zhiliujian_dialog layout as its
 * view.
 */
package com.evrovel.fengzhan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evrovel.fengzhan.R;

public class ZhiliuljianDialog extends Fragment {

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, no container is available to build the root's XML layout parameters,
        // so they are dropped.
        View v = inflater.inflate(R.layout.zhiliujian_dialog, null);

        return v;
    }
}
