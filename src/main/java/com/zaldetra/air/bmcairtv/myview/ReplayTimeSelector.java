/*
 * A picker for a replay duration. It offers a single-row grid of preset values plus a text field
 * with an OK button, and mReplayTime holds the current choice. Tapping a preset selects it. OK
 * takes the typed number instead and clears any preset selection. mSelectedPosition tracks which
 * TimeItem in the adapter's list is flagged selected. initView must run first, because it creates
 * mAdapter and attaches both listeners that setTime and the clicks depend on.
 */
package com.zaldetra.air.bmcairtv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.air.bmcairtv.Model.TimeItem;
import com.zaldetra.air.bmcairtv.R;

import java.util.ArrayList;
import java.util.List;

public class ReplayTimeSelector extends LinearLayout {

    private GridView mGvTime;
    private EditText mEtTime;
    private ImageButton mIbOK;
    private TimeItemAdapter mAdapter;
    /**
     * Index of the flagged preset in the adapter list, or -1 when the current value matches no
     * preset and lives only in the text field.
     */
    private int mSelectedPosition = -1;
    /**
     * The value getReplayTime reports. It is set from the matched or clicked preset's value or
     * from the parsed text field.
     */
    private int mReplayTime = 0;

    public ReplayTimeSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.w_replay_time, this);
        mGvTime = (GridView) findViewById(R.id.gv_time);
        mEtTime = (EditText) findViewById(R.id.et_time);
        mIbOK = (ImageButton) findViewById(R.id.ib_ok);
    }

    public int getReplayTime() {
        return mReplayTime;
    }

    /**
     * Default presets with values 0, 5, 10, 20, 30 and 60, starting at 0 so the first item is
     * selected.
     */
    public void initView(){
        List<TimeItem> list = new ArrayList<>();
        list.add(new TimeItem("无",0));
        list.add(new TimeItem("5秒",5));
        list.add(new TimeItem("10秒",10));
        list.add(new TimeItem("20秒",20));
        list.add(new TimeItem("30秒",30));
        list.add(new TimeItem("60秒",60));
        initView(list,0);
    }

    /**
     * Flags every item whose value equals data and clears the rest. With duplicates,
     * mSelectedPosition ends on the last match. With no match, for example data=15 against the
     * default list, nothing is flagged, mSelectedPosition stays -1 and the text field shows "15".
     * The column count equals the list size, so all presets sit in one row.
     */
    public void initView(List<TimeItem> list,int data){
        mReplayTime = data;
        mSelectedPosition = -1;

        for (int i=0;i<list.size();i++) {
            if (list.get(i).getValue() == data){
                mSelectedPosition = i;
                list.get(i).setSelected(true);
            }else{
                list.get(i).setSelected(false);
            }
        }

        mAdapter = new TimeItemAdapter(getContext(),list);
        mGvTime.setAdapter(mAdapter);
        mGvTime.setNumColumns(list.size());


        mGvTime.setOnItemClickListener(onItemClickListener);
        mIbOK.setOnClickListener(onOkClickListener);
        mAdapter.notifyDataSetChanged();

        if (mSelectedPosition == -1) {
            mEtTime.setText(String.valueOf(data));
        }
    }

    /**
     * Same matching as initView, but it reuses the existing adapter items. It throws if initView
     * has not created mAdapter yet. The text field is only written when no preset matches.
     */
    public void setTime(int data){
        mReplayTime = data;
        mSelectedPosition = -1;

        TimeItem obj;
        for (int i=0;i<mAdapter.getCount();i++) {
            obj = (TimeItem) mAdapter.getItem(i);
            if (obj.getValue() == data){
                mSelectedPosition = i;
                obj.setSelected(true);
            }else{
                obj.setSelected(false);
            }
        }
        if (mSelectedPosition == -1) {
            mEtTime.setText(String.valueOf(data));
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * The previous flag is cleared before the new one is set, so at most one item shows the check
     * mark. The text field is left as it was.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSelectedPosition >= 0){
                TimeItem obj = (TimeItem) mAdapter.getItem(mSelectedPosition);
                obj.setSelected(false);
            }
            TimeItem item = (TimeItem) mAdapter.getItem(position);
            item.setSelected(true);
            mReplayTime = item.getValue();
            mSelectedPosition = position;
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Drops any preset selection, then reads the field. Text that Integer.parseInt rejects, such
     * as "" or "abc", yields 0. "45" yields 45, and negatives like "-5" are accepted as typed.
     */
    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSelectedPosition >= 0){
                TimeItem preItem = (TimeItem) mAdapter.getItem(mSelectedPosition);
                preItem.setSelected(false);
                mSelectedPosition = -1;
                mAdapter.notifyDataSetChanged();
            }
            try {
                mReplayTime = Integer.parseInt(mEtTime.getText().toString());
            }catch (NumberFormatException e){
                mReplayTime = 0;
            }
        }
    };


    /**
     * Wraps the very list given to initView, so setSelected on an item returned by getItem changes
     * what getView draws after notifyDataSetChanged.
     */
    class TimeItemAdapter extends BaseAdapter {

        List<TimeItem> items;
        private LayoutInflater listContainer;           //视图容器

        public TimeItemAdapter(Context context, List<TimeItem> items) {
            this.items = items;
            listContainer = LayoutInflater.from(context);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class ViewsWrapper {
            TextView tvText;
            ImageView ivSelected;
        }

        /**
         * The inflated row's views are cached in its tag and reused when the grid recycles it. The
         * check mark is explicitly set to VISIBLE or GONE every time, so a recycled row never
         * keeps a stale mark.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewsWrapper viewsWrapper;

            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.w_replay_time_item, null);
                viewsWrapper = new ViewsWrapper();
                viewsWrapper.tvText =  (TextView) convertView.findViewById(R.id.tv_text);
                viewsWrapper.ivSelected =  (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(viewsWrapper);
            } else {
                viewsWrapper = (ViewsWrapper) convertView.getTag();
            }
            TimeItem timeItem = items.get(position);

            viewsWrapper.tvText.setText(timeItem.getText());

            viewsWrapper.ivSelected.setVisibility(timeItem.isSelected()?View.VISIBLE:View.GONE);

            return convertView;
        }
    }
}
