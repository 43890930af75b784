package com.callazo.content;

/**
 * Load priorities of content.
 */
public class LoadPriority
{
    /**
     * The layer of a tile that a content view fills: the placeholder behind, the content, and the
     * viewport layer above the content.
     */
    public static enum ContentType
    {
        TILE_BACKGROUND,
        TILE_FOREGROUND,
        TILE_VIEWPORT
    }

    private LoadPriority()
    {
    }
}
