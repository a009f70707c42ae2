/*
 * Shows a settings screen where the user picks which image files from the ad image folder to show
 * and how many seconds each stays up, then saves both choices. onCreateView inflates the layout
 * once and keeps it in mView, but initData runs on every call and rebuilds the time list and the
 * image grid from the "app" SharedPreferences and from the files SettingUtils returns. A tap in
 * the grid only flips the selected flag on the in-memory MediaItem. Nothing reaches storage until
 * the save button writes the "adImage" path set and the "adTime" seconds, then calls the
 * registered IUpdateAdImageListener.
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

public class SettingAdImageFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private View mView;
    private GridView mGvSetting;
    private ReplayTimeSelector mReplayTimeSelector;
    private ImageAdapter mImageAdapter;

    public interface IUpdateAdImageListener {
        public void onUpdated();
    }

    /**
     * Called after a save so the owner can react to the new settings; it stays null until
     * setOnUpdateAdImage is called, and saving then skips it.
     */
    IUpdateAdImageListener updateAdImageListener = null;

    public void setOnUpdateAdImage(IUpdateAdImageListener listener) {
        updateAdImageListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and listener wiring happen only on the first call; later calls return the same
        // cached view, so listeners are not registered twice.
        if (mView == null) {
            Log.i(TAG, "init view");
            View view = inflater.inflate(R.layout.fragment_setting_ad, container, false);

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

            mView = view;
        }

        // Runs even when the cached view is reused, so unsaved toggles are dropped and the grid
        // again reflects storage and the folder's current contents.
        initData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Key focus starts on the time selector each time the screen resumes.
        mReplayTimeSelector.requestFocus();

    }

    private void initData() {
        // Choices offered by the selector, in seconds, from 5 up to 90.
        List<TimeItem> itemList = new ArrayList<>();
        itemList.add(new TimeItem("5秒", 5));
        itemList.add(new TimeItem("10秒", 10));
        itemList.add(new TimeItem("20秒", 20));
        itemList.add(new TimeItem("30秒", 30));
        itemList.add(new TimeItem("60秒", 60));
        itemList.add(new TimeItem("90秒", 90));
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        // The saved selection is a set of absolute file paths, so a renamed or moved file comes
        // back unselected.
        Set<String> selectAdImages = sharedPreferences.getStringSet("adImage", new HashSet<String>());
        // With nothing saved, the selector starts on 10 seconds, the second entry above.
        int selectedTime = sharedPreferences.getInt("adTime", 10);
        mReplayTimeSelector.initView(itemList, selectedTime);

        // getImagePathFromSD reads mView's context, so this call needs mView to be assigned
        // already; on the first pass that happens before initData is called.
        List<MediaItem> adImages = getImagePathFromSD(selectAdImages);
        mImageAdapter = new ImageAdapter(getActivity(), adImages);
        mGvSetting.setAdapter(mImageAdapter);
    }

    /**
     * 获取自定义节目广告图列表
     */
    private List<MediaItem> getImagePathFromSD(Set<String> selectedAdImages) {
        // 图片列表
        List<MediaItem> list = new ArrayList<>();

        // 得到广告图目录内所有文件
        List<File> files = SettingUtils.getAdImgFiles(mView.getContext());
        // Files that fail checkIsImage are skipped, so grid positions index the filtered list, not
        // the folder listing.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            Log.d(TAG, file.getPath());
            if (SettingUtils.checkIsImage(file.getName())) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setFilePath(file.getAbsolutePath());
                mediaItem.setFileName(file.getName());
                // Matching uses the absolute path, the same form that the save handler writes.
                if (selectedAdImages.contains(mediaItem.getFilePath())) {
                    mediaItem.setSelected(true);
                } else {
                    mediaItem.setSelected(false);
                }
                // The thumbnail can be null if decoding threw, and getView then passes that null
                // bitmap to the ImageView.
                mediaItem.setThumbnailImage(getImageThumbnail(file.getPath()));
                list.add(mediaItem);
            }
        }

        return list;
    }

    /**
     * Asks BitmapUtils for a thumbnail with the size arguments 250 and 180. If that throws, it
     * shows a short toast with the exception message and returns null, so one bad file does not
     * stop the rest of the list from loading.
     */
    private Bitmap getImageThumbnail(String imgPath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.createTitleBgThumbnail(imgPath, 250, 180);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "加载图片错误：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return bitmap;
    }


    /**
     * Backs the grid with the same MediaItem list that initData built, so the click handler's flag
     * changes and the save handler's getData read share one state.
     */
    class ImageAdapter extends BaseAdapter {
                List<MediaItem> items;

                private LayoutInflater listContainer;// 视图容器

                public ImageAdapter(Context context, List<MediaItem> data) {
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
                    // Ids are just positions, so an id is only meaningful against the current
                    // list.
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewsWrapper viewsWrapper;
                    // Cells are recycled: a new cell stores its child views in a ViewsWrapper tag,
                    // and a reused cell reads them back instead of calling findViewById again.
                    if (convertView == null) {
                        convertView = listContainer.inflate(R.layout.gv_item_img, null);
                        viewsWrapper = new ViewsWrapper();
                        viewsWrapper.ivThumb = convertView.findViewById(R.id.iv_video_thumb);
                        viewsWrapper.tvFileName = convertView.findViewById(R.id.tv_filename);
                        viewsWrapper.ivSelected = convertView.findViewById(R.id.iv_selected);
                        viewsWrapper.ivSelectedBg = convertView.findViewById(R.id.iv_selected_bg);
                        convertView.setTag(viewsWrapper);
                    } else {
                        viewsWrapper = (ViewsWrapper) convertView.getTag();
                    }

                    MediaItem mediaItem = items.get(position);
                    viewsWrapper.tvFileName.setText(mediaItem.getFileName());
                    viewsWrapper.ivThumb.setImageBitmap(mediaItem.getThumbnailImage());
                    // Both branches set visibility because a recycled cell may still show the
                    // previous item's selection marks.
                    if (mediaItem.getSelected()) {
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

        /**
         * Returns the live list, not a copy, and the save handler iterates it directly.
         */
        public List<MediaItem> getData() {
            return items;
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i(TAG, "OnItemClickListener position:" + position + ", id:" + id);

            // The position indexes the adapter's list directly, because getItem uses it as the
            // list index.
            MediaItem mediaItem = (MediaItem) mImageAdapter.getItem(position);
            mediaItem.setSelected(!mediaItem.getSelected());
            mImageAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The set is built fresh from the current flags, so deselected paths drop out of what
            // is saved, and a path listed twice is stored once.
            Set<String> adImageSet = new HashSet<>();
            List<MediaItem> selectedMediaItems = mImageAdapter.getData();
            for (MediaItem selectedMedia : selectedMediaItems) {
                if (selectedMedia.getSelected()) {
                    adImageSet.add(selectedMedia.getFilePath());
                }
            }
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet("adImage", adImageSet);
            editor.putInt("adTime", mReplayTimeSelector.getReplayTime());
            // commit writes synchronously before the listener runs, so a listener that reads these
            // preferences sees the new values.
            editor.commit();

            if (updateAdImageListener != null) {
                updateAdImageListener.onUpdated();
            }
            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
        }
    };
}
