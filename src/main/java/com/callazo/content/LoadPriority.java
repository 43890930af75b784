package com.callazo.content;

/**
 * Holds the kinds of content that load, by the layer of a tile they fill.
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
