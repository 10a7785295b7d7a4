/*
 * Holds an id, a name and raw bytes; the array reference is fixed, the id and name can change.
 */
package com.drabenex.android.model;

public final class Attachment {
    public int id;

    public String name;
    public final byte[] data;

    public Attachment(final int pId, final String pName, final byte[] pData) {
        this.id = pId;
        this.name = pName;
        this.data = pData;
    }
}
