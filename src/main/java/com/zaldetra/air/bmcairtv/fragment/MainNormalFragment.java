/*
 * Shows one air-quality device's live readings in up to five round gauges, a switchable hourly
 * line chart per reading with an outdoor PM2.5 line, and the outdoor city, weather and PM2.5
 * level. Live values arrive as a key-to-object map through setDeviceUiData, and its "UiType" entry
 * picks the attribute keys and formatters. Those keys drive the gauge layout, the chart tab
 * buttons and the order of the per-attribute chart lists. Chart history arrives as JSON through
 * setAggChartData and setOutDoorData and becomes entries whose x is whole hours after mStartTs;
 * these are pushed to the chart on the UI thread together with the averages. mStartTs must be set
 * before any history is parsed, and aggregated history needs mAttrs, so a UiType reading must come
 * first.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.attrsFormater.AttrsFactory;
import com.zaldetra.air.bmcairtv.attrsFormater.IAttrsFormater;
import com.zaldetra.air.bmcairtv.attrsFormater.PM25Formater;
import com.zaldetra.air.bmcairtv.myview.RoundView;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNormalFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    /**
     * Five tab buttons, each given its array index as its view tag. The click listener reads that
     * tag back as the selected chart line, and it matches the index into mAttrs and mLinesData.
     */
    private static final int[] mRbtnTagID = {R.id.btn_tag_pm25, R.id.btn_tag_co2, R.id.btn_tag_tvoc, R.id.btn_tag_temperature, R.id.btn_tag_humidity};
    /**
     * Indexed directly by the PM2.5 level from AirLevelUtils, so that level must stay within 0 to
     * 6.
     */
    private static final int[] PM25_LEVEL_COLOR = {R.color.textColor1, R.color.level1, R.color.level2, R.color.level3, R.color.level4, R.color.level5, R.color.level6};

    private View mView;
    private RoundView[] mRoundView;

    private Context mContext;

    private Integer mCurUiType = -1; // -1 until the first reading
    /**
     * Attribute keys for the current UiType, null until a UiType arrives. Their order fixes which
     * gauge, tab button, formatter and chart list belongs to each reading.
     */
    private String[] mAttrs;

    private IAttrsFormater[] mAttrsFormater;

    private LineChart mChart;
    /**
     * One entry list per attribute, parallel to mAttrs, each sorted by x after parsing.
     */
    private ArrayList<Entry>[] mLinesData;
    /**
     * Outdoor PM2.5 history, created once and then cleared and refilled in place.
     */
    private ArrayList<Entry> mLineOutdoorPm25;

    /**
     * Index of the selected chart tab; only tab 0 also draws the outdoor line.
     */
    private int mCurLineTag = 0;

    private RadioButton[] mRbtnTag;
    private TextView mTvPm25W, mTvAvgCo2Text;
    private TextView mTvAvgPm25, mTvAvgCo2, mTvAvgCo2Unit;
    private TextView mTvPm25wLevelText;
    private TextView mTvCity;
    private TextView mTvWeather;
    /**
     * Epoch milliseconds of hour zero on the chart x axis, used by both getDate and the axis
     * formatter.
     */
    private long mStartTs = 0;

    /**
     * Last outdoor JSON, read back by setOutDoorUiData each time the chart refreshes.
     */
    private JSONObject mOutdoor;

    private String mOutDoorData;

    /**
     * Latest live readings, keyed by attribute name plus "UiType"; values are parsed as integers
     * through their string form.
     */
    private ConcurrentHashMap<String, Object> mData;
    public MainNormalFragment() {
        mLineOutdoorPm25 = new ArrayList<Entry>();
        mRbtnTag = new RadioButton[mRbtnTagID.length];
    }

    /**
     * Prepares for another device: clears the chart lists and outdoor data, and lets the attribute
     * listener fire again on the next reading.
     */
    public void setChangeDeviceUi(){
        isCurDeviceShowChart = false;
        try {
            setAggChartData(null);
            setOutDoorData(null);
            updateChartDataUI();
        }catch (Exception ex){
            Log.e(TAG,"Update chart data error",ex);
        }
    }

    public void setUpdateListener(IOnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * The context is used only for the toast shown when outdoor history fails to parse.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Must be called before history is parsed, since x values are computed relative to it.
     */
    public void setStartTs(long startTs) {
        this.mStartTs = startTs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once and cached, so later calls return the same hierarchy without
        // finding views or configuring the chart again.
        if (mView == null) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_main_normal, container, false);
            mTvPm25W = view.findViewById(R.id.tv_pm25w);
            mRoundView = new RoundView[5];
            mRoundView[0] = view.findViewById(R.id.rv_pm25);
            mRoundView[1] = view.findViewById(R.id.rv_attr2);
            mRoundView[2] = view.findViewById(R.id.rv_attr3);
            mRoundView[3] = view.findViewById(R.id.rv_attr4);
            mRoundView[4] = view.findViewById(R.id.rv_attr5);
            mTvPm25wLevelText = view.findViewById(R.id.tv_pm25w_level_text);

            for (int i = 0; i < mRbtnTagID.length; i++) {
                mRbtnTag[i] = view.findViewById(mRbtnTagID[i]);
                mRbtnTag[i].setTag(i);
                mRbtnTag[i].setOnClickListener(TagOnClickListener);
            }

            mChart = view.findViewById(R.id.chart);
            mTvAvgPm25 = view.findViewById(R.id.tv_avg_pm25);
            mTvAvgCo2 = view.findViewById(R.id.tv_avg_co2);
            mTvAvgCo2Unit = view.findViewById(R.id.tv_avg_co2_unit);
            mTvAvgCo2Text = view.findViewById(R.id.tv_avg_co2_text1);
            mTvCity = view.findViewById(R.id.tv_city);
            mTvWeather = view.findViewById(R.id.tv_weather);

            mChart.getLegend().setEnabled(false);
            Description desc = mChart.getDescription();
            desc.setEnabled(false);
            int defaultColor = Color.parseColor("#a5a6a6");
            XAxis xAxis = mChart.getXAxis();
            xAxis.setAxisLineColor(defaultColor);
            xAxis.setTextColor(defaultColor);
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Turns whole-hour x values back into clock labels.
            xAxis.setValueFormatter(formatter);
            xAxis.setLabelCount(13);
            xAxis.setTextSize(6);
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setAxisLineColor(defaultColor);
            leftAxis.setTextColor(defaultColor);
            leftAxis.setGridColor(defaultColor);
            leftAxis.setLabelCount(5);
            leftAxis.setTextSize(6);

            Legend l = mChart.getLegend();
            // Re-enables the legend that was switched off above, so the device and outdoor line
            // labels are drawn inside the chart at the top.
            l.setEnabled(true);
            l.setDrawInside(true);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setTextSize(6);

            mChart.getAxisRight().setEnabled(false);

            mView = view;
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Only the gauges are refreshed here; chart updates posted while the fragment was hidden
        // were already dropped by myRunOnUiThread.
        UpdateUiValue();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The cast requires the parent layout to supply margin layout params. On API 17 and up the
     * start and end margins are also set, so layouts that resolve start and end use the same left
     * and right values.
     */
    private void setMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(left, top, right, bottom);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            lp.setMarginStart(left);
            lp.setMarginEnd(right);
        }
        view.setLayoutParams(lp);
    }

    //1 row1
    private void setMargin1(View view) {
        setMargin(view, (int) getResources().getDimension(R.dimen.d360), 0, 0, 0);
    }

    //2 row1
    private void setMargin2(View view) {
        setMargin(view, (int) getResources().getDimension(R.dimen.d545), 0, 0, 0);
    }

    //3 row2
    private void setMargin3(View view) {
        setMargin(view, (int) getResources().getDimension(R.dimen.d360), (int) getResources().getDimension(R.dimen.d170), 0, 0);
    }

    //4 row2
    private void setMargin4(View view) {
        setMargin(view, (int) getResources().getDimension(R.dimen.d545), (int) getResources().getDimension(R.dimen.d170), 0, 0);
    }

    //5 row1
    private void setMargin5(View view) {
        setMargin(view, (int) getResources().getDimension(R.dimen.d445), 0, 0, 0);
    }

    /**
     * Used together with setMargin7 to place two gauges side by side at the d90 top offset when
     * only three attributes are shown.
     */
    private void setMargin6(View view) {
        setMargin(view, (int) getResources().getDimension(R.dimen.d360), (int) getResources().getDimension(R.dimen.d90), 0, 0);
    }

    private void setMargin7(View view) {
        setMargin(view, (int) getResources().getDimension(R.dimen.d545), (int) getResources().getDimension(R.dimen.d90), 0, 0);
    }

    /**
     * Labels the first buttons with the formatter names and hides the rest. It expects at most
     * five formatters, one per button.
     */
    private void updateChartTagUi() {
        if (mAttrsFormater != null) {
            for (int i = 0; i < mAttrsFormater.length; i++) {
                mRbtnTag[i].setText(mAttrsFormater[i].getTvNameResid());
                mRbtnTag[i].setVisibility(View.VISIBLE);
            }
            for (int i = mAttrsFormater.length; i < mRbtnTag.length; i++) {
                mRbtnTag[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reset by setChangeDeviceUi; while it is true, further readings do not notify the listener
     * again.
     */
    private boolean isCurDeviceShowChart = false;
    /**
     * Passes the current attribute keys to the listener once per device.
     */
    private void updateCurDeviceChart(){
        if(! isCurDeviceShowChart) {
            isCurDeviceShowChart = true;
            if(onUpdateListener != null) {
                onUpdateListener.onAttrsUpdated(this.mAttrs);
            }
        }
    }

    /**
     * Shows the raw string as given; the next chart refresh overwrites the same view with the pm25
     * value from the outdoor JSON.
     */
    private void UpdateOutDoorUiValue() {
        if (mTvPm25W != null)
            mTvPm25W.setText(mOutDoorData);
    }

    /**
     * Runs only once the views exist and the fragment is visible. When UiType changes, it rebuilds
     * the attribute list, formatters, gauge layout, CO2 average visibility and tab labels. After
     * that, every shown gauge receives its current value, or null for a missing or unparsable key.
     */
    private void UpdateUiValue() {
        if (mRoundView != null && isVisible()) {
            Integer uiType = getIntegerValue("UiType");
            // Null-safe comparison: a missing UiType counts as a change only if a non-null type
            // was stored before. The first missing one just stores null and lays nothing out.
            if (uiType == null ? mCurUiType != null : !uiType.equals(mCurUiType)) {
                mCurUiType = uiType;
                if (uiType != null) {
                    mAttrs = AttrsFactory.getAttrs(uiType);
                    mAttrsFormater = AttrsFactory.getFormatters(mAttrs);
                    // With three attributes, gauges 1 and 2 share one row at the d90 offset and
                    // gauges 3 and 4 are hidden. With four, gauge 1 sits alone at d445 on row one
                    // and gauges 2 and 3 fill row two. Any other count uses the five-gauge layout.
                    switch (mAttrs.length) {
                        case 3:
                            setMargin6(mRoundView[1]);
                            setMargin7(mRoundView[2]);
                            mRoundView[3].setVisibility(View.GONE);
                            mRoundView[4].setVisibility(View.GONE);
                            break;
                        case 4:
                            setMargin5(mRoundView[1]);
                            setMargin3(mRoundView[2]);
                            setMargin4(mRoundView[3]);
                            mRoundView[3].setVisibility(View.VISIBLE);
                            mRoundView[4].setVisibility(View.GONE);
                            break;
                        case 5:
                        default:
                            setMargin1(mRoundView[1]);
                            setMargin2(mRoundView[2]);
                            setMargin3(mRoundView[3]);
                            setMargin4(mRoundView[4]);
                            mRoundView[3].setVisibility(View.VISIBLE);
                            mRoundView[4].setVisibility(View.VISIBLE);
                            break;
                    }

                    // Each gauge gets the formatter at the same index as its attribute key.
                    for (int i = 0; i < mAttrs.length; i++) {
                        if (mRoundView[i] != null)
                            mRoundView[i].initValue(mAttrsFormater[i]);
                    }
                    updateAvgCo2Ui();
                    updateChartTagUi();
                }
            }
            // When attributes are known, the listener is told once and each gauge shows its
            // reading; otherwise every gauge is cleared to null.
            if (mAttrs != null && mAttrs.length > 0) {
                updateCurDeviceChart();
                for (int i = 0; i < mAttrs.length; i++) {
                    if (mRoundView[i] != null) {
                        Integer curValue = getIntegerValue(mAttrs[i]);
                        mRoundView[i].setValue(curValue);
                    }
                }
            } else {
                for (int i = 0; i < mRoundView.length; i++) {
                    if (mRoundView[i] != null) {
                        mRoundView[i].setValue(null);
                    }
                }
            }
        }
    }

    /**
     * The average CO2 views are shown only when "Co2Value" is among the current attributes.
     */
    private void updateAvgCo2Ui() {
        boolean isShowAvgCo2 = false;
        for (String attr : mAttrs) {
            if (attr.equals("Co2Value")) {
                isShowAvgCo2 = true;
                break;
            }
        }

        int visibility = isShowAvgCo2 ? View.VISIBLE : View.GONE;
        mTvAvgCo2Text.setVisibility(visibility);
        mTvAvgCo2.setVisibility(visibility);
        mTvAvgCo2Unit.setVisibility(visibility);
    }

    private void updateAvgPm25Ui() {
    }

    /**
     * Keeps exactly one button checked. The view tag set in onCreateView is the index of the
     * attribute whose chart line is drawn.
     */
    private final View.OnClickListener TagOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < mRbtnTagID.length; i++) {
                mRbtnTag[i].setChecked(false);
            }
            mCurLineTag = (int) view.getTag();
            mRbtnTag[mCurLineTag].setChecked(true);
            updateChartDataUI();
        }
    };

    /**
     * Keeps the given map and refreshes the gauges straight away.
     */
    public void setDeviceUiData(ConcurrentHashMap<String, Object> data) {
        mData = data;
        UpdateUiValue();
    }

    /**
     * Formats point values with one decimal and thousands grouping, so 1234.56 becomes 1,234.6.
     * The data sets built here turn value drawing off.
     */
    public class MyValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }

    private MyValueFormatter myValueFormatter = new MyValueFormatter();

    private void UpdateOutDoorData() {
    }

    public void setOutDoorUiData(String val) {
        mOutDoorData = val;
        UpdateOutDoorUiValue();
    }

    /**
     * Returns null when no map is set or the key is absent. It also returns null when the value's
     * string form is not an integer, such as "12.5", and logs the parse error in that case.
     */
    private Integer getIntegerValue(String key) {
        if (mData != null && mData.containsKey(key)) {
            try {
                return Integer.parseInt(mData.get(key).toString());
            } catch (Exception ex) {
                Log.e(TAG, "getIntegerValue err", ex);
            }
        }
        return null;
    }

    private void setDemoChart(int denseRate, int max) {

        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < denseRate; i++) {
            float val = (float) (Math.random() * max) + 3;
            values.add(new Entry(i * 3600, val));
        }

        setDeviceUiDataOnUiThread(values, null);
    }

    /**
     * Runs on the UI thread: it refreshes the outdoor labels, fills or reuses the chart's two data
     * sets, and redraws.
     */
    class UpdateChartUiDataThread implements Runnable {
        private ArrayList<Entry> deviceValues, outDoorValues;
        private LineChart chart;
        private MainNormalFragment fragment;

        public UpdateChartUiDataThread(MainNormalFragment fragment, LineChart chart, ArrayList<Entry> deviceValues, ArrayList<Entry> outDoorValues) {
            this.chart = chart;
            this.deviceValues = deviceValues;
            this.outDoorValues = outDoorValues;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Skips everything if the fragment was hidden between posting and running.
            if (!fragment.isVisible())
                return;
            LineDataSet set1 = null, set2 = null;
            fragment.setOutDoorUiData();

            // Null lists become empty, so the device set always exists and the outdoor set gets
            // removed.
            if (deviceValues == null) {
                deviceValues = new ArrayList<Entry>();
            }
            if (outDoorValues == null) {
                outDoorValues = new ArrayList<Entry>();
            }

            Log.d(TAG, "deviceValues:" + deviceValues.size() + ", outDoorValues:" + outDoorValues.size());
            List<ILineDataSet> dataSets = null;
            // The lock is static, so every instance of this fragment shares it.
            synchronized (UPDATE_CHART_LOCK) {
                if (chart.getData() != null) {
                    dataSets = chart.getData().getDataSets();
                } else {
                    dataSets = new ArrayList<ILineDataSet>();
                    LineData data = new LineData(dataSets);
                    chart.setData(data);
                }
                // Data set 0 is always the device line; it is created once and afterwards only has
                // its values swapped.
                if (dataSets.size() > 0) {
                    set1 = (LineDataSet) dataSets.get(0);
                }
                if (set1 == null) {
                    set1 = fragment.initNewLineDataSet(deviceValues, "室内");
                    dataSets.add(set1);
                } else {
                    set1.setValues(deviceValues);
                }

                if (dataSets.size() > 1) {
                    set2 = (LineDataSet) dataSets.get(1);
                }
                // The outdoor line stays at index 1 only while there are outdoor points. Tabs
                // other than PM2.5 pass null, which becomes an empty list and removes the line.
                if (outDoorValues.size() > 0) {
                    if (set2 == null) {
                        set2 = fragment.initNewLineDataSet(outDoorValues, "室外");

                        int color = Color.parseColor("#ffc554");
                        set2.setCircleColor(color);
                        set2.setColor(color);
                        set2.setFillColor(color);
                        dataSets.add(set2);
                    } else {
                        set2.setValues(outDoorValues);
                    }
                } else {
                    if (set2 != null) {
                        dataSets.remove(1);
                    }
                }

                // Recomputes the data bounds before the chart recalculates its axes and redraws.
                chart.getData().notifyDataChanged();

                // set data
                chart.notifyDataSetChanged();
                chart.invalidate();
                // Averages are recomputed from mLinesData, not from the lists just drawn.
                fragment.UpdateAvgData();
            }
        }
    }

    /**
     * Picks the selected attribute's list and, for tab 0 only, the outdoor list. An index outside
     * mLinesData, or no lists at all, gives an empty device line.
     */
    private void updateChartDataUI() {
        ArrayList<Entry> outData = null;
        if (mCurLineTag == 0) {
            outData = mLineOutdoorPm25;
        }
        ArrayList<Entry> lineData = null;
        if (mLinesData != null) {
            if (mLinesData.length > mCurLineTag && mCurLineTag >= 0) {
                lineData = mLinesData[mCurLineTag];
            }
        }
        setDeviceUiDataOnUiThread(lineData, outData);
    }

    /**
     * Outdoor data is stored before the aggregated lists are rebuilt, then a single redraw is
     * posted.
     */
    public void updateChartDataUI(final JSONArray aggdata, JSONObject outdoor) throws JSONException {
        setOutDoorData(outdoor);
        setAggChartData(aggdata);
        updateChartDataUI();
    }

    private void setDeviceUiDataOnUiThread(ArrayList<Entry> deviceValues, ArrayList<Entry> outDoorValues) {
        myRunOnUiThread(new UpdateChartUiDataThread(this, mChart, deviceValues, outDoorValues));
    }

    /**
     * Drops the action rather than queueing it when the fragment is hidden or the activity is gone
     * or destroyed.
     */
    private void myRunOnUiThread(Runnable action) {
        if (isVisible()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(action);
            }
        }
    }

    private static Object UPDATE_CHART_LOCK = new Object();

    /**
     * Builds a dashed line (10 on, 5 off) with a filled area and cubic Bezier smoothing at 0.1
     * intensity, and draws no point values. The later setFormSize(6f) replaces the 15 set before
     * it.
     */
    private LineDataSet initNewLineDataSet(ArrayList<Entry> values, String name) {
        LineDataSet set1 = new LineDataSet(values, name);

        set1.setDrawIcons(false);
        set1.enableDashedLine(10f, 5f, 0f);
        set1.enableDashedHighlightLine(10f, 5f, 0f);

        set1.setLineWidth(1.0f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1.0f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);
        set1.setValueFormatter(myValueFormatter);
        set1.setDrawValues(false);
        set1.setFormSize(6f);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.1f);
        return set1;
    }

    public interface IOnUpdateListener {
        public void onAttrsUpdated(String[] attrs);
    }

    IOnUpdateListener onUpdateListener = null;

    SimpleDateFormat formatHour = new SimpleDateFormat("HH:00");
    IAxisValueFormatter formatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast drops the fraction before scaling, so 2.9 maps to mStartTs plus 2 hours.
            // The pattern prints that hour followed by a literal 00.
            long newts = (long) value * 1000 * 60 * 60 + mStartTs;
            return formatHour.format(new Date(newts));
        }
    };

    /**
     * Fills city, weather and outdoor PM2.5 from mOutdoor, showing "-" for absent keys. With no
     * outdoor object the level is computed from 0. The level indexes both the level texts and
     * PM25_LEVEL_COLOR.
     */
    private void setOutDoorUiData() {
        if (!isVisible())
            return;
        JSONObject outdoor = mOutdoor;
        mTvCity.setText(getOutDoorValueAsString(outdoor, "city"));
        mTvWeather.setText(getOutDoorValueAsString(outdoor, "txt"));
        mTvPm25W.setText(getOutDoorValueAsString(outdoor, "pm25"));
        int level = AirLevelUtils.getPM25Level(outdoor == null ? 0 : outdoor.optInt("pm25"));
        mTvPm25wLevelText.setText(PM25Formater.getInstance().getLevelText()[level]);
        mTvPm25wLevelText.setTextColor(getResources().getColor(PM25_LEVEL_COLOR[level]));
    }

    private Object getOutDoorValue(JSONObject outdoor, String key) {
        Object ret = null;
        if (outdoor != null) {
            ret = outdoor.opt(key);
        }
        return ret;
    }

    /**
     * Strings are used as they are and other values go through String.valueOf; an absent key or a
     * null object gives "-".
     */
    private String getOutDoorValueAsString(JSONObject outdoor, String key) {
        Object obj = getOutDoorValue(outdoor, key);
        String val = "-";
        if (obj instanceof String) {
            val = (String) obj;
        } else {
            if (obj != null)
                val = String.valueOf(obj);
        }
        return val;
    }

    /**
     * Sorts ascending by x. The difference is cast to int, so x values less than one apart compare
     * as equal; this has no effect on the whole-hour x values produced here.
     */
    private static final Comparator<Entry> COMPARE_ENTRY = new Comparator<Entry>() {
        @Override
        public int compare(Entry o1, Entry o2) {
            return (int) (o1.getX() - o2.getX());
        }
    };

    /**
     * Expects at least ten characters laid out as yyyyMMddHH and returns whole hours since
     * mStartTs. The long division truncates toward zero: a time 3 h 40 min after mStartTs gives 3,
     * and one 40 min before it gives 0.
     */
    private float getDate(String date) {
        Calendar c = Calendar.getInstance();
        int year, month, day, hour;
        year = Integer.parseInt(date.substring(0, 4));//yyyyMMddHH
        month = Integer.parseInt(date.substring(4, 6));  //java.util.Calendar.MONTH 从0开始，所以这里要减1
        day = Integer.parseInt(date.substring(6, 8));
        hour = Integer.parseInt(date.substring(8, 10));
        // clear() zeroes the seconds and milliseconds that getInstance() would otherwise carry
        // over from the current time.
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return (c.getTimeInMillis() - mStartTs) / (1000 * 60 * 60);
    }

    /**
     * Requires mAttrs, so a UiType reading must already have arrived. Old lists are cleared first
     * and stay empty for null input. Each item gives one x from its datetime and one point per
     * attribute. A missing attribute reads as 0; a value that fails formatting is logged and
     * skipped while the others are kept. A missing "attrs" object throws out of the method.
     */
    public void setAggChartData(JSONArray aggdata) throws JSONException {
        if (mLinesData != null) {
            for (ArrayList<Entry> linesData : mLinesData) {
                linesData.clear();
            }
        }
        if (aggdata != null) {
            mLinesData = new ArrayList[mAttrs.length];
            for (int i = 0; i < mAttrs.length; i++) {
                mLinesData[i] = new ArrayList<Entry>();
            }
            JSONObject objItem;
            for (int j = 0; j < aggdata.length(); j++) {
                objItem = aggdata.getJSONObject(j);
                JSONObject attrs = objItem.getJSONObject("attrs");

                float x = getDate(objItem.optString("datetime"));
                for (int i = 0; i < mAttrs.length; i++) {
                    try {
                        int yValue = attrs.optInt(mAttrs[i]);
                        // 65535 marks an invalid reading
                        if (yValue != 65535) {
                            // The formatter turns the raw integer into the value that is plotted.
                            float y = mAttrsFormater[i].getValue(yValue).floatValue();
                            mLinesData[i].add(new Entry(x, y));
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, "Format Aggdata Value error:[" + attrs.optString(mAttrs[i]) + "]");
                    }
                }
            }
            // Sorting lets getAvgValue walk back from the newest hour.
            for (int i = 0; i < mAttrs.length; i++) {
                Collections.sort(mLinesData[i], COMPARE_ENTRY);
            }
        }
    }

    public void setAggChartDataAndUpdateUi(JSONArray aggdata) throws JSONException {
        setAggChartData(aggdata);
        updateChartDataUI();
    }

    /**
     * Each item is parsed on its own; a failure shows a short toast with the error and parsing
     * moves on to the next item. Empty or "null" Pm25Value strings are skipped.
     */
    private void setOutDoorChartData(JSONArray outDoorData) throws JSONException {
        mLineOutdoorPm25.clear();
        if (outDoorData != null) {

            for (int i = 0; i < outDoorData.length(); i++) {
                try {
                    JSONObject dparse = outDoorData.getJSONObject(i);
                    JSONObject attrs = dparse.getJSONObject("attrs");
                    float x = getDate(dparse.optString("datetime"));

                    String strPm25Value = attrs.optString("Pm25Value");
                    if (strPm25Value != null && !strPm25Value.equals("null") && !strPm25Value.equals("")) {
                        mLineOutdoorPm25.add(new Entry(x, Float.parseFloat(strPm25Value)));
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, "室外数据错误：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            Collections.sort(mLineOutdoorPm25, COMPARE_ENTRY);
        }
    }

    /**
     * PM2.5 is averaged over points from hour 23 onward and CO2 from hour 17 onward. An average of
     * 0, or 65535 for CO2, shows "-"; other averages are truncated, so 25.7 shows as 25.
     */
    private void UpdateAvgData() {
        if (mLinesData != null) {
            int pm25Index = -1, co2Index = -1;
            int lastHours = 23;
            for (int i = 0; i < mAttrs.length; i++) {
                if (mAttrs[i].equals("Pm25Value")) {
                    pm25Index = i;
                } else if (mAttrs[i].equals("Co2Value")) {
                    co2Index = i;
                }
            }

            if (pm25Index >= 0) {
                double newPm25Avg = getAvgValue(mLinesData[pm25Index], lastHours);
                if (newPm25Avg == 0) {
                    mTvAvgPm25.setText("-");
                } else {
                    mTvAvgPm25.setText(String.valueOf((int) newPm25Avg));
                }
            } else {
                mTvAvgPm25.setText("-");
            }
            if (co2Index >= 0) {
                lastHours = 17;
                double newCo2Avg = getAvgValue(mLinesData[co2Index], lastHours);
                if (newCo2Avg == 0 || newCo2Avg == 65535) {
                    mTvAvgCo2.setText("-");
                } else {
                    mTvAvgCo2.setText(String.valueOf((int) newCo2Avg));
                }
            } else {
                mTvAvgCo2.setText("-");
            }
        }
    }

    /**
     * Walks back from the end of a list sorted by x and stops at the first point before lastHours.
     * For example, x 22, 23, 24 with y 10, 20, 30 and lastHours 23 averages 20 and 30 to give 25.
     * No matching points gives 0.
     */
    private double getAvgValue(ArrayList<Entry> entries, int lastHours) {
        int count = 0;
        double sum = 0;

        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.getX() < lastHours) {
                break;
            } else {
                count++;
                sum += entry.getY();
            }
        }
        if (count == 0)
            return 0;
        return sum / count;
    }

    public void setOutDoorDataAndUpdateUi(JSONObject outdoor) {
        setOutDoorData(outdoor);
        updateChartDataUI();
    }

    /**
     * Stores the object for the outdoor labels and rebuilds the outdoor line from history.data. A
     * null object or a missing history clears the line.
     */
    public void setOutDoorData(JSONObject outdoor) {
        mOutdoor = outdoor;
        try {
            JSONArray outDoorDataPm25 = null;
            if (outdoor != null) {
                JSONObject historyData = mOutdoor.optJSONObject("history");
                if (historyData != null) {
                    outDoorDataPm25 = historyData.optJSONArray("data");
                }
            }
            setOutDoorChartData(outDoorDataPm25);
        } catch (JSONException e) {
            Log.e(TAG, "set out door chart data error", e);
        }
    }
}
