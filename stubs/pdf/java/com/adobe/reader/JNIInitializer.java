/*
 * Plain stand-in for the outside PDF renderer library, which cannot be had here. It has no native
 * code: only the members that the app's TetraPdfLibrary and TetraPdfDocument call.
 */
package com.adobe.reader;

/**
 * Stand-in for the loader of the library's native code.
 */
public class JNIInitializer
{
    /**
     * The stand-in renders in Java, so there is nothing to load: the library is always ready.
     */
    public static boolean ensureInit(String nativeLibraryPath)
    {
        return true;
    }
}
