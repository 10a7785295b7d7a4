package com.drabenex.android.model;

/**
 * Plain mutable holder; the no-argument constructor leaves strings null, ints at 0 and selected
 * false.
 */
public final class Record {
    public int id;
    public String name;
    public String title;
    public String note;
    public int order;
    public boolean selected;

    public Record() {
        super();
    }

    public Record(final int pId, final String pName, final String pTitle, final String pNote,
                  final int pOrder, final boolean pSelected) {
        this.id = pId;
        this.name = pName;
        this.title = pTitle;
        this.note = pNote;
        this.order = pOrder;
        this.selected = pSelected;
    }
}
