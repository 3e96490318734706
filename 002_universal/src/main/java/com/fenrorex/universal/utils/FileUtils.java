/*
 * Static helpers for Android file and storage work: a prefix test against the external storage
 * directory, capacity queries through StatFs, file and folder sizes, volume discovery, path
 * splitting, and whole-file copy, read, append and write. getStorageList chains the others. It
 * takes volume paths from getVolumePaths, adjusts each one through resetUSBPath, sizes it with
 * getTotalSize and getAvailableSize, and tags it by comparing it with the external storage path.
 * The only shared state is that path, cached when the class loads. Caught failures are printed and
 * turned into a neutral return value of 0, null or false.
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
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {

    /**
     * Read once when the class loads. isInternalStored compares against this cached value, while
     * getStorageList reads the directory again on each call.
     */
    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 通过路径判断是否为内部存储
     *
     * @param path 存储的路径
     * @return true 内部存储；false 其他类型的存储
     */
    public static boolean isInternalStored(String path) {
        // An empty or null path gives false. Otherwise this is a plain prefix test: with a storage
        // path of /sdcard, /sdcard/Music/a.mp3 returns true and /mnt/usb/a.mp3 returns false.
        boolean internal = false;
        if (!TextUtils.isEmpty(path)) {
            internal = path.startsWith(externalStoragePath);
        }
        return internal;
    }

    /**
     * 获取存储设备的总容量
     *
     * @param path 存储设备的路径
     */
    public static long getTotalSize(String path) {
        // Total bytes are block size times block count; for example, 4096-byte blocks times
        // 1,000,000 blocks gives 4,096,000,000 bytes. The multiply is done in long, so large
        // volumes do not overflow int. An empty path, a missing path or any exception from StatFs
        // gives 0, and getStorageList treats 0 as a volume to skip.
        long totalSize = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                if (new File(path).exists()) {
                    StatFs statFs = new StatFs(path);
                    totalSize = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return totalSize;
    }

    /**
     * 获取存储设备的剩余容量
     *
     * @param path 存储设备的路径
     */
    public static long getAvailableSize(String path) {
        // Works like getTotalSize but counts only the blocks available to the app, so the result
        // is never more than the total. It returns 0 on an empty or missing path or on any
        // exception.
        long availableSize = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                if (new File(path).exists()) {
                    StatFs statFs = new StatFs(path);
                    availableSize = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return availableSize;
    }

    /**
     * 获取单个文件的大小
     *
     * @param file 文件
     */
    public static long getFileSize(File file) {
        // Only an existing regular file is measured. getForderSize calls this for every
        // non-directory entry it meets.
        long size = 0;
        if (file != null && file.exists() && file.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The file length is used as the file size; 0 is returned when the file is null,
                // missing, a directory, or cannot be read.
                size = file.length();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * 获取文件夹的大小，包括文件夹里面的各个文件夹的大小
     *
     * @param file 文件夹
     */
    public static long getForderSize(File file) {
        // Walks the tree breadth-first with a queue instead of recursion, so deep nesting cannot
        // overflow the stack. A non-directory root is sized directly. For each directory, its
        // files are summed as they are listed and its subdirectories are queued for later. A
        // directory whose listFiles returns null adds nothing. Example: a root with a.txt (10
        // bytes) and sub/ holding b.txt (5 bytes) adds 10 on the first pass and 5 when sub/ is
        // dequeued, giving 15.
        long size = 0;
        if (file != null && file.exists()) {
            LinkedList<File> fileQueue = new LinkedList<>();
            fileQueue.add(file);
            int childrenNum;
            File directPath;
            File[] childrenFileArray = null;
            File childrenFile;
            while (!fileQueue.isEmpty()) {
                directPath = fileQueue.removeFirst();
                if (!directPath.isDirectory()) {
                    size += getFileSize(directPath);
                    continue;
                }

                childrenFileArray = directPath.listFiles();
                childrenNum = childrenFileArray == null ? 0 : childrenFileArray.length;
                if (childrenNum <= 0) {
                    continue;
                }

                for (int i = 0; i < childrenNum; i++) {
                    childrenFile = childrenFileArray[i];
                    if (childrenFile != null) {
                        if (childrenFile.isDirectory()) {
                            fileQueue.add(childrenFile);
                        } else {
                            size += getFileSize(childrenFile);
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * 获取插接的存储信息
     */
    public static String[] getVolumePaths(Context context) {
        // The method is looked up and called by reflection. If the method is missing, access is
        // refused, or the method throws, the error is printed and null is returned, so callers
        // must handle null.
        String[] paths = null;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            paths = (String[]) storageManager.getClass().getMethod("getVolumePaths")
                    .invoke(storageManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 获取存储设备的列表，包含内部和外加的设备，如SD卡和USB
     *
     * @return 存储设备信息的列表
     */
    public static List<SdcardInfo> getStorageList(Context context) {
        // Returns null when no volume paths are found. It can return an empty list when every path
        // is skipped.
        List<SdcardInfo> storageList = null;
        String[] paths = getVolumePaths(context);
        int pathLength = paths == null ? 0 : paths.length;
        if (pathLength > 0) {
            storageList = new ArrayList<>();
            String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (String p : paths) {
                // The path is adjusted before sizing and before the internal-path comparison, so
                // both steps use the adjusted path.
                p = resetUSBPath(p);
                long totalSize = getTotalSize(p);
                // Volumes that report no capacity are left out of the list, such as a listed path
                // that does not exist.
                if (totalSize <= 0) {
                    continue;
                }
                long availableSize = getAvailableSize(p);
                SdcardInfo info = new SdcardInfo();
                info.setPath(p);
                info.setTotalSize(totalSize);
                info.setAvailableSize(availableSize);
                // Type 0 marks the volume whose path exactly equals the external storage
                // directory; every other kept volume gets type 1.
                if (p.equals(internalPath)) {
                    info.setType(0);
                } else {
                    info.setType(1);
                }
                Logger.d("store info : " + info);
                storageList.add(info);
            }
        }
        return storageList;
    }

    public static String resetUSBPath(String path) {
        // A path that contains USB or usb and names an existing directory with exactly one entry
        // is replaced by that entry's absolute path. For example, /mnt/usb with the single child
        // /mnt/usb/sda1 becomes /mnt/usb/sda1. In every other case, including zero entries,
        // several entries, or a null listing, the input comes back unchanged.
        String usbPath = path;
        if (!TextUtils.isEmpty(path)
                && (path.contains("USB") || path.contains("usb"))) {
            File usbFile = new File(path);
            if (usbFile.exists()) {
                File[] usbChildrenFiles = usbFile.listFiles();
                if (usbChildrenFiles != null && usbChildrenFiles.length == 1) {
                    usbPath = usbChildrenFiles[0].getAbsolutePath();
                }
            }
        }
        return usbPath;
    }

    /**
     * 截取文件的路径
     *
     * @param fullPath 文件全路径
     */
    public static String[] getFilePath(String fullPath) {
        // Null or empty input returns null. Otherwise the array always has two entries, and a
        // trailing slash gives an empty name: "a/" yields {"a", ""}.
        String[] paths = null;
        if (!TextUtils.isEmpty(fullPath)) {
            paths = new String[2];
            // Without a '/' the path part is "" and the name is the whole string; "a/b.txt" gives
            // {"a", "b.txt"}.
            int lastIndex = fullPath.lastIndexOf("/");
            paths[0] = lastIndex < 0 ? "" : fullPath.substring(0, lastIndex);
            paths[1] = fullPath.substring(lastIndex + 1, fullPath.length());
        }
        return paths;
    }

    public static boolean fileCopy(File source, File target) {
        // When the source does not exist, this returns false without touching the target. An
        // existing target is truncated when FileOutputStream opens it, so its old contents are
        // replaced, not appended to.
        boolean isSuccess = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            if (source.exists()) {
                if (!target.exists()) {
                    target.createNewFile();
                }

                is = new FileInputStream(source);
                os = new FileOutputStream(target);
                // Copies in 8 KiB chunks until read signals end of stream. The result becomes true
                // only after the loop finishes, so an IOException part-way through leaves it
                // false.
                byte[] buff = new byte[8 * 1024];
                int length;
                while ((length = is.read(buff)) > 0) {
                    os.write(buff, 0, length);
                    os.flush();
                }
                isSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 把指定路径的文件转成字节数组
     *
     * @param path 文件路径
     * @return 文件内容生成的字节数组
     */
    public static byte[] fileToBytes(String path) {
        // Returns null when the file does not exist, when available() reports 0, or when an
        // IOException occurs. Example: available() reports 10 and reads return 6 bytes and then
        // end of stream. The offset is then 6 and lastLength is 4, so a 6-byte array is returned.
        InputStream is = null;
        byte[] buff = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                is = new FileInputStream(file);
                // The size is taken from available(), and reads repeat until the buffer is full
                // or the stream ends.
                int length = is.available();
                if (length > 0) {
                    buff = new byte[length];
                    // A single read may return fewer bytes than asked for, so reading continues.
                    int offset = 0;
                    int count;
                    while (offset < length && (count = is.read(buff, offset, length - offset)) > 0) {
                        offset += count;
                    }
                    int lastLength = length - offset;
                    if (lastLength > 0) {
                        // The stream ended early, so only the bytes actually read are kept.
                        byte[] lastBuff = new byte[offset];
                        System.arraycopy(buff, 0, lastBuff, 0, offset);
                        buff = lastBuff;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buff;
    }

    /**
     * 把字符串追加到指定的文件中。
     *
     * @param path    文件的路径
     * @param content 追加到文件的字符串
     * @return true 追加成功；false 追加失败
     */
    public static boolean appendToFile(String path, String content) {
        // When the path is empty or the content is null or empty, nothing is written, no file is
        // created, and false is returned.
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(path)) {
            int bufferLength = content == null ? 0 : content.length();
            if (bufferLength > 0) {
                OutputStream os = null;
                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        // getParentFile() is null for a bare file name; no directory is created
                        // then.
                        if (file.getParentFile() != null && !file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                    }

                    // The true flag opens the file in append mode, so earlier contents are kept.
                    // getBytes() encodes the string with the platform default charset.
                    os = new FileOutputStream(file, true);
                    os.write(content.getBytes());
                    os.flush();
                    isSuccess = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * 把字节数组的内容转换到文件中
     *
     * @param path   文件的路径
     * @param buffer 字节数组
     * @return true 保存成功；false 保存失败
     */
    public static boolean bytesToFile(String path, byte[] buffer) {
        // Does the same checks and parent-directory creation as appendToFile, but takes bytes. A
        // null or empty array returns false and creates no file.
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(path)) {
            int bufferLength = buffer == null ? 0 : buffer.length;
            if (bufferLength > 0) {
                OutputStream os = null;
                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        if (file.getParentFile() != null && !file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                    }

                    // The file is opened without the append flag, so an existing file is truncated
                    // and afterwards holds only this buffer.
                    os = new FileOutputStream(file);
                    os.write(buffer);
                    os.flush();
                    isSuccess = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isSuccess;
    }
}
