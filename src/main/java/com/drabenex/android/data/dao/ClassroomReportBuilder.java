/*
 * Builds a LessonSheet for one student from the list items a SelectionSource provides. firstStates
 * maps an item id to its assignment, nestedStates maps a parent id to a map of child assignments,
 * and answers holds the answer for a session item. build loads the student, then passes the
 * SESSION, EVALUATION and OTHERS items to accumulate in that order. accumulate stores the
 * student's first stored assignment for a leaf. For an item with children it stores an aggregate
 * assignment computed by item type, then recurses into the sub-lists when the item is outside
 * SESSION.
 */
package com.drabenex.android.data.dao;

import android.util.SparseArray;

import com.drabenex.android.classroomui.TtListHelper;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.screens.SelectionSource;
import com.drabenex.android.lesson.LessonSheet;

import java.util.List;

public final class ClassroomReportBuilder {

    /**
     * Each call creates a new sheet, so results from earlier calls are never mixed in.
     */
    public static LessonSheet build(int studentId, SelectionSource source) {
        LessonSheet report = new LessonSheet();
        // report.item must be non-null for accumulate.
        report.item = StudentDao.getById(studentId);
        List<ListItem> classRoomTtLists = source.getChildren(ListItem.ItemState.SESSION);
        List<ListItem> classRoomTtListSubFolders = source.getChildren(ListItem.ItemState.EVALUATION);
        List<ListItem> classRoomTtListElts = source.getChildren(ListItem.ItemState.OTHERS);

        // Categories go SESSION, EVALUATION, OTHERS in turn, so parents are handled before their
        // children.
        for (ListItem ttList : classRoomTtLists) {
            accumulate(report, ttList, source);
        }
        for (ListItem ttListSubFolder : classRoomTtListSubFolders) {
            accumulate(report, ttListSubFolder, source);
        }

        for (ListItem ttListElt : classRoomTtListElts) {
            accumulate(report, ttListElt, source);
        }
        return report;
    }

    public static void accumulate(LessonSheet report, ListItem parentItem, SelectionSource source) {

        // REMOVE EXISTING VALUES AT PARENTITEMID FIRST

        report.firstStates.remove(parentItem.id);
        // A parent gets a fresh empty child map, so its children can append into it below.
        if (parentItem.hasChildren) {
            report.nestedStates.remove(parentItem.id);
            report.nestedStates.append(parentItem.id, new SparseArray<Assignment>());
        }

        if (!parentItem.hasChildren) {

            List<Assignment> personalAssignment = TtListEltDao.getByTtListAndStudent(parentItem.id, report.item.id);

            if (personalAssignment.size() > 0) {
                // A parentId of 0 marks a top-level leaf, whose assignment goes into firstStates
                // instead of a parent's map.
                if (parentItem.parentId == 0) {
                    report.firstStates.append(parentItem.id, personalAssignment.get(0));
                } else {
                    // nestedStates must already hold an entry for parentId, created when the
                    // parent went through this method with hasChildren set; the category order in
                    // build and the recursion below arrange that.
                    report.nestedStates.get(parentItem.parentId).remove(parentItem.id);
                    report.nestedStates.get(parentItem.parentId).append(parentItem.id, personalAssignment.get(0));
                }
            }
        }
        else {
            // RETREIVE TTLIST PERSONAL ANSWER
            if (parentItem.state == ListItem.ItemState.SESSION) {
                // The hidden item stored under the session's id points to the list that holds the
                // answer; it is only queried when its id is positive.
                ListItem answerListItem = source.getHidden().get(parentItem.id);
                report.answers.remove(parentItem.id);
                if (answerListItem.id > 0) {
                    List<Assignment> listAnswer = TtListEltDao.getByTtListAndStudent(answerListItem.id, report.item.id);
                    if (listAnswer.size() > 0) {
                        report.answers.append(parentItem.id, listAnswer.get(0));
                    }
                }
            }

            // RETREIVE SUB ITEMS
            List<ListItem> listItems = source.getSubLists(parentItem.id);

            // These keep 0 and "" unless a switch branch sets them, so a numeric type yields value
            // "" and the default type yields weightedValue 0.
            float weightedValue = 0f;
            String value = "";
            // RETREIVE ASSIGNMENTS FOR SUB ITEMS
            SparseArray<Assignment> componentListElts = TtListEltDao.getByStudentAndParent(parentItem.id, report.item.id);


            switch (parentItem.type) {
                case TYPE_BOOLEAN:
                    // Boolean and count items both add up the child values.
                    weightedValue = TtListHelper.sumValues(componentListElts);
                    break;
                case TYPE_NUMBER:
                    weightedValue = TtListHelper.weightedAverage(listItems, componentListElts);
                    break;
                case TYPE_COUNT:
                    weightedValue = TtListHelper.sumValues(componentListElts);
                    break;
                default:
                    // Other types store the children's values as a CSV string instead of a number.
                    value = "" + TtListEltSummary.getValuesCsv(report.item.id, parentItem.id, parentItem.hasChildren);
                    break;

            }

            // SUM: UP SUBITEMS TO THIS ITEM
            report.firstStates.append(parentItem.id, new Assignment(0, parentItem.id, report.item.id, value, weightedValue, ""));

            // NOT FIRST LEVEL
            if (parentItem.state != ListItem.ItemState.SESSION) {
                // Recursion reaches children only for items outside the SESSION category.
                for (ListItem listItem : listItems) {
                    accumulate(report, listItem, source);
                }

            }

        }


    }


}
