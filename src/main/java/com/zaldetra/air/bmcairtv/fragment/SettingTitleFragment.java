/*
 * Builds a settings screen for the title bar: a grid of PNG backgrounds with a wide preview, a
 * title text field and three text-size radio buttons, all saved together to the private "app"
 * preferences. The view is inflated once and cached in mView. Every onCreateView still rebuilds
 * the adapter and reloads the stored values, so unsaved edits are lost when the screen is shown
 * again. Grid clicks and the save button share mCurItemIndex, the adapter position of the chosen
 * background or -1. Saving commits the title, background path and size index, then calls the
 * registered IUpdateTitleBarListener.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zaldetra.air.bmcairtv.Model.MediaItem;
import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.BitmapUtils;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingTitleFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private GridView mGvSetting;
    private TitleAdapter mAdapter;
    private View mView;
    /**
     * Position in mAdapter's list of the selected background, or -1 when none is selected;
     * initAdapter resets and recomputes it, and the save button uses it to decide what path to
     * store.
     */
    private int mCurItemIndex = -1;
    /**
     * Index 0 to 2 into mRbTextSize, in the order of RB_TEXT_SIZE; it is stored as "textSize".
     */
    private int mCurTextSize;
    private ImageView mIvDemoBg;
    private EditText mEtTitle;
    private RadioButton[] mRbTextSize;
    private final static int[] RB_TEXT_SIZE = new int[]{R.id.rb_text_small, R.id.rb_text_mid, R.id.rb_text_big};

    /**
     * Holds one callback to run after a successful save; a later call replaces the earlier
     * listener, and passing null turns the callback off.
     */
    public void setOnUpdateTitleBar(IUpdateTitleBarListener listener) {
        this.updateTitleBarListener = listener;
    }

    IUpdateTitleBarListener updateTitleBarListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets and listeners are set up only on the first call; later calls reuse the cached
        // view.
        if (mView == null) {
            Log.i(TAG, "init view");

            View view = inflater.inflate(R.layout.fragment_setting_title, container, false);
            mGvSetting = (GridView) view.findViewById(R.id.gv_settings_title);
            mGvSetting.setOnItemClickListener(mOnItemClickListener);
            view.findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "back click");
                    getActivity().onBackPressed();
                }
            });

            view.findViewById(R.id.ib_save).setOnClickListener(mSaveOnClickListener);

            mIvDemoBg = (ImageView) view.findViewById(R.id.iv_demo_bg);
            mEtTitle = (EditText) view.findViewById(R.id.et_title);

            mRbTextSize = new RadioButton[RB_TEXT_SIZE.length];
            for (int i = 0; i < RB_TEXT_SIZE.length; i++) {
                mRbTextSize[i] = (RadioButton) view.findViewById(RB_TEXT_SIZE[i]);
                mRbTextSize[i].setTag(i);
                mRbTextSize[i].setOnClickListener(onRbTextSizeClickListener);
            }
            mView = view;
        }
        // This runs on every call and only after mView is assigned, because initAdapter reads
        // mView.getContext(); rebuilding here also picks up background files added since the last
        // visit.
        mAdapter = initAdapter();
        mGvSetting.setAdapter(mAdapter);
        initData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mEtTitle.requestFocus();
    }

    private void initData() {
        SharedPreferences preference = getActivity().getSharedPreferences("app", Activity.MODE_PRIVATE);
        mEtTitle.setText(preference.getString("title", ""));
        String path = preference.getString("logoBG", "");
        // An empty "logoBG" means no background, which is what the save button writes when nothing
        // is selected; the preview is then left unchanged.
        if (path != null && path.length() > 0) {
            mIvDemoBg.setImageBitmap(BitmapUtils.createTitleBgThumbnail(path, 1324, 76));
        }
        // Defaults to 1, the middle button; the value must be 0 to 2 to index mRbTextSize, and the
        // save button only ever writes a button tag, which is in that range.
        mCurTextSize = preference.getInt("textSize", 1);
        mRbTextSize[mCurTextSize].setChecked(true);
    }

    private View.OnClickListener onRbTextSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button's tag is its index, set in onCreateView; the loop checks that button and
            // unchecks the others, so exactly one stays checked.
            mCurTextSize = (Integer) v.getTag();
            for (int i = 0; i < RB_TEXT_SIZE.length; i++) {
                if (i == mCurTextSize) {
                    mRbTextSize[i].setChecked(true);
                } else {
                    mRbTextSize[i].setChecked(false);
                }
            }
        }
    };

    private View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences sp = getActivity().getSharedPreferences("app", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // With no grid selection the stored background is cleared with an empty path instead
            // of keeping the old one.
            if (mCurItemIndex >= 0) {
                MediaItem item = (MediaItem) mAdapter.getItem(mCurItemIndex);
                editor.putString("logoBG", item.getFilePath());
            } else {
                editor.putString("logoBG", "");
            }
            editor.putString("title", mEtTitle.getText().toString());
            editor.putInt("textSize", mCurTextSize);
            // commit writes synchronously, so the toast and the listener run only after the new
            // values are stored.
            editor.commit();

            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();

            if (updateTitleBarListener != null) {
                updateTitleBarListener.onUpdated();
            }
        }
    };


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking a different item moves the single selection and shows its wide preview,
            // while clicking the selected item again deselects it and clears the preview; with
            // item 2 selected, clicking 4 unmarks 2, marks 4 and sets mCurItemIndex to 4, and
            // clicking 4 again leaves nothing marked and mCurItemIndex at -1.
            if (mCurItemIndex != position) {
                if (mCurItemIndex >= 0) {
                    MediaItem preItem = (MediaItem) mAdapter.getItem(mCurItemIndex);
                    preItem.setSelected(false);
                }
                MediaItem item = (MediaItem) mAdapter.getItem(position);
                item.setSelected(true);
                mCurItemIndex = position;
                mAdapter.notifyDataSetChanged();
                mIvDemoBg.setImageBitmap(BitmapUtils.createTitleBgThumbnail(item.getFilePath(), 1324, 76));
            } else {
                MediaItem item = (MediaItem) mAdapter.getItem(mCurItemIndex);
                item.setSelected(false);
                mAdapter.notifyDataSetChanged();
                mCurItemIndex = -1;
                mIvDemoBg.setImageBitmap(null);
            }

        }
    };

    /**
     * Lists only the PNG files, marking the one whose path equals the saved "logoBG". Its position
     * in this filtered list goes into mCurItemIndex, which is -1 when none is marked.
     */
    private TitleAdapter initAdapter() {
        mCurItemIndex = -1;

        String bgPath = SettingUtils.getConfig(getActivity(), "logoBG");

        List<MediaItem> list = new ArrayList<MediaItem>();

        List<File> files = SettingUtils.getTitleBgFiles(mView.getContext());
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (!SettingUtils.checkIsPng(file.getName())) continue;

            MediaItem item = new MediaItem();
            item.setFileName(file.getName());
            item.setFilePath(file.getPath());
            // For files a.jpg, b.png and c.png with c.png saved, the list holds b and c and
            // mCurItemIndex becomes 1.
            if (item.getFilePath().equals(bgPath)) {
                item.setSelected(true);
                // position in the adapter list, which skips non-PNG files
                mCurItemIndex = list.size();
            } else {
                item.setSelected(false);
            }
            // Every thumbnail is decoded up front, on the thread that calls onCreateView; a failed
            // decode leaves it null and the cell shows no image.
            item.setThumbnailImage(getImageThumbnail(file.getPath()));

            list.add(item);
        }

        return new TitleAdapter(getActivity(), list);
    }

    /**
     * Returns a 316 by 74 bitmap, or null after showing a toast if BitmapUtils throws.
     */
    private Bitmap getImageThumbnail(String imgPath) {
        Bitmap thumbImage = null;
        try {
            thumbImage = BitmapUtils.createTitleBgThumbnail(imgPath, 316, 74);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "加载图片错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return thumbImage;
    }


    /**
     * Shows each MediaItem's thumbnail and selection mark; the fragment changes the items'
     * selected flags directly and then calls notifyDataSetChanged to redraw.
     */
    class TitleAdapter extends BaseAdapter {

        List<MediaItem> items;
        private LayoutInflater listContainer;           //视图容器

        public TitleAdapter(Context context, List<MediaItem> items) {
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

            // Recycled cells keep their ViewsWrapper in the tag, so findViewById runs only when a
            // cell is first inflated; both views are set again below because a recycled cell may
            // still show another item's state.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.gv_item_title, null);
                viewsWrapper = new ViewsWrapper();
                viewsWrapper.ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
                viewsWrapper.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(viewsWrapper);
            } else {
                viewsWrapper = (ViewsWrapper) convertView.getTag();
            }

            MediaItem item = items.get(position);
            viewsWrapper.ivThumb.setImageBitmap(item.getThumbnailImage());
            viewsWrapper.ivSelected.setVisibility(item.getSelected() ? View.VISIBLE : View.GONE);
            return convertView;
        }


        class ViewsWrapper {
            ImageView ivThumb;
            ImageView ivSelected;
        }
    }

    /**
     * Implemented by the host and called after the settings are committed, so the host can react
     * to the new values.
     */
    public interface IUpdateTitleBarListener {
        void onUpdated();
    }
}
