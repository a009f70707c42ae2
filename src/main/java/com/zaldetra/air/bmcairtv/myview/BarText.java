/*
 * A composite row that shows a labelled number with a unit beside a progress bar. initView sets
 * the fixed name, unit and bar drawable once, and setValue then updates the number and bar for
 * each new reading. setBarDrawable lets callers swap the bar look, for example by level, without
 * reloading it on every update.
 */
package com.zaldetra.air.bmcairtv.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldetra.air.bmcairtv.R;

public class BarText extends LinearLayout {

    private ProgressBar   mBar;
    private TextView mTvName;
    private TextView mTvValue;
    private TextView mTvUnit;

    public BarText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.w_bar_text, this);
        mTvName = (TextView) findViewById(R.id.tv_r_name);
        mTvValue = (TextView) findViewById(R.id.tv_r_value);
        mTvUnit = (TextView) findViewById(R.id.tv_r_unit);
        mBar = (ProgressBar) findViewById(R.id.bar_r);
    }

    public void initView(int resNameId,int resUnitId,int resBarId){
        mTvName.setText(resNameId);
        mTvUnit.setText(resUnitId);

        Drawable drawable = getContext().getResources().getDrawable(resBarId);
        mBar.setProgressDrawable(drawable);
    }

    /**
     * A null reading shows "-" and empties the bar. Otherwise the number is printed with scale
     * decimals in the default locale, so d=23.456 with scale=1 gives "23.5". The bar takes
     * barValue as given, not d.
     */
    public void setValue(Double d,int scale,int barValue){
        if (d == null){
            mTvValue.setText("-");
            mBar.setProgress(0);
        }else{
            mTvValue.setText(String.format("%." + scale + "f", d));
            mBar.setProgress(barValue);
        }
    }

    /**
     * Remembers the last id passed to setBarDrawable, so repeated calls with the same id skip the
     * resource load. initView does not update it.
     */
    private int curResid = 0;
    public void setBarDrawable(int resId){
        if (curResid != resId) {
            curResid = resId;
            Drawable drawable = getContext().getResources().getDrawable(resId);
            mBar.setProgressDrawable(drawable);
        }
    }
}
