package com.callazo.foliomodel;

/**
 * One tile of an article page: its content and an optional low-resolution thumbnail shown while the
 * content loads.
 */
public class Tile {
    public Asset browseThumbnail;
    public Asset content;
}
