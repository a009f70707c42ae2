/*
 * Lets the user choose which image files are used as image ads and how long each one is shown. The
 * files come from SettingUtils.getImageAdFiles and are kept only if their names pass checkIsImage.
 * They are shown in a grid with thumbnails, and a file is pre-marked when its absolute path is in
 * the saved "imageAd" set. Clicking a cell toggles the selected flag of its MediaItem; nothing is
 * written until save. Save then stores the selected paths and the "imageAdTime" duration in the
 * "app" preferences, commits them and notifies an optional listener. initData runs on every
 * onCreateView, so the adapter is rebuilt from disk and the preferences, and unsaved toggles are
 * discarded.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.zaldetra.air.bmcairtv.Model.MediaItem;
import com.zaldetra.air.bmcairtv.Model.TimeItem;
import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.myview.ReplayTimeSelector;
import com.zaldetra.air.bmcairtv.utils.BitmapUtils;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设置页面
 */
public class SettingImageAdFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private View mView;
    private GridView mGvSetting;
    /**
     * Replaced on every initData call; the click handler and the save handler both read from it,
     * and its MediaItems hold the current selection state.
     */
    private ImageAdapter mImageAdapter;

    private ReplayTimeSelector mReplayTimeSelector;

    IUpdateAdImageListener updateImageAdListener = null;

    public void setOnUpdateImageAd(IUpdateAdImageListener listener) {
        this.updateImageAdListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            Log.i(TAG, "init view");

            View view = inflater.inflate(R.layout.fragment_setting_image_ad, container, false);

            // init time selector
            mReplayTimeSelector = (ReplayTimeSelector) view.findViewById(R.id.rts_time);

            // init grid view
            mGvSetting = (GridView) view.findViewById(R.id.gv_settings_video);
            // Attached only once because the grid belongs to the cached view.
            mGvSetting.setOnItemClickListener(mOnItemClickListener);

            // init back button
            View back = view.findViewById(R.id.ib_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "back click");
                    getActivity().onBackPressed();
                }
            });

            // init save button
            View save = view.findViewById(R.id.ib_save);
            save.setOnClickListener(mSaveOnClickListener);

            mView = view;
        }

        // Must follow the assignment of mView, because getImagePathFromSD reads the context from
        // mView.
        initData();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mReplayTimeSelector.requestFocus();
    }

    private void initData() {
        // Durations are in seconds, and the entry with 0 is labelled "无".
        List<TimeItem> imageAdTimes = new ArrayList<TimeItem>();
        imageAdTimes.add(new TimeItem("无", 0));
        imageAdTimes.add(new TimeItem("5秒", 5));
        imageAdTimes.add(new TimeItem("10秒", 10));
        imageAdTimes.add(new TimeItem("20秒", 20));
        imageAdTimes.add(new TimeItem("30秒", 30));
        imageAdTimes.add(new TimeItem("60秒", 60));
        // Any exception while reading the preferences, scanning the files or building the adapter
        // is shown as a toast instead of being thrown; in that case the grid keeps its earlier
        // adapter, if it had one.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            // When the key is missing, an empty set is used, so no file starts out selected.
            Set<String> selectedFiles = prefs.getStringSet("imageAd", new HashSet<String>());
            // With no saved value the duration is 10 seconds; the value is passed to initView
            // together with the option list.
            int imageAdTime = prefs.getInt("imageAdTime", 10);
            mReplayTimeSelector.initView(imageAdTimes, imageAdTime);

            List<MediaItem> imagePaths = getImagePathFromSD(selectedFiles);
            mImageAdapter = new ImageAdapter(this.getActivity(), imagePaths);
            mGvSetting.setAdapter(mImageAdapter);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "初始化“图片广告”错误：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks an item as selected when its absolute path is in the saved set; save stores
     * getFilePath values taken from these same items, so both sides compare the same form of path.
     */
    private List<MediaItem> getImagePathFromSD(Set<String> selectedFiles) {
        // 得到图片文件的地址以及图片的名字
        List<MediaItem> it = new ArrayList<MediaItem>();
        List<File> files = SettingUtils.getImageAdFiles(mView.getContext());
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            Log.d(TAG, file.getPath());
            if (SettingUtils.checkIsImage(file.getName())) {
                MediaItem mi = new MediaItem();
                mi.setFilePath(file.getAbsolutePath());
                mi.setFileName(file.getName());
                if (selectedFiles.contains(mi.getFilePath())) {
                    mi.setSelected(true);
                } else {
                    mi.setSelected(false);
                }
                // Each thumbnail is decoded at 250 by 180 as the list is built, one file after
                // another; the result is null if decoding failed.
                mi.setThumbnailImage(getImageThumbnail(file.getPath()));

                it.add(mi);
            }
        }
        return it;
    }

    /**
     * On failure this shows a toast and returns null, and setImageBitmap then leaves the cell
     * without an image.
     */
    private Bitmap getImageThumbnail(String imagePath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.createTitleBgThumbnail(imagePath, 250, 180);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "加载图片错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }

    class ImageAdapter extends BaseAdapter {

        List<MediaItem> items;

        private LayoutInflater listContainer;

        public ImageAdapter(Context context, List<MediaItem> items) {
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
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewsWrapper viewsWrapper;
            // The child views are looked up only when a cell is first inflated, then kept in a
            // ViewsWrapper in the cell's tag for reuse.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.gv_item_img, null);
                viewsWrapper = new ViewsWrapper();
                viewsWrapper.ivThumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
                viewsWrapper.tvFileName = (TextView) convertView.findViewById(R.id.tv_filename);
                viewsWrapper.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
                viewsWrapper.ivSelectedBg = (ImageView) convertView.findViewById(R.id.iv_selected_bg);
                convertView.setTag(viewsWrapper);
            } else {
                viewsWrapper = (ViewsWrapper) convertView.getTag();
            }

            MediaItem item = items.get(i);
            viewsWrapper.tvFileName.setText(item.getFileName());
            viewsWrapper.ivThumb.setImageBitmap(item.getThumbnailImage());
            // Visibility is set in both branches because a recycled cell still carries the markers
            // of the item it showed before.
            if (item.getSelected()) {
                viewsWrapper.ivSelected.setVisibility(View.VISIBLE);
                viewsWrapper.ivSelectedBg.setVisibility(View.VISIBLE);
            } else {
                viewsWrapper.ivSelected.setVisibility(View.GONE);
                viewsWrapper.ivSelectedBg.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewsWrapper {
            ImageView ivThumb;
            TextView tvFileName;
            ImageView ivSelected;
            ImageView ivSelectedBg;
        }

        public List<MediaItem> getData() {
            return items;
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.i(TAG, "OnItemClickListener position:" + position + ", id:" + id);
            MediaItem item = (MediaItem) mImageAdapter.getItem(position);
            item.setSelected(!item.getSelected());
            mImageAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new set is built from the selected items only, so an empty set is stored when
            // nothing is selected, and the HashSet drops duplicate paths.
            Set<String> filePaths = new HashSet<>();
            for (MediaItem item : mImageAdapter.getData()) {
                if (item.getSelected()) {
                    filePaths.add(item.getFilePath());
                }
            }
            SharedPreferences prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("imageAd", filePaths);

            editor.putInt("imageAdTime", mReplayTimeSelector.getReplayTime());

            // commit finishes writing before onUpdated runs, so the listener reads the new
            // selection and duration.
            editor.commit();
            if (updateImageAdListener != null) {
                updateImageAdListener.onUpdated();
            }
            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Implemented by the host to reload image ads after this screen saves.
     */
    public interface IUpdateAdImageListener {
        void onUpdated();
    }
}
