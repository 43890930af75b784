package com.callazo.utils;

import java.io.File;

/**
 * A storage volume, rooted at a directory.
 */
public class StorageLocation {
    private final File _root;

    public StorageLocation(File root) {
        _root = root;
    }

    public File getRoot() {
        return _root;
    }

    public boolean canWrite() {
        return _root.canWrite();
    }
}
