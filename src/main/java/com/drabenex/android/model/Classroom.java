package com.drabenex.android.model;

/**
 * A classroom (a row of classroom). Its seat grid is a shared organization when organizationId is
 * above 0, else the grid text mapName kept on the classroom itself.
 */
public final class Classroom {
    public int id;
    public String name;
    public int organizationId;
    public String mapName;
    public byte[] mapData;

    public Classroom() {
        super();
    }

    public Classroom(final int pId, final String pName, final int pOrganizationId, final String pMapName,
                     final byte[] pMapData) {
        this.id = pId;
        this.name = pName;
        this.organizationId = pOrganizationId;
        this.mapName = pMapName;
        this.mapData = pMapData;
    }
}
