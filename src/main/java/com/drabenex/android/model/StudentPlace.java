package com.drabenex.android.model;

/**
 * The seat of one student in one classroom for one student group (a row of StudentPlace). Seats
 * are numbered from 1 over the 'p' cells of the grid; seatId 0 means not seated.
 */
public final class StudentPlace {
    public int studentId;
    public int classroomId;
    public int seatId;
    public int studentGroupId;

    public StudentPlace(final int pStudentId, final int pClassroomId, final int pSeatId,
                        final int pStudentGroupId) {
        this.studentId = pStudentId;
        this.classroomId = pClassroomId;
        this.seatId = pSeatId;
        this.studentGroupId = pStudentGroupId;
    }
}
