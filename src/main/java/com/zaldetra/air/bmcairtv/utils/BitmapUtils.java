package com.zaldetra.air.bmcairtv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public final class BitmapUtils {

    /**
     * Decodes the file sampled down by a power of two while both sides stay at least the
     * requested size, so a large picture does not take its full size in memory.
     */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //缩略图：缩放并居中裁剪到 width x height，文件无法解码时返回 null
    public static Bitmap createTitleBgThumbnail(String path, int width, int height) {
        Bitmap bitmap = decodeBitmapFromFile(path, width, height);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
