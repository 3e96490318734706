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

/**
 *
 * Description :file tool.
 */

public class FileUtils {

    /**
     * Read once at class load; isInternalStored compares against this cached value.
     */
    private final static String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * check file is internal stored.
     * @param path    file path.
     * @return       boolean type file is interal stored .
     */
    public static boolean isInternalStored(String path){
        boolean ret = false;
        if(!TextUtils.isEmpty(path)){
            // Plain prefix match, so any path under the external storage root counts, including
            // sibling names sharing the prefix.
            ret = path.startsWith(externalStorageRoot);
        }
        return ret;
    }

    /**
     * get the astorage store space by bytes.
     * @param path     storage path.
     * @return         bytes count.
     */
    public static long getTotalSize(String path){
        long ret = 0;
        if(!TextUtils.isEmpty(path)){
            try{
                final File storeFile = new File(path);
                if(storeFile.exists()){
                    StatFs statFs = new StatFs(path);
                    // Multiplied as longs, so volumes above 2 GB do not overflow; returns 0 when
                    // the path is missing or StatFs throws.
                    ret = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * get the astorage available store space by bytes.
     * @param path     storage path.
     * @return         available store space bytes count.
     */
    public static long getAvailableSize(String path){
        long ret = 0;
        if(!TextUtils.isEmpty(path)){
            try{
                final File storeFile = new File(path);
                if(storeFile.exists()){
                    StatFs statFs = new StatFs(path);
                    // Counts only blocks available to the app, not reserved blocks, so it can be
                    // below total minus used.
                    ret = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * get file size by file object.
     * @param f      file object.
     * @return       file bytes count.
     */
    public static long getFileSize(File f) {
        long ret = 0;
        if (f != null && f.exists() && f.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                // The channel size is a long, so sizes above Integer.MAX_VALUE bytes are read
                // correctly.
                try {
                    ret = fis.getChannel().size();
                } finally {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * get file size by file object.
     * note : contain the fold and files in the fold.
     * @param f      file object.
     * @return       file bytes count.
     */
    public static long getForderSize(File f) {
        long ret = 0;
        if (f != null && f.exists()) {
            // Breadth-first walk with an explicit queue, avoiding recursion depth limits on deep
            // trees.
            LinkedList<File> mLinkedList = new LinkedList<File>();
            mLinkedList.add(f);
            FileInputStream mFis = null;
            File mFile = null;
            int tListSize = 0;
            File[] tFiles = null;
            while (!mLinkedList.isEmpty()) {
                mFile = mLinkedList.removeFirst();
                if (mFile.isDirectory()) {
                    tFiles = mFile.listFiles();
                    // listFiles returns null when the directory can't be read; such directories
                    // add 0.
                    tListSize = tFiles == null ? 0 : tFiles.length;
                    if (tListSize > 0) {
                        for (int i = 0; i < tListSize; i++) {
                            File tempFile = tFiles[i];
                            if (tempFile != null) {
                                if (tempFile.isDirectory()) {
                                    mLinkedList.add(tempFile);
                                } else {
                                    ret += getFileSize(tempFile);
                                }
                            }
                        }
                    }
                } else {
                    // Reached only when the starting file itself is a regular file.
                    ret += getFileSize(mFile);
                }
            }
        }
        return ret;
    }

    /**
     * get the volume paths from StorageManager.
     * @param context     context.
     * @return            array of volume path list.
     */
    public static String[] getVolumePaths(Context context){
        String[] ret = null;
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is looked up by reflection because it is not public API; any failure
            // leaves the result null.
            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
            // A SecurityException or ClassCastException here is not caught and propagates to the
            // caller.
            ret = (String[]) getVolumePaths.invoke(sm);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * get the storage info list.
     * @param context        context.
     * @return              storage info list.
     */
    public static List<SdcardInfo> getStorageList(Context context){
        List<SdcardInfo> ret = null;
        String[] volumns = getVolumePaths(context);
        // A null volume array yields a null list, not an empty one; callers must check for null.
        int count = volumns == null ? 0 : volumns.length;
        if(count > 0){
            ret = new ArrayList<>();
            final String rootStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            for(String path : volumns){
                // Must run before the size checks, so sizes are measured on the resolved mount
                // entry.
                path = resetUSBPath(path);
                long totalSize = getTotalSize(path);
                // Volumes reporting 0 bytes (unmounted or unreadable) are left out of the list.
                if(totalSize > 0){
                    long availableSize = getAvailableSize(path);
                    SdcardInfo sdcardInfo = new SdcardInfo();
                    sdcardInfo.setPath(path);
                    sdcardInfo.setTotalSize(totalSize);
                    sdcardInfo.setAvailableSize(availableSize);
                    // 0: internal storage, 1: external storage
                    if(path.equals(rootStoragePath)){
                        sdcardInfo.setType(0);
                    }else{
                        sdcardInfo.setType(1);
                    }
                    Logger.d("store info : "+sdcardInfo);
                    ret.add(sdcardInfo);
                }
            }
        }
        return ret;
    }

    /**
     * reset the usb path: if the usb directory holds exactly one entry, that entry's path is used.
     * @param def     usb path.
     * @return        the path of the single entry, or the given path.
     */
    public static String resetUSBPath(String def) {
        String ret = def;
        if(!TextUtils.isEmpty(def)){
            // Matches only "USB" or "usb" in the path, not mixed case such as "Usb".
            if(def.contains("USB") || def.contains("usb")){
                File file = new File(def);
                if(file.exists()){
                    File[] files = file.listFiles();
                    // Only a single child is taken as the real mount point, e.g. /mnt/usb/sda1;
                    // with zero or several children the given path is kept.
                    if(files != null && files.length == 1){
                        ret = files[0].getAbsolutePath();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * get file path.
     * @param fullPath     file path.
     * @return             path and file name.
     */
    public static String[] getFilePath(String fullPath){
        String[] ret = null;
        if(!TextUtils.isEmpty(fullPath)){
            ret = new String[2];
            // With no "/" the path part is empty and the name is the whole string;
            // "/a/b.txt" gives ["/a", "b.txt"].
            int lastIndex = fullPath.lastIndexOf("/");
            ret[0] = fullPath.substring(0, Math.max(lastIndex, 0));
            ret[1] = fullPath.substring(lastIndex + 1, fullPath.length());
        }
        return ret;
    }

    public static boolean fileCopy(File source, File target){
        boolean ret = false;
        // A null source or target throws NullPointerException; a missing source returns false
        // without touching target.
        if(source.exists()){
            InputStream is = null;
            OutputStream os = null;
            try {
                if(!target.exists()){
                    target.createNewFile();
                }
                is = new FileInputStream(source);
                // FileOutputStream truncates an existing target, so older content is replaced.
                os = new FileOutputStream(target);
                byte[] buf = new byte[8 * 1024];
                int len = 0;
                // Loops until read returns -1; a zero-byte read on a blocking file stream does not
                // happen.
                while((len = is.read(buf)) > 0){
                    os.write(buf, 0, len);
                    os.flush();
                }
                // Set only after the last chunk is written, so a mid-copy IOException returns
                // false and may leave a partial target.
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try{
                    if(is != null){
                        is.close();
                    }
                    if(os != null){
                        os.close();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    /**
     * file convert to byte array-
     * @param filePath       file path.
     * @return                byte array.
     */
    public static byte[] fileToBytes(String filePath){
        byte[] ret = null;
        InputStream is = null;
        try{
            File file = new File(filePath);
            if(file.exists()){
                is = new FileInputStream(file);
                // available() is taken as the file length; an empty file returns null rather than
                // an empty array.
                int size = is.available();
                if(size > 0){
                    ret = new byte[size];
                    // A single read may return fewer bytes than requested, so reading continues
                    // until the array is full; on an early end the array is cut to the bytes read.
                    int fore = 0;
                    int len;
                    while(fore < size && (len = is.read(ret, fore, size - fore)) > 0){
                        fore += len;
                    }
                    if(fore < size){
                        ret = Arrays.copyOf(ret, fore);
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            try{
                if(is != null){
                    is.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * write the byte data to file.
     * @param to      file path.
     * @param from    byte data.
     * @return       write result.
     */
    public static boolean bytesToFile(String to, byte[] from){
        boolean ret = false;
        // A null or empty byte array is rejected and false is returned without creating the file.
        if(!TextUtils.isEmpty(to) && (from == null ? 0 : from.length) > 0){
            OutputStream os = null;
            try {
                File writeFile = new File(to);
                if(!writeFile.exists()){
                    // getParentFile is null for a bare file name; no directory is created then.
                    File parentFile = writeFile.getParentFile();
                    if(parentFile != null && !parentFile.exists()){
                        parentFile.mkdirs();
                    }
                    writeFile.createNewFile();
                }
                os = new FileOutputStream(writeFile);
                os.write(from);
                os.flush();
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(os != null){
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

}
