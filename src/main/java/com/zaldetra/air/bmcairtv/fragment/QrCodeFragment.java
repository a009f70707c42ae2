/*
 * Displays a QR code generated from a device id, along with the id text, a line of screen-density
 * details and a back button. setQrCode can run before or after the view exists. It stores the
 * bitmap in mBitmapQrCode, and onCreateView applies any stored bitmap when it builds the view.
 * Each onPause calls the registered IOnListener, if one is set, so the owner knows when the screen
 * is left.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.QrCodeUtils;

import java.util.Timer;

public class QrCodeFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();

    private View mView;

    private ImageView mIvQrCode;
    private Bitmap mBitmapQrCode;
    private TextView mTvId;
    private Timer mGetDevicesTimer;

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    public void setOnCallListener(IOnListener onListener) {
        this.onListener = onListener;
    }

    IOnListener onListener = null;
    public  interface IOnListener{
        public void onCall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            final View view = inflater.inflate(R.layout.fragment_qrcode, container, false);

            mIvQrCode = (ImageView) view.findViewById(R.id.iv_qr_code);
            // This applies a QR bitmap made by an earlier setQrCode call. mTvId is not filled
            // here, so the id text appears only when setQrCode runs after the view exists.
            if (mBitmapQrCode != null) {
                mIvQrCode.setImageBitmap(mBitmapQrCode);
            }

            TextView tv = (TextView) view.findViewById(R.id.textView2);
            DisplayMetrics displayMetrics = this.getActivity().getApplicationContext().getResources().getDisplayMetrics();
            // The text shows density, densityDpi, widthPixels and the full DisplayMetrics string.
            tv.setText("density:" + displayMetrics.density + ", densityDpi:" + displayMetrics.densityDpi + ", widthPixels:" + displayMetrics.widthPixels + ", " + displayMetrics.toString());

            mTvId = (TextView) view.findViewById(R.id.textView4);

            view.findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "back click");
                    // The back button hands control to the activity's back handling.
                    getActivity().onBackPressed();
                }
            });


            mView = view;
        }
        return mView;
    }

    public void setQrCode(String id) {
        try {
            // The image is 340 by 340. If creation throws, the error is only logged and the
            // previously stored bitmap stays.
            mBitmapQrCode = QrCodeUtils.createImage(id, 340, 340, null);
            // mIvQrCode stays null until onCreateView runs. Before that, the bitmap is only stored
            // for later.
            if (mIvQrCode != null) {
                mTvId.setText(id);
                mIvQrCode.setImageBitmap(mBitmapQrCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "QrCode Error", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Focus moves to the back button on every resume, so a remote or D-pad can select it at
        // once.
        mView.findViewById(R.id.ib_back).requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause whenever a listener has been set.
        if (onListener != null) {
            onListener.onCall();
        }
    }

}
