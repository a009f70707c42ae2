/*
 * Converts raw temperature readings into degrees and maps them to one of four levels for a round
 * gauge. getValue subtracts an offset of 500 and divides by 10. getLevel passes the result to
 * AirLevelUtils.getTemperatureLevel. The small background images, the labels and the color indices
 * are all read with that level. One shared instance is created lazily by getInstance.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class TemperFormater implements IAttrsFormater {
    /**
     * These are indexed by level 0 to 3. Levels 0 and 2 both use round_s_bg1.
     */
    private static final int BG_ROUND[] = {
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg2,
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg3
    };

    private static final int LEVEL_TEXT[] = {
            R.string.level_default,
            R.string.level1_temper,
            R.string.level2_temper,
            R.string.level3_temper
    };

    /**
     * Levels 0 and 2 share color 0, level 1 gives 1 and level 3 gives 2.
     */
    private static final int TEMPER_LEVEL_COLOR[] = {
            0,
            1,
            0,
            2
    };

    private static IAttrsFormater Instance = null;

    /**
     * The gauge spans −20 to 100.
     */
    double mRoundMin = -20;
    double mRoundMax = 100;
    int mTvNameResid = R.string.temperature;
    int mTvUnitResid = R.string.temper_unit;
    int mShowScale = 1;

    @Override
    public Double getValue(Integer value) {
        Double newValue = null;
        if (value != null && value != 0xffff) {
            // The offset and scale turn the raw value into degrees. For example, 735 − 500 = 235,
            // and 235 / 10 = 23.5; a raw 300 gives −20.0.
            newValue = (value.doubleValue() - 500) / 10.0;
        }
        return newValue;
    }

    @Override
    public int getLevel(Double value) {
        int level = 0;
        // The Double is unboxed and compared numerically with 65535. A converted value equal to
        // 65535.0 therefore also stays at level 0.
        if (value != null && value != 0xffff) {
            level = AirLevelUtils.getTemperatureLevel(value);
        }
        return level;
    }

    @Override
    public int getLevelColor(Double value) {
        int level = getLevel(value);
        // The level must be 0 to 3, because the table has four entries.
        return TEMPER_LEVEL_COLOR[level];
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
        return BG_ROUND;
    }

    @Override
    public int[] getLevelText() {
        return LEVEL_TEXT;
    }

    public static IAttrsFormater getInstance() {
        if (Instance == null)
            Instance = new TemperFormater();
        return Instance;
    }
}
