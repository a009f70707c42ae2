/*
 * Shows live air readings for the selected device as up to five bar rows, plus a sixth row for
 * outdoor PM2.5 and the device name. Callers on any thread push state through setData,
 * setDeviceName and setPM25OutDoor, and each of these posts UpdateUiValueThread to the UI thread,
 * which runs UpdateUiValue. That method rebuilds the rows when the "UiType" entry changes, then
 * passes each shown value through an IAttrsFormater to get its number, bar fill and colour.
 * Updates are dropped until the view is built and while the fragment is hidden, so onResume
 * repaints from the stored fields.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.attrsFormater.AttrsFactory;
import com.zaldetra.air.bmcairtv.attrsFormater.IAttrsFormater;
import com.zaldetra.air.bmcairtv.attrsFormater.PM25Formater;
import com.zaldetra.air.bmcairtv.myview.BarText;

import java.util.concurrent.ConcurrentHashMap;

public class RightAirFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();

    private View mView;
    private boolean isInitView = false;
    private ConcurrentHashMap<String, Object> mData;
    /**
     * Starting at -1 rather than null makes a first update with a null UiType count as a change
     * too, so the rows are hidden on that update.
     */
    private Integer mCurUiType = -1; // -1 until the first reading
    private TextView mTvDeviceName;
    private BarText[] mBarTextArr;
    private String[] mAttrs;
    private Integer mPM25OutDoor;
    private static final int AttrMaxSize = 5;
    private int CurAttrSize = 0;
    private IAttrsFormater[] mAttrsFormater;
    /**
     * This array is static and shared by all instances, and it is indexed by getLevelColor, so
     * that method must return 0 to 5. Index k holds the drawable of bar k+1.
     */
    private static int[] BarDrawable =  new int[6];
    private String mDeviceName = "-";

    public RightAirFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView and returned again on later calls, so the bars keep
        // their setup when the fragment's view is requested again.
        if (mView == null) {
            View view = inflater.inflate(R.layout.fragment_right_air, container, false);
            mBarTextArr = new BarText[6];
            mBarTextArr[0] = (BarText) view.findViewById(R.id.bar_text1_pm25);
            mBarTextArr[0].initView(R.string.pm25 ,R.string.pm25_unit, R.drawable.bar1_style);

            mBarTextArr[1] = (BarText) view.findViewById(R.id.bar_text2_co2);
            mBarTextArr[1].initView(R.string.co2, R.string.co2_unit, R.drawable.bar2_style);

            mBarTextArr[2] = (BarText) view.findViewById(R.id.bar_text3_tvoc);
            mBarTextArr[2].initView(R.string.tvoc, R.string.tvoc_unit, R.drawable.bar3_style);

            mBarTextArr[3] = (BarText) view.findViewById(R.id.bar_text4_temper);
            mBarTextArr[3].initView(R.string.temperature, R.string.temper_unit, R.drawable.bar4_style);

            mBarTextArr[4] = (BarText) view.findViewById(R.id.bar_text5_humidity);
            mBarTextArr[4].initView(R.string.humidity, R.string.humidity_unit, R.drawable.bar5_style);

            mBarTextArr[5] = (BarText) view.findViewById(R.id.bar_text6_pm25w);
            mBarTextArr[5].initView(R.string.pm25, R.string.pm25_unit, R.drawable.bar6_style);

            BarDrawable[0] = R.drawable.bar1_style;
            BarDrawable[1] = R.drawable.bar2_style;
            BarDrawable[2] = R.drawable.bar3_style;
            BarDrawable[3] = R.drawable.bar4_style;
            BarDrawable[4] = R.drawable.bar5_style;
            BarDrawable[5] = R.drawable.bar6_style;

            mTvDeviceName = (TextView)view.findViewById(R.id.tv_device_name);

            // UpdateUiValue skips all work until this flag is set, because mBarTextArr and the
            // name view do not exist before this point.
            isInitView = true;
            mView = view;
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates posted while the fragment was hidden were dropped, so resuming repaints from the
        // stored data, name and outdoor value.
        UpdateUiValue();
    }

    public void setData(ConcurrentHashMap<String, Object> data) {
        mData = data;
        UpdateUiValueOnThread();
    }

    public void setDeviceName(String name) {
        mDeviceName = name;
        UpdateUiValueOnThread();
    }

    public void setPM25OutDoor(Integer val) {
        mPM25OutDoor = val;
        UpdateUiValueOnThread();
    }

    private void UpdateUiValueOnThread() {
        myRunOnUiThread(new UpdateUiValueThread(this));
    }

    private void myRunOnUiThread(Runnable runnable) {
        // Nothing is posted while the fragment is not visible, or when the activity is gone or
        // destroyed. The new value stays in its field and shows on the next update or on onResume.
        if (isVisible()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    private void UpdateUiValue() {
        if (isInitView && isVisible()) {
            Integer uiType = getIntegerValue("UiType");
            // Any change of UiType, including a change to or from null, rebuilds the rows;
            // otherwise only the values are refreshed.
            if (uiType == null ? mCurUiType != null : !uiType.equals(mCurUiType)) {//设备切换
                mCurUiType = uiType;
                if (uiType != null) {
                    mAttrs = AttrsFactory.getAttrs(uiType);
                    mAttrsFormater = AttrsFactory.getFormatters(mAttrs);

                    // Only the first five attributes get rows; for example, eight attributes give
                    // CurAttrSize 5 and the rest are never read. The loop below hides rows from
                    // CurAttrSize through index 4, and row 5 is never hidden.
                    CurAttrSize = mAttrs.length > AttrMaxSize ? AttrMaxSize : mAttrs.length;
                    for (int i = 0; i < CurAttrSize; i++) {
                        mBarTextArr[i].initView(mAttrsFormater[i].getTvNameResid(), mAttrsFormater[i].getTvUnitResid(), R.drawable.bar1_style);
                        mBarTextArr[i].setVisibility(View.VISIBLE);
                    }
                } else {
                    CurAttrSize = 0;
                }

                for (int i =  CurAttrSize; i < AttrMaxSize; i++) {
                    mBarTextArr[i].setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < CurAttrSize; i++) {
                Integer val = getIntegerValue(mAttrs[i]);
                setValue(i, val);
            }
            // Row 5 always shows the outdoor PM2.5 value and uses the PM25Formater singleton,
            // whatever the device type.
            setValue(5, mPM25OutDoor);

            if (mTvDeviceName != null) {
                mTvDeviceName.setText(mDeviceName);
            }
        }
    }

    private void setValue(int idx, Integer val) {
        // A null value or 65535 clears the row instead of drawing a bar.
        if (val != null && val != 65535) {
            IAttrsFormater attrsFormater;
            if (idx == 5) {
                attrsFormater = PM25Formater.getInstance();
            } else {
                attrsFormater = mAttrsFormater[idx];
            }
            // The formatter turns the raw integer into the display value, and that one value then
            // drives the text scale, the bar fill and the colour level.
            double dVal = attrsFormater.getValue(val);
            int barVal = getBarValue(dVal, attrsFormater.getRoundMin(), attrsFormater.getRoundMax());
            mBarTextArr[idx].setValue(dVal, attrsFormater.getShowScale(), barVal);
            int drawable = BarDrawable[attrsFormater.getLevelColor(dVal)];
            mBarTextArr[idx].setBarDrawable(drawable);
        } else {
            mBarTextArr[idx].setValue(null, 0, 0);
        }
    }

    /**
     * Maps the value linearly onto 0..100 and clamps it at both ends. For example, min 0, max 500
     * and value 125 give 100*125/500 = 25.
     */
    private int getBarValue(double value, double min, double max) {
        int barVal;
        if (value <= min) { // 最小值
            barVal = 0;
        } else if (value < max) { // 正常范围内
            barVal = (int)(100 * (value - min ) / (max - min));
        } else { // 超量程
            barVal = 100;
        }
        return barVal;
    }

    /**
     * Reads an entry by parsing its string form as an int. A null map, a missing key or text that
     * does not parse (such as "23.5") all give null; the last case is also logged.
     */
    private Integer getIntegerValue(String name) {
        if (mData != null && mData.containsKey(name)) {
            try {
                return Integer.parseInt(mData.get(name).toString());
            } catch (Exception err) {
                Log.e(TAG, "getIntegerValue err", err);
            }
        }
        return null;
    }

    class UpdateUiValueThread implements Runnable {
        RightAirFragment fragment;
        public UpdateUiValueThread(RightAirFragment fragment) {
            this.fragment = fragment;
        }
        public void run() {
            // Visibility is checked again when the runnable runs, since it can change between
            // posting and running.
            if (fragment.isVisible()) {
                fragment.UpdateUiValue();
            }
        }

    }
}
