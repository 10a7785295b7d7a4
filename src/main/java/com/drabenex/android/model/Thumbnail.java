/*
 * Mutable holder of an id and raw bytes; the no-argument constructor leaves id 0 and data null.
 */
package com.drabenex.android.model;

public final class Thumbnail {
    public int id;

    public byte[] data;

    public Thumbnail() {
        super();
    }

    public Thumbnail(final int pId, final byte[] pData) {
        this.id = pId;
        this.data = pData;
    }
}
