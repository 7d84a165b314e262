/*
 * Recursively deletes a directory's contents, and the directory itself when asked.
 */
package com.lornelia.tcpx.util;

import java.io.File;

public class StorageCleanUtils {

    /**
     * 删除文件，或文件夹下的全部内容
     * @param deleteThisPath 是否删除文件夹本身
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        // A null listing means a plain file or an unlistable path, and it is deleted even when
        // deleteThisPath is false.
        if (deleteThisPath || files == null) {
            file.delete();
        }
    }
}
