/*
 * Shows a settings menu as a grid of eight image buttons. Each entry is a drawable resource ID
 * that serves both as the button image and as its identity, stored in the button's tag. A click
 * passes the button view to the IOnSelectedListener, which can tell the entries apart by that tag.
 * The fragment tracks the selected position from focus moves and clicks in mSelectionIndex, and
 * onResume restores that position. The host can preset the position with setSelectionIndex.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.zaldetra.air.bmcairtv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面
 */
public class SettingFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private View mView;
    private GridView mGvSetting;
    /**
     * The grid position that onResume restores; it is updated by item selection, by clicks, and by
     * setSelectionIndex.
     */
    private int mSelectionIndex = 0;

    public void setOnSelectedListener(IOnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    public void setSelectionIndex(int index) {
        this.mSelectionIndex = index;
    }

    IOnSelectedListener onSelectedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            Log.i(TAG, "init view");

            View view = inflater.inflate(R.layout.fragment_setting, container, false);
            mGvSetting = (GridView) view.findViewById(R.id.gv_settings);
            mView = view;

            // The order of these IDs fixes each entry's grid position, and the IDs are also used
            // as click tags.
            List<Integer> dataList = new ArrayList<>();
            dataList.add(R.drawable.ibtn01_selector);
            dataList.add(R.drawable.ibtn02_selector);
            dataList.add(R.drawable.ibtn03_selector);
            dataList.add(R.drawable.ibtn04_selector);
            dataList.add(R.drawable.ibtn05_selector);
            dataList.add(R.drawable.ibtn06_selector);
            dataList.add(R.drawable.ibtn09_selector);
            dataList.add(R.drawable.ibtn10_selector);
            SettingAdapter adapter = new SettingAdapter(this.getActivity(), dataList);
            mGvSetting.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mGvSetting.setSelection(0);
            mGvSetting.requestFocus();
            mGvSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    Log.d(TAG, "selected pos:" + position);
                    // When the D-pad moves the selection, the position is recorded and focus moves
                    // to the newly selected cell.
                    mSelectionIndex = position;
                    view.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Log.d(TAG, "onNothingSelected");
                    // If the selection is lost, it falls back to the first entry.
                    mGvSetting.setSelection(0);
                }
            });

            View back = view.findViewById(R.id.ib_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "back click");
                    getActivity().onBackPressed();
                }
            });
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume mSelectionIndex:" + mSelectionIndex);
        // getSelectedView can return null if the grid has not laid out its children yet, so focus
        // on the cell is requested only when a view exists.
        mGvSetting.requestFocus();
        mGvSetting.setSelection(mSelectionIndex);
        View view = mGvSetting.getSelectedView();
        if (view != null) {
            view.requestFocus();
        }
    }

    class SettingAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        List<Integer> items;

        public SettingAdapter(Context context, List<Integer> items) {
            this.items = items;
            listContainer = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ImageButton imageButton;
            if (convertView == null) {
                // The click listener is attached once for each inflated cell and reads the
                // button's tag at click time, so a recycled cell still reports the entry it
                // currently shows.
                convertView = listContainer.inflate(R.layout.setting_gv_item, null);
                imageButton = (ImageButton) convertView.findViewById(R.id.ibtn_btn);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "imageButton on click:" + v.getTag());
                        // The tag is the boxed resource ID, so indexOf finds its position in
                        // items; with a duplicate ID it returns the first match, and it returns -1
                        // if the ID is absent.
                        mSelectionIndex = items.indexOf(v.getTag());
                        int resid = (int) v.getTag();
                        if (R.drawable.ibtn10_selector == resid) {
                            Log.d(TAG, "Add device");
                        }
                        if (onSelectedListener != null) {
                            onSelectedListener.onSelected(v);
                        }
                    }
                });
                // The cell's tag holds the ImageButton for reuse, while the button's own tag holds
                // the resource ID; these are two separate tags.
                convertView.setTag(imageButton);
            } else {
                imageButton = (ImageButton) convertView.getTag();
            }
            imageButton.setImageResource(items.get(i));
            // Setting the tag again on every bind keeps the click identity in line with the image
            // after recycling.
            imageButton.setTag(items.get(i));

            return convertView;
        }
    }

    public interface IOnSelectedListener {
        void onSelected(View v);
    }
}
