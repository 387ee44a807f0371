package com.taldevia.lang;

import java.io.File;

/**
 * One shared entry point to the Java platform services that the library uses.
 */
public class JavaInterface {

    /**
     * Built during class initialization, so every caller shares one instance without locking.
     */
    private static final JavaInterface instance = new JavaInterface();
    private final IOInterface ioInterface = new IOInterface();

    public static JavaInterface getInstance() {
        return instance;
    }

    public IOInterface getIOInterface() {
        return ioInterface;
    }

    public static class IOInterface {
        public File getFile(String aPath) {
            // Only wraps the path; the file need not exist.
            return new File(aPath);
        }
    }
}
