/*
 * Shows a confirmation screen with two buttons: back returns through the activity's onBackPressed,
 * and exit finishes the hosting activity. The view is inflated once and cached, and each time the
 * fragment resumes, focus moves to the exit button.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.air.bmcairtv.R;

/**
 * 设置页面
 */
public class SettingExitFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned unchanged on later calls, so the listeners are attached only
        // once.
        if (mView == null) {
            Log.i(TAG, "init view");

            View view = inflater.inflate(R.layout.fragment_setting_exit, container, false);
            View back = view.findViewById(R.id.ib_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "back click");
                    getActivity().onBackPressed();
                }
            });

            View exit = view.findViewById(R.id.ib_exit);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the whole hosting activity, not only this fragment.
                    getActivity().finish();
                }
            });

            mView = view;
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mView being set by onCreateView, which runs before onResume.
        mView.findViewById(R.id.ib_exit).requestFocus();
    }
}
