package com.drabenex.android.model;

/**
 * One student's entry for one list (a row of ttlistelt): a number (a mark, a count, 1 for a ticked
 * box) and a text (a letter, free text, or ";"-separated 0/1 flags of colour codes). id 0 means
 * not saved yet.
 */
public final class Assignment {
    public int id;
    public int ttListId;
    public int studentId;
    public String text;
    public float value;
    public String date;

    public Assignment() {
        super();
    }

    public Assignment(final int pId, final int pTtListId, final int pStudentId, final String pText,
                      final float pValue, final String pDate) {
        this.id = pId;
        this.ttListId = pTtListId;
        this.studentId = pStudentId;
        this.text = pText;
        this.value = pValue;
        this.date = pDate;
    }
}
