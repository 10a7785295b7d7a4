package com.drabenex.android.model;

/**
 * Plain mutable holder; the no-argument constructor leaves strings null, ints at 0 and female
 * false. name holds the last name.
 */
public final class Record {
    public int id;
    public String name;
    public String firstName;
    public String birthDate;
    public int classId;
    public boolean female;

    public Record() {
        super();
    }

    public Record(final int pId, final String pName, final String pFirstName, final String pBirthDate,
                  final int pClassId, final boolean pFemale) {
        this.id = pId;
        this.name = pName;
        this.firstName = pFirstName;
        this.birthDate = pBirthDate;
        this.classId = pClassId;
        this.female = pFemale;
    }
}
