/*
 * Formats PM2.5 readings for a round gauge in the same way as the other formatters. getValue turns
 * a raw integer into a Double, or into null for a missing or 0xffff reading. getLevel converts the
 * value to an int and passes it to AirLevelUtils.getPM25Level. The tables below are indexed by
 * that level to get a background, a label and a color index. getInstance hands out one lazily
 * created shared instance.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class PM25Formater implements IAttrsFormater {
    /**
     * Levels 0 and 1 share the first image. Levels up to 6 are covered.
     */
    private static final int BG_ROUND[] = {
            R.mipmap.pm25_bg_round1,
            R.mipmap.pm25_bg_round1,
            R.mipmap.pm25_bg_round2,
            R.mipmap.pm25_bg_round3,
            R.mipmap.pm25_bg_round4,
            R.mipmap.pm25_bg_round5,
            R.mipmap.pm25_bg_round6
    };

    /**
     * Unlike the ozone formatter, each of levels 1 to 6 has its own label.
     */
    private static final int LEVEL_TEXT[] = {
            R.string.level_default,
            R.string.level1_good,
            R.string.level2_liang,
            R.string.level3_qing_du,
            R.string.level4_zhong1_du,
            R.string.level5_zhong4_du,
            R.string.level6_yan_zhong
    };

    /**
     * Levels 0 and 1 give color 0, and level n gives n−1 after that. So level 3 gives 2.
     */
    private static final int LEVEL_COLOR[] = {
            0,
            0,
            1,
            2,
            3,
            4,
            5
    };


    private static IAttrsFormater Instance = null;

    double mRoundMin = 0;
    /**
     * The gauge runs from 0 to 300, a larger range than the ozone gauge's 250.
     */
    double mRoundMax = 300;
    int mTvNameResid = R.string.pm25;
    int mTvUnitResid = R.string.pm25_unit;
    int mShowScale = 0;

    @Override
    public Double getValue(Integer value) {
        Double newValue = null;
        // A raw 0xffff counts as no reading and yields null. Anything else is kept as is, so 35
        // becomes 35.0.
        if (value != null && value != 0xffff) {
            newValue = value.doubleValue();
        }
        return newValue;
    }

    @Override
    public int getLevel(Double value) {
        int level = 0;
        if (value != null) {
            // The fractional part is dropped before the lookup.
            level = AirLevelUtils.getPM25Level(value.intValue());
        }
        return level;
    }

    @Override
    public double getRoundMin() {
        return mRoundMin;
    }

    @Override
    public double getRoundMax() {
        return mRoundMax;
    }

    @Override
    public int getTvNameResid() {
        return mTvNameResid;
    }

    @Override
    public int getTvUnitResid() {
        return mTvUnitResid;
    }

    @Override
    public int getShowScale() {
        return mShowScale;
    }

    @Override
    public int[] getRoundBg(String className) {
        // The className is ignored, so every view gets the same large image set.
        return BG_ROUND;
    }

    @Override
    public int[] getLevelText() {
        return LEVEL_TEXT;
    }

    @Override
    public int getLevelColor(Double value) {
        int level = getLevel(value);
        return LEVEL_COLOR[level];
    }

    public static IAttrsFormater getInstance() {
        if (Instance == null)
            Instance = new PM25Formater();
        return Instance;
    }
}
