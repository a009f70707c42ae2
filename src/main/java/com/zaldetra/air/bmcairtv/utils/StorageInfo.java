package com.zaldetra.air.bmcairtv.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个可读的存储（内部存储、SD卡、U盘）的根目录
 */
public class StorageInfo {
    public String path;

    public StorageInfo(String path) {
        this.path = path;
    }

    /**
     * The mounted, readable storages, the primary external storage first. The others are found
     * from the app's external files folders, one on each storage, cut back to the storage's root.
     */
    public static List<StorageInfo> listAvailableStorage(Context context) {
        Set<String> roots = new LinkedHashSet<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                String path = dir.getAbsolutePath();
                int end = path.indexOf(File.separator + "Android" + File.separator);
                roots.add(end > 0 ? path.substring(0, end) : path);
            }
        }
        List<StorageInfo> storages = new ArrayList<>();
        for (String root : roots) {
            File file = new File(root);
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file)) && file.canRead()) {
                storages.add(new StorageInfo(root));
            }
        }
        return storages;
    }
}
