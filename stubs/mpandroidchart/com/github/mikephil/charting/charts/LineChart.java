/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
 * only the members this app calls. It keeps the data sets and draws them as plain lines with the
 * x labels of the axis formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A View that draws the x-axis line, evenly spaced x labels, an optional text legend and straight
 * segments for each data set; unlike MPAndroidChart, it draws no y axes, grid, description or
 * point circles.
 */
public class LineChart extends View {
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Scales all data sets into one frame: x from the smallest to the largest x, y from 0 to the
     * largest y. The x axis gets labelCount labels from its value formatter, at 12 or more dp so
     * they can be read on a TV.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float textSize = Math.max(mXAxis.getTextSize(), 12f) * density;
        float left = 10 * density, top = textSize * 2, right = getWidth() - 10 * density, bottom = getHeight() - textSize * 2;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        List<ILineDataSet> dataSets = mData == null ? null : mData.getDataSets();
        if (dataSets != null) {
            for (ILineDataSet set : dataSets) {
                for (Entry e : set.getValues()) {
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    maxY = Math.max(maxY, e.getY());
                }
            }
        }
        mPaint.setStrokeWidth(density);
        mPaint.setColor(mXAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        // With no entries only the axis line is left, where MPAndroidChart shows its no-data text
        // instead.
        if (minX > maxX) {
            return;
        }
        float spanX = maxX > minX ? maxX - minX : 1;
        float scaleX = (right - left) / spanX;
        // The y range here is 0 to 1.1 times the largest y, so negative values fall below the
        // frame.
        float scaleY = (bottom - top) / (maxY > 0 ? maxY * 1.1f : 1);

        mPaint.setTextSize(textSize);
        mPaint.setColor(mXAxis.getTextColor());
        int labels = Math.max(mXAxis.getLabelCount(), 2);
        for (int i = 0; i < labels; i++) {
            float x = minX + spanX * i / (labels - 1);
            String label = mXAxis.getValueFormatter() == null ? String.valueOf(x) : mXAxis.getValueFormatter().getFormattedValue(x, mXAxis);
            float labelX = left + (x - minX) * scaleX - mPaint.measureText(label) / 2;
            canvas.drawText(label, Math.max(0, Math.min(labelX, getWidth() - mPaint.measureText(label))), bottom + textSize * 1.5f, mPaint);
        }

        float legendX = left;
        for (ILineDataSet set : dataSets) {
            mPaint.setColor(set.getColor());
            if (mLegend.isEnabled()) {
                canvas.drawText(set.getLabel(), legendX, textSize * 1.2f, mPaint);
                legendX += mPaint.measureText(set.getLabel()) + textSize * 2;
            }
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            List<Entry> values = set.getValues();
            for (int i = 1; i < values.size(); i++) {
                Entry a = values.get(i - 1), b = values.get(i);
                canvas.drawLine(left + (a.getX() - minX) * scaleX, bottom - a.getY() * scaleY,
                        left + (b.getX() - minX) * scaleX, bottom - b.getY() * scaleY, mPaint);
            }
        }
    }
}
