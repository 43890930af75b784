/*
 * Plain stand-in for the outside PDF renderer library, which cannot be had here. It has no native
 * code: only the members that the app's TetraPdfLibrary and TetraPdfDocument call.
 */
package com.adobe.reader;

/**
 * Stand-in for the library's view state of one document. The stand-in keeps none, so this only
 * names the type that trimCache takes.
 */
public class ARDocViewManager
{
}
