/*
 * Lets the user mark any number of video files in a grid and saves the marked absolute paths as a
 * set through SettingUtils. onCreateView inflates the view once but rebuilds the item list from
 * SettingUtils.getVideoFiles on every call. While rebuilding, it marks each file whose absolute
 * path is in the stored set. Grid clicks only flip the selected flag on the shared MediaItem
 * objects, and nothing is stored until save replaces the stored set with the paths marked at that
 * moment.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingVideoAdFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private GridView mGvSetting;
    private VideoAdapter mVideoAdapter;
    private View mView;
    /**
     * Taken from the container on the first onCreateView and used again by getVideoPathFromSD on
     * every later call.
     */
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i(TAG, "OnItemClickListener position:" + position + ", id:" + id);

            // Flips only this item, so several videos can be selected at once; the change stays in
            // memory until the save button is pressed.
            MediaItem item = (MediaItem) mVideoAdapter.getItem(position);
            item.setSelected(!item.getSelected());
            mVideoAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            Log.i(TAG, "init view");
            mContext = container.getContext();
            View view = inflater.inflate(R.layout.fragment_setting_video, container, false);
            mGvSetting = (GridView) view.findViewById(R.id.gv_settings_video);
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

        // Rebuilt on every call, so toggles left unsaved are dropped and the grid shows the stored
        // selection.
        List<MediaItem> list = getVideoPathFromSD();

        mVideoAdapter = new VideoAdapter(getActivity(), list);
        mGvSetting.setAdapter(mVideoAdapter);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mVideoAdapter is set in onCreateView, which runs before this; when the grid is empty,
        // focus goes to the back button instead.
        if (mVideoAdapter.getCount() > 0) {
            mGvSetting.requestFocus();
        } else {
            mView.findViewById(R.id.ib_back).requestFocus();
        }
    }

    private Set<String> getSelectedFileName() {
        return SettingUtils.getSelectedFileName(getActivity());
    }

    private void setSelectedFileName(Set<String> data) {
        SettingUtils.setSelectedFileName(getActivity(), data);
    }

    private View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // collect the paths of all selected videos
            Set<String> selectedFileName = new HashSet<String>();
            for (MediaItem item : mVideoAdapter.getData()) {
                if (item.getSelected()) {
                    selectedFileName.add(item.getFilePath());
                }
            }

            // Replaces the whole stored set: paths unmarked since loading drop out, and with
            // nothing marked an empty set is stored.
            setSelectedFileName(selectedFileName);
            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
        }
    };

    private List<MediaItem> getVideoPathFromSD() {

        // Stored paths are compared with each file's absolute path, the same form the save button
        // writes, so a saved selection is marked again on the next visit.
        Set<String> selectedFileNames = getSelectedFileName();

        List<MediaItem> list = new ArrayList<MediaItem>();
        List<File> files = SettingUtils.getVideoFiles(mContext);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            Log.d(TAG, file.getPath());
            // Files failing checkIsVideo are skipped, so positions in the returned list need not
            // match indexes in files.
            if (!SettingUtils.checkIsVideo(file.getPath())) {
                continue;
            }
            MediaItem item = new MediaItem();
            item.setFilePath(file.getAbsolutePath());
            item.setFileName(file.getName());
            if (selectedFileNames.contains(item.getFilePath())) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            // Each thumbnail is built synchronously while the list is assembled; a failure gives a
            // null bitmap and an empty cell image.
            item.setThumbnailImage(getVideoThumbnail(file.getPath(), 246, 194, MediaStore.Images.Thumbnails.MINI_KIND));
            list.add(item);
        }

        return list;

    }

    /**
     * Decodes a frame thumbnail of the given kind, then scales and crops it to width by height,
     * with OPTIONS_RECYCLE_INPUT releasing the intermediate bitmap; any exception is reported with
     * a toast.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "加载图片错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }


    /**
     * Grid adapter over the MediaItem list; selected items show both the iv_selected and
     * iv_selected_bg images, and unselected ones hide both.
     */
    class VideoAdapter extends BaseAdapter {

        List<MediaItem> items;
        private LayoutInflater listContainer;           //视图容器

        public VideoAdapter(Context context, List<MediaItem> items) {
            this.items = items;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewsWrapper viewsWrapper;

            // The holder kept in the tag saves lookups on recycled cells; every field is set again
            // below so no stale name, image or mark remains from another item.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.gv_item_video, null);
                viewsWrapper = new ViewsWrapper();
                viewsWrapper.ivVideoThumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
                viewsWrapper.tvFileName = (TextView) convertView.findViewById(R.id.tv_filename);
                viewsWrapper.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
                viewsWrapper.ivSelectedBg = (ImageView) convertView.findViewById(R.id.iv_selected_bg);

                convertView.setTag(viewsWrapper);
            } else {
                viewsWrapper = (ViewsWrapper) convertView.getTag();
            }

            MediaItem item = items.get(position);
            viewsWrapper.tvFileName.setText(item.getFileName());
            viewsWrapper.ivVideoThumb.setImageBitmap(item.getThumbnailImage());
            if (item.getSelected()) {
                viewsWrapper.ivSelected.setVisibility(View.VISIBLE);
                viewsWrapper.ivSelectedBg.setVisibility(View.VISIBLE);
            } else {
                viewsWrapper.ivSelected.setVisibility(View.GONE);
                viewsWrapper.ivSelectedBg.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Returns the live list rather than a copy, so the save button reads the flags the click
         * handler changed.
         */
        public List<MediaItem> getData() {
            return items;
        }

        class ViewsWrapper {
            ImageView ivVideoThumb;
            TextView tvFileName;
            ImageView ivSelected;
            ImageView ivSelectedBg;
        }
    }
}
