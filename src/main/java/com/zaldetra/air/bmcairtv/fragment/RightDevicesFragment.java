/*
 * Lists devices ten per page with previous and next buttons, and tracks the current device through
 * the shared Constant current device. setDevices takes a new list, finds the current device again
 * by did, and opens the page that holds it. A tap, or a call to the public setCurDevice(String),
 * goes through the private setCurDevice(Device, int). That method switches subscriptions between
 * devices under some conditions, changes page, informs the IDeviceSelectedListener and saves the
 * did. init must supply the Context before the view is created, because the adapter is built from
 * it.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.air.bmcairtv.Constant;
import com.zaldetra.air.bmcairtv.Model.Device;
import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.adapter.DevicesAdapter;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.util.ArrayList;
import java.util.List;

public class RightDevicesFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private static final int PAGE_SIZE = 10;
    private Context mContext;
    private View mView;
    private ListView mLvDevices;
    private DevicesAdapter mDevicesAdapter;
    private List<Device> mDevices;
    private int mCurPage;
    private int mTotalPage;
    private TextView mTvDeviceCount;
    private Button mBtnPrePage, mBtnNextPage;
    /**
     * Set through setOnDeviceSelected. The private setCurDevice checks it for null, but the tap
     * handler and the public setCurDevice call it directly.
     */
    IDeviceSelectedListener deviceSelectedListener = null;

    public void setOnDeviceSelected(IDeviceSelectedListener deviceSelectedListener) {
        this.deviceSelectedListener = deviceSelectedListener;
    }

    /**
     * In the private setCurDevice, onBeforeSelected fires before Constant's current device
     * changes, and onSelected fires after the page and scroll position are updated.
     * onUpdateCurDeviceIndex receives the index in the full list, not the index within the page.
     */
    public interface IDeviceSelectedListener {
        public void onBeforeSelected();
        public void onSelected(Device device);
        public void onUpdateCurDeviceIndex(int curDeviceIndex);
        public void onUserSelected();//用户手动切换设备时通知页面
    }

    /**
     * Must be called before onCreateView, since the adapter is created with this context.
     */
    public void init(Context context) {
        mContext = context;
    }

    public RightDevicesFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The view is built once and reused on later calls, so the list, buttons and listeners are
        // set up only once.
        if (mView == null) {
            Log.i(TAG, "init view");
            View view = inflater.inflate(R.layout.fragment_right_devices, container, false);
            mLvDevices = (ListView) view.findViewById(R.id.lv_devices);
            mLvDevices.setDivider(null);
            mTvDeviceCount = (TextView) view.findViewById(R.id.tv_device_count);
            mBtnPrePage = (Button) view.findViewById(R.id.btn_pre_page);
            mBtnNextPage = (Button) view.findViewById(R.id.btn_next_page);

            mBtnPrePage.setOnClickListener(mPrePageClickListener);
            mBtnNextPage.setOnClickListener(mNextPageClickListener);

            mLvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i(TAG, "position:" + position + " click");
                    Device item = (Device)mDevicesAdapter.getItem(position);
                    // The returned index is -1 only when the did is not in the list. Tapping the
                    // device that is already current still returns its index, so onUserSelected
                    // fires then too.
                    int index = setCurDevice(item.getDid());
                    if (index >= 0) {
                        deviceSelectedListener.onUserSelected();
                    }
                    mDevicesAdapter.notifyDataSetChanged();
                }
            });

            // The adapter starts empty and only receives a page once setDevices calls
            // showPageData.
            mDevicesAdapter = new DevicesAdapter(mContext, new ArrayList<Device>());
            mLvDevices.setAdapter(mDevicesAdapter);
            mView = view;
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setDevices(List<Device> devices) {
        if (devices == null) {
            mDevices = new ArrayList<Device>();
        } else {
            mDevices = devices;
        }
        // Stays 0 when there is no current device or it is not found, so page 1 is shown.
        int curPos = 0;
        if(Constant.getCurDevice() != null) {
            boolean isFoundCurDevice = false;
            Device item;
            for (int i = 0; i < mDevices.size(); i++ ) {
                item = mDevices.get(i);
                // The matching object from the new list replaces the stored current device and is
                // marked selected, so later selection changes act on the same objects the adapter
                // shows.
                if (item.getDid().equals (Constant.getCurDevice().getDid())) {
                    isFoundCurDevice =  true;
                    curPos = i;
                    item.setSelected(true);
                    Constant.setCurDevice(item);
                    break;
                }
            }
            if (!isFoundCurDevice) {
                // A current device that is missing from the new list is cleared.
                Constant.setCurDevice(null);
            }
        }

        // For example, 23 devices give ceil(2.3) = 3 pages, and a current device at index 12 opens
        // page ceil(13/10) = 2. An empty list gives mTotalPage 0 and mCurPage 1.
        mTotalPage = (int)Math.ceil(mDevices.size() / (double)PAGE_SIZE);
        mCurPage = (int)Math.ceil((curPos + 1.0) / PAGE_SIZE);
        showPageData();
    }

    private void showPageData() {
        // The page is a subList of mDevices. With an empty list, fromIndex and toIndex are both 0,
        // the label reads "1 / 0" and both buttons are disabled.
        if (mCurPage < 1) mCurPage = 1;
        int fromIndex = (mCurPage - 1) * PAGE_SIZE;
        int toIndex = fromIndex + PAGE_SIZE;
        if (toIndex >= mDevices.size()) {
            toIndex = mDevices.size();
        }
        List<Device> pageDevices = mDevices.subList(fromIndex, toIndex);
        mTvDeviceCount.setText("" + mCurPage + " / " + mTotalPage);
        mDevicesAdapter.setDevices(pageDevices);
        mDevicesAdapter.notifyDataSetChanged();

        // The buttons are disabled at either end, and the click handlers check the same bounds
        // again before moving.
        mBtnPrePage.setEnabled(mCurPage > 1);
        mBtnNextPage.setEnabled(mCurPage < mTotalPage);
    }

    private View.OnClickListener mPrePageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurPage > 1) {
                mCurPage--;
                showPageData();
            }
        }
    };

    private View.OnClickListener mNextPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurPage < mTotalPage) {
                mCurPage++;
                showPageData();
            }
        }
    };

    /**
     * Returns at once if the device is already current, so nothing below is repeated for it.
     */
    private void setCurDevice(Device device, int position) {
        Device curDev = Constant.getCurDevice();
        if (curDev != null && device.getDid().equals(curDev.getDid()))
            return;

        if (curDev != null) {
            // The outgoing device is unsubscribed unless play mode is on and the incoming device's
            // did is in SelectedDid. The productSecret is chosen from the outgoing device's
            // product key.
            if (!Constant.isPlayDevice || (Constant.isPlayDevice && !Constant.SelectedDid.contains(device.getDid()))) {
                String productSecret;
                if (Constant.getCurDevice().getProductKey().equals("YOUR_PRODUCT_KEY_1")) {
                    productSecret = "YOUR_PRODUCT_SECRET_1";
                } else if (Constant.getCurDevice().getProductKey().equals("YOUR_PRODUCT_KEY_2")) {
                    productSecret = "YOUR_PRODUCT_SECRET_2";
                } else {
                    productSecret = "YOUR_PRODUCT_SECRET_3";
                }
                curDev.getGizWifiDevice().setSubscribe(productSecret ,false);
            }
            curDev.setSelected(false);
        }

        device.setSelected(true);
        // The incoming device is subscribed only when it is online and not yet subscribed, and its
        // status is then requested.
        if (!device.isSubscribed() && device.isOnLine()) {
            Log.i(TAG,"setSubscribe Mac:" + device.getMac());
            String productSecret;
            if (device.getProductKey().equals("YOUR_PRODUCT_KEY_1")) {
                productSecret = "YOUR_PRODUCT_SECRET_1";
            } else if (device.getProductKey().equals("YOUR_PRODUCT_KEY_2")) {
                productSecret = "YOUR_PRODUCT_SECRET_2";
            } else {
                productSecret = "YOUR_PRODUCT_SECRET_3";
            }
            device.getGizWifiDevice().setSubscribe(productSecret, true);
            device.getGizWifiDevice().getDeviceStatus(null);
        }

        if (deviceSelectedListener != null){
            deviceSelectedListener.onBeforeSelected();
        }
        Constant.setCurDevice(device);
        // Here position is the index in the full list; for example, position 14 gives page 2. The
        // page is redrawn only when it differs from the one shown.
        int curPage = (int)Math.ceil((position + 1) / (double)PAGE_SIZE);
        if (curPage != mCurPage) {
            mCurPage = curPage;
            showPageData();
        }

        // Scrolls the list to the selected row within the page now shown.
        for (int i  = 0; i < mDevicesAdapter.getCount(); i++) {
            if (mDevicesAdapter.getDevices().get(i).getSelected()) {
                mLvDevices.setSelection(i);
                break;
            }
        }
        if (deviceSelectedListener != null){
            deviceSelectedListener.onSelected(device);
        }

        // Stores the did under "selectedDid" through SettingUtils.
        SettingUtils.setConfig(mContext,"selectedDid", device.getDid());

    }

    public void updateNetStatus(String did, boolean isOnline) {
        if (mDevices != null) {
            for (Device device: mDevices) {
                if (device.getDid().equals(did)) {
                    device.setOnLine(isOnline);
                    // Only the first device with a matching did is updated. The repaint is posted
                    // to the UI thread and is skipped while the fragment is hidden.
                    myRunOnUiThread(notifyDataSetChangedThread);
                    break;
                }
            }
        }
    }

    private Runnable notifyDataSetChangedThread = new Runnable() {
        @Override
        public void run() {
            mDevicesAdapter.notifyDataSetChanged();
        }
    };

    private void myRunOnUiThread(Runnable runnable) {
        if (isVisible()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    // did: 需要选中设备的did
    public int setCurDevice(String did) {
        // Returns the index in the full list, or -1 when mDevices is null or no did matches.
        // onUpdateCurDeviceIndex is called only on a match.
        Device curDevice;
        int index = -1;
        if (mDevices != null) {
            for (int i = 0; i < mDevices.size(); i++) {
                curDevice = mDevices.get(i);
                if (curDevice.getDid().equals(did)) {
                    index = i;
                    setCurDevice(curDevice, i);
                    mDevicesAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        if (index >= 0) {
            deviceSelectedListener.onUpdateCurDeviceIndex(index);
        }
        return index;
    }
}
