/*
 * Lowers a counter entry by one when its button is clicked, saves it, closes the dialog, shows the
 * update snackbar and asks the screen to refresh.
 */
package com.drabenex.android.classroomui;

import android.app.AlertDialog;
import android.view.View;

import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.ClassroomHostScreen;

final class DecrementListener implements View.OnClickListener {
  /**
   * The same object is shared with the dialog's IncrementListener and is changed in place.
   */
  final Assignment assignment;
  final AlertDialog dialog;
  final ClassroomHostScreen screen;
  final ListItem item;
  final Record record;
  final ListItem listItem;

  DecrementListener(final Assignment assignment, final AlertDialog dialog, final ClassroomHostScreen screen, final ListItem item, final Record record, final ListItem listItem) {
    this.assignment = assignment;
    this.dialog = dialog;
    this.screen = screen;
    this.item = item;
    this.record = record;
    this.listItem = listItem;
  }

  @Override
  public void onClick(View view) {
    // Subtracts exactly one per click, e.g. 4 becomes 3. An id of 0 means the row is new, so it is
    // inserted.
    assignment.value = assignment.value - 1;
    if (assignment.id == 0) TtListEltDao.insert(assignment);
    else TtListEltDao.update(assignment);
    dialog.dismiss();
    // item names the list in the snackbar, while listItem's id is the one navigated to.
    ItemDialogs.showUpdatedSnackbar(view.getContext(), screen, item, record);
    screen.navigateTo(ClassroomHostScreen.ScreenAction.ENTRY_UPDATED, listItem.id, record.id);
  }
}
