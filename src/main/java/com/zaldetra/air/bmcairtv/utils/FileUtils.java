/*
 * Appends text lines to a file on storage, creating the folder and the file first when missing;
 * writeTxtToFile calls makeFilePath, which calls makeRootDirectory.
 */
package com.zaldetra.air.bmcairtv.utils;

import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

public class FileUtils {
    public static void writeTxtToFile(String strcontent, String filePath, String fileName) throws Exception {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        // The path is joined by plain concatenation, so filePath must end with a separator, e.g.
        // logs/ plus a.txt gives logs/a.txt.
        String strFilePath = filePath+fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        File file = new File(strFilePath);
        if (!file.exists()) {
            Log.d("TestFile", "Create the file:" + strFilePath);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // Mode rwd writes file content through to storage on each write; seeking to the current
        // length makes every call append after the existing text rather than overwrite it.
        RandomAccessFile raf = new RandomAccessFile(file,"rwd");
        try {
            raf.seek(file.length());
            // getBytes uses the platform default charset.
            raf.write(strContent.getBytes());
        } finally {
            raf.close();
        }
    }

    /**
     * 生成文件
     */
    public static File makeFilePath(String filePath, String fileName) throws Exception {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any creation failure reaches callers as this generic exception.
            throw new Exception("生成文件错误");
        }
        return file;
    }

    /**
     * 生成文件夹
     */
    public static void makeRootDirectory(String filePath) throws Exception {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdirs also creates the missing parent folders.
                file.mkdirs();
            }
        } catch (Exception e) {
            Log.i("error:", e+"");
            throw new Exception("生成文件夹错误");
        }
    }
}
