/*
 * Large gauge. It inflates round_view, binds the child views and derives its arc geometry from
 * dimension resources: centre at half of d315, arc radius half of d288, dot radius half of d32.
 */
package com.zaldetra.air.bmcairtv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zaldetra.air.bmcairtv.R;

/**
 * RoundView使用的圆弧布局
 */

public class RoundViewBig extends RoundView {

    public RoundViewBig(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.round_view, this);
        // findViewById only finds the children after the inflate above, so initView must follow
        // it.
        initView();
        x1 = y1 = getResources().getDimension(R.dimen.d315) / 2;// 圆心坐标
        r = getResources().getDimension(R.dimen.d288) / 2;// 圆弧的半径
        dot_r = getResources().getDimension(R.dimen.d32) / 2;//小圆点的半径
    }
}
