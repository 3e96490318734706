/*
 * Static helpers for storage volumes and local files; the only shared state is the primary
 * external storage root, cached once when the class loads. getStorageList drives the volume work:
 * it gets every volume path from StorageManager by reflection, redirects USB paths through
 * resetUSBPath, measures each one with the StatFs-based size methods and marks it as primary or
 * other storage. getForderSize walks a tree and adds up getFileSize for each file it finds. The
 * copy, read and write helpers open and close their own streams, and the exceptions they catch are
 * printed and turned into 0, null or false.
 */
package com.fenrorex.universal.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.fenrorex.logger.Logger;
import com.fenrorex.universal.file.SdcardInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {
    /* 获取主存储器 */
    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 是否是内存储器路径
     * @param path
     * @return
     */
    public static boolean isInternalStored(String path){
        boolean isInternal = false;
        if (!TextUtils.isEmpty(path)){
            // Plain string prefix test on the path exactly as given, so any path under the root
            // counts; a null or empty path gives false.
            isInternal = path.startsWith(externalStorageRoot);
        }
        return isInternal;
    }


    /**
     * 获取磁盘总大小
     * @param path 磁盘路径
     * @return 总大小
     */
    public static long getTotalSize(String path){
        long total = 0;
        if (!TextUtils.isEmpty(path)){
            try {
                if (new File(path).exists()){
                    StatFs stats = new StatFs(path);
                    // Multiplied as longs, so large volumes do not overflow: 4096-byte blocks ×
                    // 1,000,000 blocks = 4,096,000,000 bytes. A missing path or a StatFs failure
                    // leaves 0.
                    total = stats.getBlockSizeLong() * stats.getBlockCountLong();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return total;
    }

    /**
     * 获取磁盘可用大小
     * @param path 磁盘路径
     * @return 磁盘可用大小
     */
    public static long getAvailableSize(String path){
        long available = 0;
        if (!TextUtils.isEmpty(path)){
            try {
                if (new File(path).exists()){
                    StatFs stats = new StatFs(path);
                    // Counts only the blocks available to the app, e.g. 4096 × 250,000 =
                    // 1,024,000,000 bytes; a missing path or an exception gives 0.
                    available = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return available;
    }

    /**
     * 计算单个文件大小
     * @param file 指定文件
     * @return 文件大小
     */
    public static long getFileSize(File file) {
        long fileSize = 0;
        // Null, missing or directory arguments give 0 and nothing is opened.
        if (file != null && file.exists() && file.isFile()){
            FileInputStream fis = null;
            try {
                // The stream is opened before the length is read, so a file that cannot be opened
                // makes the exception skip the assignment and the result stays 0.
                fis = new FileInputStream(file);
                // The length comes from the file itself, so files of 2 GB or more are reported
                // correctly here.
                fileSize = file.length();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null){
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileSize;
    }

    /**
     * 计算文件夹大小
     * @param file 指定文件目录
     * @return 文件目录大小
     */
    public static long getForderSize(File file) {
        long dirSize = 0;

        if (file != null && file.exists()) {
            // Breadth-first walk with a queue instead of recursion: directories go to the back of
            // the queue and files are summed as they are listed. Example: a root holding a.txt (10
            // bytes) and sub/b.txt (5 bytes) gives 15.
            LinkedList<File> queue = new LinkedList<>();
            queue.add(file);

            File temp;
            while (!queue.isEmpty()) {
                temp = queue.removeFirst();
                if (temp.isDirectory()) {
                    File[] files = temp.listFiles();
                    // listFiles() returns null for an unreadable directory or an I/O error; that
                    // case is treated as an empty directory.
                    int count = files == null? 0 : files.length;
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            File f = files[i];
                            if (f != null){
                                if (f.isDirectory()) {
                                    queue.add(f);
                                } else {
                                    dirSize += getFileSize(f);
                                }
                            }
                        }
                    }
                } else {
                    // Reached only when the starting File is not a directory, so a plain file
                    // returns its own size.
                    dirSize += getFileSize(temp);
                }
            }
        }
        return dirSize;
    }

    /**
     * 获取所有存储器路径
     * @param context
     */
    public static String[] getVolumePaths(Context context){
        String[] paths = null;
        try {
            // getVolumePaths is called by reflection, so only the three reflection exceptions
            // below are caught and give null; any other exception reaches the caller.
            StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            paths = (String[]) getVolumePaths.invoke(storageManager);
        }catch (NoSuchMethodException e){
            e.printStackTrace();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }catch (InvocationTargetException e){
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 获取磁盘信息，内存和U盘
     * @param context
     * @return 磁盘结合
     */
    public static List<SdcardInfo> getStorageList(Context context){
        // Stays null when no volume paths are found; otherwise the list can still be empty if
        // every volume measures 0 bytes.
        List<SdcardInfo> list = null;
        int count = 0;
        String[] volumePaths = getVolumePaths(context);
        count = volumePaths == null? 0 : volumePaths.length;
        if (count > 0){
            list = new ArrayList<>();
            // Volumes that equal this root after USB correction get type 0, and all others get
            // type 1.
            String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (String volumePath : volumePaths) {
                volumePath = resetUSBPath(volumePath);
                SdcardInfo info;
                long total = getTotalSize(volumePath);
                // Volumes with a total of 0 (missing, not mounted, or StatFs failed) are left out
                // of the list.
                if (total > 0){
                    long available = getAvailableSize(volumePath);
                    info = new SdcardInfo();
                    info.setPath(volumePath);
                    info.setTotalSize(total);
                    info.setAvailableSize(available);
                    if (volumePath.equals(externalRoot)){
                        info.setType(0);
                    } else{
                        info.setType(1);
                    }
                    Logger.d("store info : " + info);
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * 修正U盘路径
     * 路径含 USB 且该目录下存在且仅存在一个子项时, 使用该子项路径作为U盘根目录.
     * @param path
     * @return 修正后的路径
     */
    public static String resetUSBPath(String path){
        String real = path;
        // Only the exact spellings "USB" and "usb" match, not "Usb". Example: "/storage/usb0"
        // whose only entry is "/storage/usb0/sda1" returns the child path; with no entries or
        // several entries the path comes back unchanged.
        if (!TextUtils.isEmpty(path) && (path.contains("USB") || path.contains("usb"))){
            File file = new File(path);
            if (file.exists()){
                File[] files = file.listFiles();
                if (files != null && files.length == 1){
                    real = files[0].getAbsolutePath();
                }
            }
        }
        return real;
    }

    /**
     * 得到指定路径的 父路径、文件名, 规定
     * index=0, parentPath
     * index=1, fileName
     * @param filePath
     * @return
     */
    public static String[] getFilePath(String filePath){
        String[] paths = null;
        if (!TextUtils.isEmpty(filePath)){
            // With no "/" the index is -1; the parent is then "" and the whole path is the name.
            int index = filePath.lastIndexOf("/");
            paths = new String[2];
            // Examples: "/a/b/c.txt" has index 4 and gives {"/a/b", "c.txt"}; "/c.txt" has index 0
            // and gives {"", "c.txt"}; "/a/" gives {"/a", ""}. A null or empty path returns null.
            paths[0] = index < 0 ? "" : filePath.substring(0, index);
            paths[1] = filePath.substring(index + 1, filePath.length());
        }
        return paths;
    }

    /**
     * 文件拷贝
     * @param source 原始文件
     * @param dest 目标文件
     * @return 是否拷贝成功
     */
    public static boolean fileCopy(File source, File dest){
        boolean result = false;
        OutputStream fout = null;
        InputStream fin = null;

        try{
            // A missing source returns false and leaves dest untouched; an existing dest is
            // truncated when the output stream opens.
            if (source.exists()){
                if(!dest.exists()){
                    dest.createNewFile();
                }
                fin = new FileInputStream(source);
                fout = new FileOutputStream(dest);

                byte[] buffer = new byte[8192];
                int len = 0;
                // read() returns -1 at end of file, which ends the loop. Each chunk is flushed
                // before the next read. An IOException in the middle can leave dest partly written
                // and returns false.
                while((len = fin.read(buffer)) > 0) {
                    fout.write(buffer, 0, len);
                    fout.flush();
                }
                result = true;
            }
        }catch(IOException e) {
            e.printStackTrace();
        } finally{
            try{
                if(fin != null){
                    fin.close();
                }
                if (fout != null){
                    fout.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 将文件转换为二进制数据
     * @param filePath 文件地址
     * @return 二进制数据
     */
    public static byte[] fileToBytes(String filePath){
        byte[] data = null;
        InputStream fileInputStream = null;
        try {
            File file = new File(filePath);
            if (file.exists()){
                fileInputStream = new FileInputStream(file);
                // available() sets the buffer size; an empty file (size 0) leaves data as null.
                int size = fileInputStream.available();
                if (size > 0){
                    data = new byte[size];
                    // Math.max turns an end-of-stream -1 into 0 so the remainder is worked out
                    // from a count that is not negative.
                    int len = Math.max(fileInputStream.read(data), 0);
                    // 一次未读完时读取剩余部分
                    int rest = size - len;
                    if (rest > 0){
                        byte[] temp = new byte[rest];
                        // Reads until the array is full or the stream ends; on an early end the
                        // array is cut to the bytes actually read.
                        int n;
                        while (rest > 0 && (n = fileInputStream.read(temp, 0, rest)) > 0){
                            System.arraycopy(temp, 0, data, len, n);
                            len += n;
                            rest -= n;
                        }
                        if (rest > 0){
                            data = Arrays.copyOf(data, len);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null){
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 字节流数据写入文件，追加方式
     * @param filePath 文件路径
     * @param content 字节流
     * @return 是否追加成功
     */
    public static boolean appendToFile(String filePath, String content){
        boolean result = false;
        // Null or empty content returns false before any file or directory is created.
        if (!TextUtils.isEmpty(filePath) && (content == null ? 0 : content.length()) > 0){
            OutputStream fos = null;
            try {
                File file = new File(filePath);
                if (!file.exists()){
                    File parent = file.getParentFile();
                    // getParentFile() is null for a bare file name; no directory is created then.
                    if (parent != null && !parent.exists()){
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }
                // The true flag opens the file in append mode, so existing bytes are kept and the
                // content goes after them; getBytes() uses the platform default charset.
                fos = new FileOutputStream(file, true);
                fos.write(content.getBytes());
                fos.flush();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null){
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 字节流数据写入文件
     * @param filePath 文件路径
     * @param array 字节流
     * @return 是否写入成功
     */
    public static boolean bytesToFile(String filePath, byte[] array){
        boolean result = false;
        // A null or zero-length array returns false without touching the file system.
        if (!TextUtils.isEmpty(filePath) && (array == null ? 0 : array.length) > 0){
            OutputStream fos = null;
            try {
                File file = new File(filePath);
                if (!file.exists()){
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()){
                        parent.mkdirs();
                    }
                    file.createNewFile();
                } else {
                    // A directory at the path is deleted and replaced by an empty file.
                    // File.delete removes only an empty directory; if the directory is still
                    // there, opening the stream throws and the method returns false.
                    if (file.isDirectory()) {
                        file.delete();
                        Logger.i("crate new file state : " + file.createNewFile());
                    }
                }
                // Opened without append, so an existing file is truncated and holds only the new
                // bytes.
                fos = new FileOutputStream(file);
                fos.write(array);
                fos.flush();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null){
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
