/*
 * Formats humidity readings for a gauge. getValue scales the raw tenths to percent, and getLevel
 * grades that percentage with AirLevelUtils. The level then indexes the image, text and colour
 * tables. The gauge spans 0 to 100 with one decimal place, and one lazily made instance is shared.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class HumidityFormater implements IAttrsFormater {
    /**
     * Index 0 (no reading) and index 2 share the first image, and LEVEL_COLOR follows the same
     * pattern.
     */
    private static final int BG_ROUND[] = {
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg2,
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg3
    };

    /**
     * Texts for levels 1 to 3; index 0 is the text for no reading.
     */
    private static final int LEVEL_TEXT[] = {
            R.string.level_default,
            R.string.level1_humi,
            R.string.level2_humi,
            R.string.level3_humi
    };

    private static final int LEVEL_COLOR[] = {
            0,
            1,
            0,
            2
    };

    private static IAttrsFormater Instance = null;

    /**
     * A scale from 0 to 100, matching a percentage.
     */
    double mRoundMin = 0;
    double mRoundMax = 100;
    int mTvNameResid = R.string.humidity;
    int mTvUnitResid = R.string.humidity_unit;
    /**
     * One decimal place, so a value such as 65.5 keeps its tenth.
     */
    int mShowScale = 1;

    @Override
    public Double getValue(Integer value) {
        // A null input or the no-reading code 0xffff gives null.
        Double newValue = null;
        if (value != null && value != 0xffff) {
            // The raw value is in tenths, so 655 gives 65.5.
            newValue = value.doubleValue() / 10.0;
        }
        return newValue;
    }

    @Override
    public int getLevel(Double value) {
        int level = 0;
        if (value != null) {
            // The Double is passed whole, unlike the CO2 formatter, which cuts it to an int first.
            level = AirLevelUtils.getHumidityLevel(value);
        }
        return level;
    }

    @Override
    public int getLevelColor(Double value) {
        // The level must stay in 0 to 3; any other level throws ArrayIndexOutOfBoundsException.
        int level = getLevel(value);
        return LEVEL_COLOR[level];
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
        // The class name is not used; every caller gets the same table.
        return BG_ROUND;
    }

    @Override
    public int[] getLevelText() {
        return LEVEL_TEXT;
    }

    /**
     * The first call makes the shared instance, and later calls return it.
     */
    public static IAttrsFormater getInstance() {
        if (Instance == null)
            Instance = new HumidityFormater();
        return Instance;
    }
}
