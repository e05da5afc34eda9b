/*
 * Reads a whole file into memory and decodes it as UTF-8 text; an I/O failure propagates as
 * IOException.
 */
package com.ixtafen.ad.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CoreUtils {
    public static final class Files {
        public static String readText(File file) throws IOException {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
    }
}
