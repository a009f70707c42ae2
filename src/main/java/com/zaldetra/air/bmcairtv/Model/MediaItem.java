/*
 * A mutable holder for one file in a settings list, with its path, name, selected flag and a
 * thumbnail for display.
 */
package com.zaldetra.air.bmcairtv.Model;

import android.graphics.Bitmap;

/**
 * 设置页面中可选的图片或视频文件
 */
public class MediaItem {
    private String filePath;
    private String fileName;
    private boolean isSelected;
    /**
     * The thumbnail bitmap is held for as long as this item is.
     */
    private Bitmap thumbnailImage;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Bitmap getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(Bitmap thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }
}
