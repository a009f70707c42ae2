/*
 * Shows a settings screen for three display preferences: the ad mode, the switch mode and the
 * switch time, kept in the "app" SharedPreferences. The view is inflated once and cached in mView,
 * but initData reloads the stored values into the radio buttons and the time selector on every
 * onCreateView. Each radio choice is stored as the index of the checked button within its ID
 * array, so the order of each array fixes what a stored number means. Pressing save writes all
 * three values, commits them and then notifies an optional IUpdateListener.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zaldetra.air.bmcairtv.Model.TimeItem;
import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.myview.ReplayTimeSelector;

import java.util.ArrayList;
import java.util.List;

public class SettingDisplayModeFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private View mView;

    /**
     * Index 0 is the image-ad button and index 1 the video-ad button; the saved "adMode" value is
     * this index, so reordering either array changes the meaning of values already saved.
     */
    private static final int[] AD_MODE_IDS = new int[]{R.id.rb_image_ad_mode, R.id.rb_video_ad_mode};
    private static final int[] SWITCH_MODE_IDS = new int[]{R.id.rb_mode_auto_switch, R.id.rb_mode_manually_switch};

    private ReplayTimeSelector mReplayTimeSelector;
    private RadioButton[] mRbAdMode;
    private RadioButton[] mRbSwitchMode;

    /**
     * Stays null until setOnUpdateListener is called, and the save handler checks for null before
     * calling it.
     */
    IUpdateListener updateListener = null;

    public void setOnUpdateListener(IUpdateListener listener) {
        this.updateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button arrays and the selector are only assigned inside this branch, so every other
        // method relies on onCreateView having run once before it.
        if (mView == null) {
            Log.i(TAG, "init view");
            View view = inflater.inflate(R.layout.fragment_setting_display_mode, container, false);

            // init time selector
            mReplayTimeSelector = (ReplayTimeSelector) view.findViewById(R.id.rts_time);
            // init back button
            View back = view.findViewById(R.id.ib_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "back click");
                    getActivity().onBackPressed();
                }
            });

            // init save button
            View save = view.findViewById(R.id.ib_save);
            save.setOnClickListener(mSaveOnClickListener);

            // init radio buttons
            mRbAdMode = new RadioButton[AD_MODE_IDS.length];
            mRbSwitchMode = new RadioButton[SWITCH_MODE_IDS.length];
            int i = 0;
            for (i = 0; i < AD_MODE_IDS.length; i++) {
                mRbAdMode[i] = (RadioButton) view.findViewById(AD_MODE_IDS[i]);
            }
            for (i = 0; i < SWITCH_MODE_IDS.length; i++) {
                mRbSwitchMode[i] = (RadioButton) view.findViewById(SWITCH_MODE_IDS[i]);
            }

            // Needs mReplayTimeSelector already looked up, and must run before initData calls
            // setTime on it.
            initTimeSelector();

            mView = view;
        }

        // Runs on every onCreateView, so unsaved changes are replaced by the stored values when
        // the screen is shown again.
        initData();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested at once and again 300 ms later through a posted Runnable, so the
        // first ad-mode button ends up focused either way.
        mRbAdMode[0].requestFocus();
        mRbAdMode[0].postDelayed(new Runnable() {
            @Override
            public void run() {
                mRbAdMode[0].requestFocus();
            }
        }, 300);
    }

    private View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // 广告播放模式
            editor.putInt("adMode", getAdMode());
            // 切换模式
            editor.putInt("switchMode", getSwitchMode());
            // 切换时间
            editor.putInt("switchTime", mReplayTimeSelector.getReplayTime());

            // commit writes synchronously, so a listener that reads the preferences in onUpdated
            // already sees the new values.
            editor.commit();
            if (updateListener != null) {
                updateListener.onUpdated();
            }
            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returns the index of the first checked button, or 0 when none is checked; with the video
     * button checked the result is 1.
     */
    private int getAdMode() {
        for (int i = 0; i < AD_MODE_IDS.length; i++) {
            if (mRbAdMode[i].isChecked()) {
                return i;
            }
        }
        return 0;
    }

    private int getSwitchMode() {
        for (int i = 0; i < SWITCH_MODE_IDS.length; i++) {
            if (mRbSwitchMode[i].isChecked()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Offers switch times in seconds, where 0 is the entry labelled "无"; 120 is also the default
     * that initData uses for "switchTime".
     */
    private void initTimeSelector() {
        List<TimeItem> times = new ArrayList<TimeItem>();
        times.add(new TimeItem("无", 0));
        times.add(new TimeItem("10秒", 10));
        times.add(new TimeItem("30秒", 30));
        times.add(new TimeItem("60秒", 60));
        times.add(new TimeItem("90秒", 90));
        times.add(new TimeItem("120秒", 120));
        mReplayTimeSelector.initView(times, 120);
    }

    /**
     * With no saved values the defaults give a 120-second switch time, the image-ad button (index
     * 0) and the manual-switch button (index 1).
     */
    private void initData() {
        SharedPreferences prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        int switchTime = prefs.getInt("switchTime", 120);
        int adMode = prefs.getInt("adMode", 0);
        int switchMode = prefs.getInt("switchMode", 1);
        mReplayTimeSelector.setTime(switchTime);
        mRbAdMode[adMode].setChecked(true);
        mRbSwitchMode[switchMode].setChecked(true);
    }

    /**
     * Implemented by the host to react after the display settings have been saved.
     */
    public interface IUpdateListener {
        void onUpdated();
    }
}
