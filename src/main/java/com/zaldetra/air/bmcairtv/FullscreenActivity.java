package com.zaldetra.air.bmcairtv;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zaldetra.air.bmcairtv.fragment.MainNormalFragment;
import com.zaldetra.air.bmcairtv.fragment.RightDevicesFragment;

/**
 * 全屏主界面：标题栏、主区域、右侧区域和广告位
 */
public class FullscreenActivity extends Activity {
    private final String TAG = getClass().getSimpleName();

    private MainNormalFragment mMainNormalFragment;
    private RightDevicesFragment mRightDevicesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);

        mMainNormalFragment = new MainNormalFragment();
        mMainNormalFragment.init(this);
        mRightDevicesFragment = new RightDevicesFragment();
        mRightDevicesFragment.init(this);

        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, mMainNormalFragment)
                .replace(R.id.right_container, mRightDevicesFragment)
                .commit();
    }
}
