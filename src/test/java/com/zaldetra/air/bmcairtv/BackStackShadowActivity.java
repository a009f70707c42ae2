package com.zaldetra.air.bmcairtv;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity shadow finishes the activity on back; a TV pops the fragment back stack
 * first. This shadow runs Android's own onBackPressed. Named in robolectric.properties.
 */
@Implements(Activity.class)
public class BackStackShadowActivity extends ShadowActivity {
    @RealObject
    private Activity mActivity;

    @Implementation
    @Override
    protected void onBackPressed() {
        reflector(ActivityReflector.class, mActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
