/*
 * Plays advertising content as either a rotating sequence of images or a looping list of videos,
 * based on the "adMode" setting in the "app" preferences. onCreateView builds the view once and
 * calls play() every time, which reloads the settings and the file list. In image mode, a Timer
 * posts UPDATE_AD_IMAGE to the Handler, which calls showAdImage to show the next decoded image. In
 * video mode, the completion and error listeners call playNext, which steps through mPlayFiles in
 * a circle. onResume and onPause start and stop the timer or the video, depending on the mode that
 * play() last loaded.
 */
package com.zaldetra.air.bmcairtv.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.BitmapUtils;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainAdVideoFragment extends Fragment {
    private final String TAG=getClass().getSimpleName();

    private Context mContext;
    private View mView;
    /**
     * This is the index of the next video to play, not the one currently playing.
     */
    private int mPos=0;
    private VideoView mVideoView;
    List<Uri> mPlayFiles;
    private int mAdMode;

    private List<File> mAdImageFiles;
    private int mAdImageReplayTime;
    /**
     * This is the index of the next image to show. It is −1 when no image is available.
     */
    private int mAdImageIdx;
    private ImageView mIvImageAd;
    private Timer mAdImageTimer;

    /**
     * Holds the bitmap currently shown, so that it can be recycled once a different one replaces
     * it.
     */
    private Bitmap mCurBmp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // The view and listeners are created only once. On later calls the cached view is
        // returned, but play() still runs again.
        if (mView == null) {
            mContext = container.getContext();
            final View view = inflater.inflate(R.layout.fragment_main_ad, container, false);


            mVideoView = (VideoView) view.findViewById(R.id.videoView);
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        Log.v(TAG, "Media Error,Server Died" + extra);
                    } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        Log.v(TAG, "Media Error,Error Unknown " + extra);
                    }

                    // On an error the player moves to the next file, so one bad video does not
                    // stop the loop.
                    playNext();
                    return true;// 不会触发Completion事件
                }
            });
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i(TAG, "onCompletion");
                    playNext();
                }
            });

            mIvImageAd = (ImageView) view.findViewById(R.id.iv_image_ad);

            mView = view;
        }
        play();
        return mView;
    }

    /**
     * Loads the file at mPos, then moves mPos forward with wraparound. With 3 files and mPos at 2,
     * the third file plays and mPos resets to 0. An empty list does nothing.
     */
    private void playNext() {
        if (mPlayFiles.size() > 0) {
            mVideoView.setVideoURI(mPlayFiles.get(mPos));
            mPos++;
            if (mPos >= mPlayFiles.size()) {
                mPos = 0;
            }
            mVideoView.start();
        }
    }

    private void play() {
        Log.d(TAG, "play");

        // getActivity() must be attached at this point, because play() is called from
        // onCreateView.
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        mAdMode = sharedPreferences.getInt("adMode", 0);
        // The stored default of 0 selects image mode. Any other value selects video mode.
        if(mAdMode==0){
            mVideoView.setVisibility(View.GONE);
            mIvImageAd.setVisibility(View.VISIBLE);
            mVideoView.pause();

            Set<String> selectedFileName = sharedPreferences.getStringSet("imageAd", new HashSet<String>());
            // The interval is in seconds and defaults to 10. A value of 0 turns rotation off in
            // startAdImageTimer.
            mAdImageReplayTime = sharedPreferences.getInt("imageAdTime", 10);
            mAdImageFiles = SettingUtils.getAvailableFiles(selectedFileName);
            if (mAdImageFiles != null && mAdImageFiles.size() > 0) {
                mAdImageIdx = 0;
                showAdImage();
            } else {
                // Setting −1 and a null bitmap marks that there is nothing to show. The ImageView
                // is cleared so it shows no image.
                mAdImageFiles = null;
                mAdImageIdx = -1;
                mIvImageAd.setImageBitmap(null);
            }
        }else{
            mVideoView.setVisibility(View.VISIBLE);
            mIvImageAd.setVisibility(View.GONE);

            Set<String> selectedFiles = SettingUtils.getSelectedFileName(this.getActivity());
            List<File> fileList = SettingUtils.getAvailableFiles(selectedFiles);
            List<Uri> playFiles = new ArrayList<Uri>();
            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                playFiles.add(Uri.fromFile(file));
            }
            mPlayFiles = playFiles;
            // Playback always starts again from the first file after a reload.
            mPos = 0;
            playNext();
        }
    }

    private void showAdImage() {
        if(mAdImageFiles==null || mAdImageFiles.size()==0)
            return;

        // Wraps the index back to the first image. For example, with 3 files an index of 3 goes
        // back to 0.
        if (mAdImageIdx >= mAdImageFiles.size()) {
            mAdImageIdx = 0;
        }

        String path = mAdImageFiles.get(mAdImageIdx).getAbsolutePath();
        // The index moves forward before decoding, so a file that fails to decode is skipped on
        // the next tick.
        mAdImageIdx++;

        Bitmap bitmap = null;
        try {

            bitmap = BitmapUtils.decodeBitmapFromFile(path, 1600, 990);
        } catch (Exception e) {
            // On failure a toast is shown and bitmap stays null, so the ImageView is cleared
            // below.
            Toast.makeText(this.getActivity(), "加载广告图片错误："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        mIvImageAd.setImageBitmap(bitmap);
        // The old bitmap is recycled only after the ImageView holds the new one. It is not
        // recycled when it is the same object.
        if(mCurBmp!=null && !mCurBmp.isRecycled() && ! mCurBmp.equals(bitmap)){
            mCurBmp.recycle();
        }
        mCurBmp = bitmap;
    }

    /**
     * Timer tasks run on the Timer's own thread. They post here, so showAdImage runs on the thread
     * whose Looper this Handler took when the fragment was constructed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyMessage.UPDATE_AD_IMAGE:
                    showAdImage();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected void sendMessage(int what) {
        Message.obtain(handler, what).sendToTarget();
    }

    private void startAdImageTimer() {
        // Cancelling first ensures that only one timer schedules updates at a time.
        stopAdImageTimer();
        // A single image is shown once and needs no timer, nor does a time of 0 ("无").
        if (mAdImageFiles != null && mAdImageFiles.size() > 1 && mAdImageReplayTime > 0) {
            mAdImageTimer = new Timer();
            // Delay and period are both the replay seconds times 1000, so 10 gives 10000 ms.
            mAdImageTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG,"AdImageTimer run");
                    sendMessage(MyMessage.UPDATE_AD_IMAGE);
                }
            }, mAdImageReplayTime * 1000, mAdImageReplayTime * 1000);
        }
    }

    private void stopAdImageTimer() {
        if (mAdImageTimer != null) {
            mAdImageTimer.cancel();
            mAdImageTimer = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // mAdMode comes from the last play() call, which runs in onCreateView before onResume.
        if(mAdMode==0){
            startAdImageTimer();
        }else{
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer stops image rotation while the fragment is paused. In video mode,
        // pausing keeps the current position for the next start().
        if(mAdMode==0){
            stopAdImageTimer();
        }else{
            mVideoView.pause();
        }
    }


    class MyMessage {
        /**
         * This is the only message code that handleMessage acts on.
         */
        public static final int UPDATE_AD_IMAGE = 4; //更新广告页面
    }
}
