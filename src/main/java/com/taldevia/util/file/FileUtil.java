package com.taldevia.util.file;

import com.taldevia.util.string.StringUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

    public static boolean exists(String aPath) {
        // Null or blank paths answer false before Paths.get ever sees them.
        return !StringUtil.isEmptyOrNull(aPath) && Files.exists(Paths.get(aPath));
    }

    /**
     * Creates the directory and its missing parents; a null or empty path creates nothing.
     */
    public static void createDirectory(String aPath) throws IOException {
        if (!StringUtil.isEmptyOrNull(aPath))
        {
            // A directory that already exists is not an error.
            Files.createDirectories(Paths.get(aPath));
        }
    }
}
