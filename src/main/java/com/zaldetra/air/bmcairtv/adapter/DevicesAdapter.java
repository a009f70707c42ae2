/*
 * Binds a list of Device objects to rows that show each device's name and online state, with the
 * selected device highlighted. Rows are recycled through a holder kept in the view's tag. The list
 * is used as given and can be swapped with setDevices.
 */
package com.zaldetra.air.bmcairtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldetra.air.bmcairtv.Model.Device;
import com.zaldetra.air.bmcairtv.R;

import java.util.List;

/**
 * 设备列表：名称、在线状态，选中的设备高亮
 */
public class DevicesAdapter extends BaseAdapter {
    private List<Device> devices;
    private LayoutInflater listContainer;           //视图容器

    public DevicesAdapter(Context context, List<Device> devices) {
        this.devices = devices;
        listContainer = LayoutInflater.from(context);
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        // Only swaps the reference. The list view redraws only when notifyDataSetChanged is
        // called.
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // The list must not be null, or size() throws.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewsWrapper viewsWrapper;
        // A recycled row reuses its stored holder and skips the findViewById lookups.
        if (convertView == null) {
            // Inflated with no parent, so the layout's root layout parameters are not applied
            // here.
            convertView = listContainer.inflate(R.layout.lv_devices_item, null);
            viewsWrapper = new ViewsWrapper();
            viewsWrapper.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewsWrapper.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(viewsWrapper);
        } else {
            viewsWrapper = (ViewsWrapper) convertView.getTag();
        }

        Device device = devices.get(position);
        viewsWrapper.tvName.setText(device.getName());
        viewsWrapper.tvStatus.setText(device.isOnLine() ? "在线" : "离线");
        // Online devices get the level1 color and offline ones textColor1.
        viewsWrapper.tvStatus.setTextColor(convertView.getResources().getColor(device.isOnLine() ? R.color.level1 : R.color.textColor1));
        // The background is set on every bind, so a recycled row loses the highlight of the device
        // it showed before.
        convertView.setBackgroundResource(device.getSelected() ? R.color.selected : android.R.color.transparent);
        return convertView;
    }

    class ViewsWrapper {
        TextView tvName;
        TextView tvStatus;
    }
}
