/*
 * Small gauge base. It inflates round_view_small, binds the child views and derives its geometry
 * from dimension resources: centre at half of d160, arc radius half of d145, dot radius half of
 * d15.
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

public class RoundViewSmall extends RoundView {

    public RoundViewSmall(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.round_view_small, this);
        // The views must exist before initView looks them up, hence inflating first.
        initView();
        x1 = y1 = getResources().getDimension(R.dimen.d160) / 2;// 圆心坐标
        r = getResources().getDimension(R.dimen.d145) / 2;// 圆弧的半径
        dot_r = getResources().getDimension(R.dimen.d15) / 2;//小圆点的半径
    }
}
