/*
 * Turns a raw CO2 reading into the number, level, picture, text and colour a gauge shows. getValue
 * drops the no-reading code and returns ppm as a Double. getLevel grades that Double through
 * AirLevelUtils, and the level is then the index into the three static tables for image, text and
 * colour. One shared instance, made on the first request, also gives the gauge's fixed range, name
 * and unit resources.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class Co2Formater implements IAttrsFormater {
    /**
     * Levels 0 to 4, and no reading (0) shares the first image with level 1.
     */
    private static final int BG_ROUND[] = {
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg2,
            R.mipmap.round_s_bg3,
            R.mipmap.round_s_bg6
    };

    /**
     * Text for each level, using the same index as BG_ROUND; index 0 is the text for no reading.
     */
    private static final int LEVEL_TEXT[] = {
            R.string.level_default,
            R.string.level1_good,
            R.string.level2_liang,
            R.string.level3_cha,
            R.string.level6_yan_zhong
    };

    /**
     * The colour of each level's image: level 4 uses the sixth colour, like its image.
     */
    private static final int LEVEL_COLOR[] = {
            0,
            0,
            1,
            2,
            5
    };

    /**
     * Made by the first getInstance call and returned by every later one.
     */
    private static IAttrsFormater Instance = null;

    /**
     * The gauge runs from 0 to 3000 ppm.
     */
    double mRoundMin = 0;
    double mRoundMax = 3000;
    int mTvNameResid = R.string.co2;
    int mTvUnitResid = R.string.co2_unit;
    /**
     * No decimal places, so a reading is shown as a whole number.
     */
    int mShowScale = 0;

    @Override
    public Double getValue(Integer value) {
        // A null input and the code 0xffff both give null, so callers get no number rather than
        // 65535; 800 gives 800.0.
        Double newValue = null;
        // The raw value is in ppm. 0xffff is no reading.
        if (value != null && value != 0xffff) {
            newValue = value.doubleValue();
        }
        return newValue;
    }

    @Override
    public int getLevel(Double value) {
        // A null value, which means no reading, stays at level 0, the first entry of each table.
        int level = 0;
        if (value != null) {
            // intValue drops the fraction before grading, so 999.9 is graded as 999.
            level = AirLevelUtils.getCo2Level(value.intValue());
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
        // The class name is not used; every caller gets the same table.
        return BG_ROUND;
    }

    @Override
    public int[] getLevelText() {
        return LEVEL_TEXT;
    }

    @Override
    public int getLevelColor(Double value) {
        // getLevel must return 0 to 4, the range of LEVEL_COLOR's indexes; any other level throws
        // ArrayIndexOutOfBoundsException.
        int level = getLevel(value);
        return LEVEL_COLOR[level];
    }

    /**
     * Creates the shared instance lazily: the first call makes it, and later calls return the same
     * object.
     */
    public static IAttrsFormater getInstance() {
        if (Instance == null)
            Instance = new Co2Formater();
        return Instance;
    }
}
