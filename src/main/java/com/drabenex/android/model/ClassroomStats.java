package com.drabenex.android.model;

/**
 * A student group (a row of studentgroup): a class when parentId is 0, else a subgroup of the
 * group parentId. id 0 means not saved yet.
 */
public final class ClassroomStats {
    public int id;
    public String name;
    public int parentId;

    public ClassroomStats(final int pId, final String pName, final int pParentId) {
        this.id = pId;
        this.name = pName;
        this.parentId = pParentId;
    }
}
