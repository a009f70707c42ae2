/*
 * Shows a settings screen that lists devices as selectable tiles with a time setting in seconds.
 * It saves the selected device ids and can unbind every listed device through GizWifiSDK. The
 * owner must call initData(List, Context) before the view is first created, because onCreateView
 * builds the adapter from the DeviceItem list that call produces; afterwards, setDevices refreshes
 * the same adapter and selector in place. Selection flags live on DeviceItem objects that the
 * adapter and click handlers share. Only the save button writes them, with the chosen seconds, to
 * the "app" SharedPreferences before calling the IOnUpdateListener.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.air.bmcairtv.Constant;
import com.zaldetra.air.bmcairtv.Model.Device;
import com.zaldetra.air.bmcairtv.Model.TimeItem;
import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.myview.ReplayTimeSelector;
import com.gizwits.gizwifisdk.api.GizWifiSDK;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingDeviceFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private View mView;
    private GridView mGvSetting;
    private ReplayTimeSelector mReplayTimeSelector;
    private DeviceAdapter mDeviceAdapter;
    private List<Device> mSourceDeviceList;
    /**
     * Current tile models. The adapter holds this same list object until setDevices swaps it, so
     * clearing the adapter's data after unbinding also empties this list.
     */
    private List<DeviceItem> mDeviceItemList;
    /**
     * Seconds loaded from "devicesTime"; 0 matches the "无" entry and is also the default when
     * nothing is saved.
     */
    private int mReplayTime;

    /**
     * onUpdated fires after a save and after delete-all, while onDeleteDevices fires only after
     * delete-all, just before onUpdated.
     */
    public interface IOnUpdateListener {
        public void onUpdated();

        public void onDeleteDevices();
    }

    IOnUpdateListener onUpdateListener = null;

    public void setOnUpdateListener(IOnUpdateListener listener) {
        onUpdateListener = listener;
    }

    /**
     * Uses the given context rather than getActivity(), so it does not depend on the fragment
     * being attached. A null device list becomes an empty list, so the adapter built later gets an
     * empty grid rather than null.
     */
    public void initData(List<Device> devices, Context context) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        mSourceDeviceList = devices;
        SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        Set<String> selectDids = sharedPreferences.getStringSet("devicesDid", new HashSet<String>());
        mReplayTime = sharedPreferences.getInt("devicesTime", 0);
        List<DeviceItem> deviceItems = new ArrayList<>();
        for (Device d : devices) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.setName(d.getName());
            deviceItem.setDid(d.getDid());
            deviceItem.setMac(d.getMac());
            // A device is preselected when its did is in the saved set. For example, a saved set
            // {"a1"} with devices a1 and b2 marks only a1.
            deviceItem.setSelected(selectDids.contains(deviceItem.getDid()));
            deviceItems.add(deviceItem);
        }
        mDeviceItemList = deviceItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built only once, and the private initData below runs only here, so any later device or
        // preference change must arrive through setDevices.
        if (mView == null) {
            Log.i(TAG, "init view");
            View view = inflater.inflate(R.layout.fragment_setting_device, container, false);

            mReplayTimeSelector = view.findViewById(R.id.rts_time);
            mGvSetting = view.findViewById(R.id.gv_settings_video);
            mGvSetting.setOnItemClickListener(mOnItemClickListener);

            view.findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "back click");
                    getActivity().onBackPressed();
                }
            });
            view.findViewById(R.id.ib_save).setOnClickListener(mSaveOnClickListener);
            view.findViewById(R.id.ib_del_all).setOnClickListener(mOnDelAllClickListener);

            // This is the private no-argument initData, which binds the list prepared by the
            // public initData(List, Context).
            initData();
            mView = view;
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Key focus starts on the time selector each time the screen resumes.
        mReplayTimeSelector.requestFocus();
    }

    private void initTimeSelector() {
        List<TimeItem> itemList = new ArrayList<>();
        // Unlike the ad image screen, this list offers a 0-second entry and stops at 60 seconds.
        itemList.add(new TimeItem("无", 0));
        itemList.add(new TimeItem("5秒", 5));
        itemList.add(new TimeItem("10秒", 10));
        itemList.add(new TimeItem("20秒", 20));
        itemList.add(new TimeItem("30秒", 30));
        itemList.add(new TimeItem("60秒", 60));
        // Preselects mReplayTime. If initData(List, Context) never ran, that value is still 0, and
        // the selector starts on "无".
        mReplayTimeSelector.initView(itemList, mReplayTime);

    }

    private void initData() {
        // The adapter gets the list reference itself, so later changes to the items' flags show up
        // after notifyDataSetChanged.
        mDeviceAdapter = new DeviceAdapter(getActivity(), mDeviceItemList);
        mGvSetting.setAdapter(mDeviceAdapter);
        mDeviceAdapter.notifyDataSetChanged();
        initTimeSelector();
    }

    /**
     * Rereads the saved dids and time, rebuilds the tiles from the new device list, and pushes
     * both into the existing adapter and selector. This needs the view to exist already, because
     * it uses mDeviceAdapter and mReplayTimeSelector; null devices give an empty grid.
     */
    public void setDevices(List<Device> devices, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        Set<String> selectDids = sharedPreferences.getStringSet("devicesDid", new HashSet<String>());
        mReplayTime = sharedPreferences.getInt("devicesTime", 0);
        List<DeviceItem> deviceItems = new ArrayList<>();
        if (devices != null) {
            for (Device d : devices) {
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setName(d.getName());
                deviceItem.setDid(d.getDid());
                deviceItem.setMac(d.getMac());
                deviceItem.setSelected(selectDids.contains(deviceItem.getDid()));
                deviceItems.add(deviceItem);
            }
        }
        this.mDeviceItemList = deviceItems;
        // setItems replaces the adapter's list reference, so the previous list no longer drives
        // the grid.
        mDeviceAdapter.setItems(mDeviceItemList);
        mDeviceAdapter.notifyDataSetChanged();
        mReplayTimeSelector.setTime(mReplayTime);
        mGvSetting.setFocusable(true);
    }

    /**
     * Tile model copying a device's name, did and mac, plus the selection flag that the grid
     * toggles and the save handler reads; getView shows only the name.
     */
    class DeviceItem {
        private String name;
        private String mac;
        private String did;
        private boolean isSelected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    class DeviceAdapter extends BaseAdapter {
        List<DeviceItem> items;

        private LayoutInflater listContainer;// 视图容器

        public DeviceAdapter(Context context, List<DeviceItem> data) {
            items = data;
            listContainer = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Suppresses the warning for Resources.getColor(int), used for the unselected text color.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewsWrapper viewsWrapper;
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.gv_device_item, null);
                viewsWrapper = new ViewsWrapper();
                viewsWrapper.tvDeviceName = convertView.findViewById(R.id.tv_device_name);
                viewsWrapper.ivSelected = convertView.findViewById(R.id.iv_device_ico);
                viewsWrapper.ivSelectedBg = convertView.findViewById(R.id.iv_item_bg);
                convertView.setTag(viewsWrapper);
            } else {
                viewsWrapper = (ViewsWrapper) convertView.getTag();
            }

            DeviceItem deviceItem = items.get(position);
            viewsWrapper.tvDeviceName.setText(deviceItem.getName());
            // Each branch sets both images and the text color, because a recycled cell keeps
            // whatever the previous item left on it.
            if (deviceItem.isSelected()) {
                viewsWrapper.ivSelected.setImageResource(R.mipmap.device_item_ico_selected);
                viewsWrapper.ivSelectedBg.setImageResource(R.mipmap.device_item_bg_selected);
                viewsWrapper.tvDeviceName.setTextColor(Color.WHITE);
            } else {
                viewsWrapper.ivSelected.setImageResource(R.mipmap.device_item_ico);
                viewsWrapper.ivSelectedBg.setImageResource(R.mipmap.device_item_bg);
                viewsWrapper.tvDeviceName.setTextColor(getResources().getColor(R.color.time_text));
            }

            return convertView;
        }

        public void setItems(List<DeviceItem> items) {
            this.items = items;
        }

        public List<DeviceItem> getData() {
            return items;
        }

        class ViewsWrapper {
            TextView tvDeviceName;
            ImageView ivSelected;
            ImageView ivSelectedBg;
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i(TAG, "OnItemClickListener position:" + position + ", id:" + id);
            DeviceItem deviceItem = (DeviceItem) mDeviceAdapter.getItem(position);
            // The toggle only changes the in-memory item; the save button persists it.
            deviceItem.setSelected(!deviceItem.isSelected());
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collects the dids of selected tiles into a new set, so deselected devices drop out
            // of "devicesDid" and a duplicate did is stored once.
            Set<String> devicesSet = new HashSet<>();
            List<DeviceItem> devices = mDeviceAdapter.getData();
            for (DeviceItem device : devices) {
                if (device.isSelected()) {
                    devicesSet.add(device.getDid());
                }
            }
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet("devicesDid", devicesSet);
            editor.putInt("devicesTime", mReplayTimeSelector.getReplayTime());
            // commit writes synchronously, so the listener called next sees the saved dids and
            // time.
            editor.commit();

            if (onUpdateListener != null) {
                onUpdateListener.onUpdated();
            }

            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener mOnDelAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
            final AlertDialog alertDialog = dialog.create();
            alertDialog.setTitle("删除提示");
            alertDialog.setMessage("是否确定删除所有设备的绑定？删除后，需要重新添加设备。");

            // The positive button only dismisses the dialog; the unbinding is attached to the
            // neutral button below.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Issues one unbindDevice call per listed did, using the shared
                            // Constant.uid and Constant.token. The grid is cleared right after the
                            // loop.
                            for (DeviceItem device : mDeviceAdapter.getData()) {
                                GizWifiSDK.sharedInstance().unbindDevice(Constant.uid, Constant.token, device.getDid());
                            }
                            // Clears the shared list in place. The saved "devicesDid" set is not
                            // touched here, so it may still hold the removed ids until the next
                            // save.
                            mDeviceAdapter.getData().clear();
                            mDeviceAdapter.notifyDataSetChanged();
                            if (onUpdateListener != null) {
                                // onDeleteDevices is called before onUpdated, so the owner learns
                                // of the removal before the general refresh.
                                onUpdateListener.onDeleteDevices();
                                onUpdateListener.onUpdated();
                            }
                        }
                    });
            alertDialog.show();
        }
    };

}
