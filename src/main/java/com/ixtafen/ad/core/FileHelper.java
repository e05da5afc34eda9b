/*
 * Package-private wrappers over java.io.File that report the outcome as a boolean.
 * createParentDirs also returns true when the parent directory already exists.
 */
package com.ixtafen.ad.core;

import java.io.File;

final class FileHelper {
    static boolean delete(String path) {
        return new File(path).delete();
    }

    static boolean createParentDirs(String path) {
        File parent = new File(path).getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }

    static boolean rename(File from, File to) {
        return from.renameTo(to);
    }
}
