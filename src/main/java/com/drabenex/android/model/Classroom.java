package com.drabenex.android.model;

/**
 * A classroom (a row of classroom). Its seat grid is a shared organization when organizationId is
 * above 0, else the grid text customOrganization kept on the classroom itself.
 */
public final class Classroom {
    public int id;
    public String name;
    public int organizationId;
    public String customOrganization;
    public byte[] mapData;

    public Classroom() {
        super();
    }

    public Classroom(final int pId, final String pName, final int pOrganizationId, final String pCustomOrganization,
                     final byte[] pMapData) {
        this.id = pId;
        this.name = pName;
        this.organizationId = pOrganizationId;
        this.customOrganization = pCustomOrganization;
        this.mapData = pMapData;
    }
}
