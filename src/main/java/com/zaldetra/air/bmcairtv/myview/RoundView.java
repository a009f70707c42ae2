/*
 * Base gauge that shows a value, a level caption and a level-coloured arc, with a dot placed on
 * the arc by value. Subclasses inflate a layout, call initView, then set the arc centre x1/y1,
 * radius r and dot radius dot_r. initValue takes an IAttrsFormater for range, labels, decimals and
 * the per-level arrays. setValue(Integer) converts a raw reading through that formatter, and
 * setValue(Double,int) does the drawing.
 */
package com.zaldetra.air.bmcairtv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.attrsFormater.IAttrsFormater;

/**
 * RoundView使用的圆弧布局
 */

public class RoundView extends FrameLayout {

    protected ImageView mIvRoundDot;
    protected TextView mTvValue;
    protected TextView mTvLevel;
    protected ImageView mIvRoundBgLevel;
    protected TextView mTvUnit;
    protected TextView mTvName;

    /**
     * Arc centre, arc radius and dot radius in pixels, measured from this layout's top-left. They
     * stay 0 until a subclass sets them.
     */
    protected double x1;
    protected double y1;
    protected double r;
    protected double dot_r;

    private IAttrsFormater mIAttrsFormater;
    /**
     * 圆弧背景图片
     */
    private int[] mRoundBgArr = {
        R.mipmap.pm25_bg_round1,
        R.mipmap.pm25_bg_round1,
        R.mipmap.pm25_bg_round2,
        R.mipmap.pm25_bg_round3,
        R.mipmap.pm25_bg_round4,
        R.mipmap.pm25_bg_round5,
        R.mipmap.pm25_bg_round6
    };
    /**
     * 等级文字
     */
    private int[] mLevelTextArr = {
        R.string.level_default,
        R.string.level1_good,
        R.string.level2_liang,
        R.string.level3_qing_du,
        R.string.level4_zhong1_du,
        R.string.level5_zhong4_du,
        R.string.level6_yan_zhong
    };

    private double mValue = 0;//当前的值
    /**
     * Index into both mRoundBgArr and mLevelTextArr. It must be below their lengths, and level 0
     * means no data.
     */
    private int mLevel = 0;//当前空气级别


    /**
     * Value range mapped onto the arc, 0..100 unless initValue replaces it.
     */
    private double mRoundMin = 0;
    private double mRoundMax = 100;

    private int mShowScale = 2;


    public RoundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a formatter, the gauge falls back to the no-data state.
     */
    public void setValue(Integer data) {
        if (null != mIAttrsFormater) {
            Double newValue = mIAttrsFormater.getValue(data);
            int level = mIAttrsFormater.getLevel(newValue);
            setValue(newValue,level);
        }else{
            setValue(null,0);
        }
    }

    /**
     * Needs initView to have bound mTvName and mTvUnit. The background set is chosen by the
     * runtime class's simple name, so each subclass can get its own arc images.
     */
    public void initValue(IAttrsFormater attrs) {
        mRoundMin = attrs.getRoundMin();
        mRoundMax = attrs.getRoundMax();
        mTvName.setText(attrs.getTvNameResid());
        mTvUnit.setText(attrs.getTvUnitResid());
        mShowScale = attrs.getShowScale();
        mRoundBgArr = attrs.getRoundBg(this.getClass().getSimpleName());
        mLevelTextArr = attrs.getLevelText();
        mIAttrsFormater = attrs;
    }

    /**
     * Null data shows "-" and resets value and level to 0, so the dot goes to the start of the arc
     * whenever mRoundMin >= 0. A level outside the array bounds throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setValue(Double data, int level) {
        if (data == null) {
            setValueText("-");
            mValue = 0;
            mLevel = 0;
        } else {
            mValue = data;
            mLevel = level;
            setValueText(String.format("%." + mShowScale + "f", mValue));
        }
        setLevelBg(mRoundBgArr[mLevel]);//圆弧背景
        setLevelText(mLevelTextArr[mLevel]);//等级文字
        setRoundValue(mValue, mRoundMin, mRoundMax);//设置圆点位置
    }

    protected void initView(){
        mIvRoundDot = (ImageView) findViewById(R.id.iv_round_dot);
        mTvValue = (TextView) findViewById(R.id.tv_value);
        mTvLevel = (TextView) findViewById(R.id.tv_level_text);
        mIvRoundBgLevel = (ImageView) findViewById(R.id.iv_round_bg_level);
        mTvUnit = (TextView) findViewById(R.id.tv_unit);
        mTvName = (TextView) findViewById(R.id.tv_name);
    }


    /**
     * Maps the value linearly onto a 220-degree sweep from -20 to 200 and clamps it at both ends.
     * With min 0, max 100 and val 50 the result is 50*220/100-20 = 90. Returns the angle used.
     */
    public double setRoundValue(double val, double min, double max) {

        double degree;
        if (val <= min) {
            degree = -20;
        } else if (val < max) {
            degree = (val - min) * 220 / (max - min) - 20;

        } else {
            degree = 200;
        }
        setDotPosition(degree);
        return degree;
    }

    public void setValueText(String str) {
        mTvValue.setText(str);
    }

    public void setLevelText(int resId) {
        mTvLevel.setText(resId);
    }

    public void setLevelBg(int resId) {
        mIvRoundBgLevel.setImageResource(resId);
    }

    /**
     * Angle 0 puts the dot r left of centre, and 90 puts it r above centre, because screen y grows
     * downward. The sweep from -20 to 200 therefore runs from just below the left side, over the
     * top, to just below the right. Subtracting dot_r moves the dot's top-left corner so its
     * centre lands on the arc. The margins need MarginLayoutParams, which a FrameLayout child has.
     */
    private void setDotPosition(double degree) {
        double radians = Math.PI * degree / 180;
        double a = r * Math.sin(radians);
        double b = r * Math.cos(radians);

        double x = x1 - b;
        double y = y1 - a;

        x = x - dot_r;
        y = y - dot_r;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mIvRoundDot.getLayoutParams();
        mlp.setMargins((int) x, (int) y, 0, 0);
        mIvRoundDot.setLayoutParams(mlp);
    }

}
