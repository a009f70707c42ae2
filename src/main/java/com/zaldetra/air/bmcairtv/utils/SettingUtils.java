/*
 * Stores app settings in shared preferences and finds media files on storage. The selected file
 * paths live as a string set under key files in preference file video, and other settings as
 * strings in preference file app. Media lookups scan one of four fixed folder names under each
 * storage root from StorageInfo.listAvailableStorage, which is fetched once and kept in mStorages;
 * getAvailableFiles then filters stored paths down to files that still exist and can be read.
 */
package com.zaldetra.air.bmcairtv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingUtils {


    public static Set<String> getSelectedFileName(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("video", Context.MODE_PRIVATE);
        // Returns an empty set when nothing has been saved.
        return  preferences.getStringSet("files",new HashSet<String>());
    }
    public static void setSelectedFileName(Context context,Set<String> data){
        SharedPreferences preferences = context.getSharedPreferences("video", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("files",data);
        // apply writes to disk asynchronously, so a read right after sees the in-memory value.
        editor.apply();
    }

    public static void setConfig(Context context,String name,String value){
        SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name,value);
        editor.apply();
    }

    public static String getConfig(Context context,String name){
        SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // Returns null for a name never set.
        return preferences.getString(name,null);
    }

    /**
     * The indexes matter: getVideoFiles uses 0, getTitleBgFiles 1, getAdImgFiles and
     * getAdImagePath 2, getImageAdFiles 3.
     */
    static final String[] PATHS = {
            "视频广告",
            "标题图片",
            "广告位图片",
            "广告图片",
    };
    static final HashSet<String> VIDEO_EXT ;
    static final HashSet<String> PNG_EXT;
    static final HashSet<String> IMAGE_EXT;
    static {
        VIDEO_EXT = new HashSet<String>();
        VIDEO_EXT.add("mp4");
        VIDEO_EXT.add("avi");
        VIDEO_EXT.add("mpeg4");
        VIDEO_EXT.add("3gp");
        VIDEO_EXT.add("mkv");

        PNG_EXT = new HashSet<String>();
        PNG_EXT.add("png");

        IMAGE_EXT = new HashSet<String>();
        IMAGE_EXT.add("png");
        IMAGE_EXT.add("jpg");
        IMAGE_EXT.add("bmp");
        IMAGE_EXT.add("jpeg");
    }

    private static String AD_IMAGE_DIR = null;

    public static boolean checkFile(String fileName,HashSet<String> extHashSet) {
        // Takes the text after the last dot and lowercases it, so Clip.MP4 gives mp4; a name
        // without a dot is compared whole, since lastIndexOf returns -1.
        String type = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
        return extHashSet.contains(type);
    }

    public static boolean checkIsVideo(String fName) {
        return checkFile(fName,VIDEO_EXT);
    }
    public static boolean checkIsPng(String name){
        return checkFile(name,PNG_EXT);
    }
    public static boolean checkIsImage(String name){
        return checkFile(name,IMAGE_EXT);
    }


    public static void checkDirs() {
    }

    private static List<StorageInfo> mStorages = null;

    public static List<StorageInfo> getStorages(Context context){
        // The storage list is built on the first call and reused for every later call.
        if(mStorages == null) {
            mStorages = StorageInfo.listAvailableStorage(context);
        }
        return mStorages;
    }

    public static List<File> getVideoFiles(Context context){
        return getFiles(context,PATHS[0]);
    }

    public static List<File> getTitleBgFiles(Context context){
        return getFiles(context,PATHS[1]);
    }

    public static List<File> getAdImgFiles(Context context){
        return getFiles(context,PATHS[2]);
    }

    public static List<File> getImageAdFiles(Context context){
        return getFiles(context,PATHS[3]);
    }

    public static String getAdImagePath(Context context,String fileName){
        List<StorageInfo> storageList = getStorages(context);
        // Storages are tried in list order and the first readable match wins; null means no
        // storage holds the file.
        for (StorageInfo item : storageList) {
            String s = item.path + File.separator + PATHS[2] + File.separator + fileName;
            File file = new File(s);
            if(file.exists() && file.canRead()){
                return s;
            }
        }
        return null;
    }

    public static List<File> getFiles(Context context,String dir){
        List<StorageInfo> storageList = getStorages(context);
        List<File> fileList = new ArrayList<>();
        // Entries from the same folder on every storage are merged, storage by storage; subfolders
        // are included too, as no extension filter is applied.
        for (StorageInfo item : storageList) {
                String filePath = item.path + File.separator + dir;
                File fileDir = new File(filePath);
                if(fileDir.exists() && fileDir.canRead()) {
                    File[] fileArr = fileDir.listFiles();
                    // listFiles() returns null when the path is not a directory
                    if (fileArr != null) {
                        for (File f : fileArr) {
                            fileList.add(f);
                        }
                    }
                }
        }
        return fileList;
    }

    public static List<File> getAvailableFiles(Set<String> selectedFiles){
        List<File> availableFiles = new ArrayList<>();

        // A null or empty set gives an empty list; paths that no longer exist or can't be read are
        // dropped.
        if(selectedFiles!=null && selectedFiles.size()>0) {
            for (String filePath : selectedFiles) {
                File file = new File(filePath);
                if (file.exists() && file.canRead()) {
                    availableFiles.add(file);
                }
            }
        }
        return availableFiles;
    }

}
