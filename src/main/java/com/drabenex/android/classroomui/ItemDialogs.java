/*
 * Shows the per-student entry dialog for a classroom list and writes the result through
 * TtListEltDao. showEntryDialog loads the student record and resolves the selected list: by name
 * when a group is selected, then up to its parent when it has one. It then fetches that student's
 * stored assignments and picks an editor from the parent's type. Each editor keeps at most one
 * assignment and edits it in place, inserting it when its id is 0 and updating it otherwise, then
 * asks the host to navigate with ENTRY_UPDATED. Boolean entries toggle without a dialog, while
 * counter entries hand saving to IncrementListener and DecrementListener.
 */
package com.drabenex.android.classroomui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenex.android.data.dao.StudentDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.Assignment;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.model.Record;
import com.drabenex.android.screens.ClassroomHostScreen;
import com.drabenex.android.screens.SelectionSource;
import com.drabenex.android.screens.adapters.LetterPickerAdapter;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.tools.ImageTools;
import com.drabenex.android.tools.NumberFormatter;
import com.drabenex.android.widget.SpanningGridLayoutManager;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only, with no fields, so each dialog keeps its assignment, views and widgets in
 * its own anonymous listeners.
 */
public final class ItemDialogs {
  /**
   * Passes the host's root view and a message built from the item's name and the student's first
   * and last name to Snackbar; the counter listeners call it as well.
   */
  static void showUpdatedSnackbar(final Context c, final ClassroomHostScreen host, final ListItem item, final Record record) {
    Snackbar.make(host.getSnackbarAnchor(), c.getString(R.string.string_snack_ttlistelt_updated, item.name, record.firstName, record.name), Snackbar.LENGTH_LONG).show();
  }
  /**
   * studentId loads the Record and filters the assignments. The method
   * returns without showing anything when the list's parent cannot be loaded.
   */
  public static void showEntryDialog(final Context context, final ClassroomHostScreen host, final SelectionSource selector, final int studentId, final String variant) {
    final Record record = StudentDao.getById(studentId);
    // a grouped selection is resolved to the concrete list by name
    final ListItem listItem;
    if (selector.getCurrentItem().state == ListItem.ItemState.SESSION)
      listItem = selector.findVariant(variant);
    else
      listItem = selector.getCurrentItem();
    // A list with a positive parentId takes its type and editor settings from the parent; when
    // parentId is 0, item and listItem are the same object.
    final ListItem item = listItem.parentId > 0 ? TtListDao.getById(listItem.parentId) : listItem;

    if (null == item)
      return;
    // Assignments are fetched for the concrete list rather than the parent, so entries stay
    // separate for each child list.
    java.util.ArrayList<Assignment> assignments = TtListEltDao.getByTtListAndStudent(listItem.id, studentId);

    // The parent's type chooses the editor; any other type does nothing.
    switch (item.type) {
      case TYPE_LETTER:
        showLetterGrid(context, host, item, assignments, listItem, record);
        break;
      case TYPE_TEXT:
        showTextInput(context, host, item, assignments, listItem, record);
        break;
      case TYPE_BOOLEAN:
        // Acts as a toggle: if any entries are stored they are all deleted, otherwise one entry
        // with value 1.0 and today's date is inserted. If two rows are stored, for example, both
        // are removed and the student ends up unmarked.
        if (assignments.size() > 0) {
          for (Assignment a : assignments) {
            TtListEltDao.deleteById(a.id);
          }
        } else {
          TtListEltDao.insert(new Assignment(0, listItem.id, record.id, null, 1.0f, DateUtils.today()));
        }
        showUpdatedSnackbar(context, host, listItem, record);
        host.navigateTo(ClassroomHostScreen.ScreenAction.ENTRY_UPDATED, item.id, record.id);
        break;
      case TYPE_COUNT:
        // Keeps only the last assignment. With three rows, the first two are dropped from this
        // list (not from the database) and the third is the one edited.
        while (assignments.size() > 1)
          assignments.remove(0);
        final Assignment value2;
        if (assignments.size() > 0) value2 = assignments.get(0);
        else value2 = new Assignment(0, listItem.id, record.id, null, 0f, DateUtils.today());
        AlertDialog.Builder counterDialog = new AlertDialog.Builder(context, R.style.AppAlertDialog_Base);
        counterDialog.setTitle(record.firstName + " " + record.name);
        // Math.round shows the float count as a whole number, so 2.6 is shown as 3.
        counterDialog.setMessage(context.getResources().getString(R.string.string_ttlist_counter, listItem.name, Math.round(value2.value)));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button buttonInc = new Button(context);
        LinearLayout.LayoutParams lpInc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpInc.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
        lpInc.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
        lpInc.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
        buttonInc.setLayoutParams(lpInc);
        buttonInc.setText(R.string.string_add1);
        layout.addView(buttonInc);
        Button buttonDec = new Button(context);
        LinearLayout.LayoutParams lpDec = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpDec.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
        lpDec.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
        lpDec.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
        lpDec.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
        buttonDec.setLayoutParams(lpDec);
        buttonDec.setText(R.string.string_remove1);
        layout.addView(buttonDec);

        counterDialog.setView(layout);
        // The dialog is created before the listeners because each listener dismisses it after
        // saving; one click therefore changes the count by exactly one.
        final AlertDialog countAlert = counterDialog.create();
        // Argument order matters: each listener stores listItem in its item field, which names the
        // snackbar, and the parent in its listItem field, whose id is navigated to.
        buttonInc.setOnClickListener(new IncrementListener(value2, countAlert, host, listItem, record, item));
        buttonDec.setOnClickListener(new DecrementListener(value2, countAlert, host, listItem, record, item));

        countAlert.show();
        break;
      case TYPE_NUMBER:
        showNumberInput(context, host, assignments, listItem, record);
        break;
      case TYPE_EVALUATIONBYCOLORCODE:
        showColorCodeDialog(context, host, item, assignments, listItem, record);
        break;
      default:
        break;
    }
  }
  /**
   * Here listItem is the parent that holds the type and item is the concrete list. The new
   * assignment belongs to item, while navigation uses the parent's id.
   */
  private static void showLetterGrid(final Context c, final ClassroomHostScreen host, final ListItem listItem, ArrayList<Assignment> assignments, final ListItem item, final Record record) {
    while (assignments.size() > 1)
      assignments.remove(0);
    final Assignment value;
    if (assignments.size() > 0) value = assignments.get(0);
    else value = new Assignment(0, item.id, record.id, null, 0f, DateUtils.today());

    final AlertDialog.Builder dialog = new AlertDialog.Builder(c, R.style.AppAlertDialog_Base);
    dialog.setTitle(String.format(c.getResources().getText(R.string.notate_title).toString(), record.firstName + " " + record.name));
    RecyclerView rv = new RecyclerView(c);
    rv.setLayoutManager(new SpanningGridLayoutManager(c, 3, LinearLayout.HORIZONTAL, false));
    // The adapter is seeded with the stored letter (null for a new entry), and its
    // selectedPosition is read back when OK is pressed.
    final LetterPickerAdapter adapter = new LetterPickerAdapter(c, value.text);
    rv.setAdapter(adapter);
    FrameLayout layout = new FrameLayout(c);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    lp.topMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
    lp.leftMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
    lp.rightMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
    rv.setLayoutParams(lp);
    layout.addView(rv);
    dialog.setView(layout);
    // The empty handler only makes the OK button appear; its real click handler is installed in
    // onShow.
    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    final AlertDialog dialog2 = dialog.create();
    // The positive button can only be fetched once the dialog is shown, so its listener is
    // replaced here; the replacement saves the entry and dismisses the dialog itself.
    dialog2.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
      @Override
      public void onShow(final DialogInterface paramInterface) {
        final Button button = dialog2.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The chosen letter is taken from the adapter's letters array at its current selected
            // index.
            value.text = adapter.letters[adapter.selectedPosition];
            if (value.id == 0) TtListEltDao.insert(value);
            else TtListEltDao.update(value);
            dialog2.dismiss();
            showUpdatedSnackbar(c, host, item, record);
            host.navigateTo(ClassroomHostScreen.ScreenAction.ENTRY_UPDATED, listItem.id, record.id);
          }
        });
      }
    });
    dialog2.show();
    // The size is set after show so the fixed letter-grid dimensions apply to the window;
    // getWindow can return null, hence the check.
    if (null != dialog2.getWindow())
      dialog2.getWindow().setLayout(c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_alert_width), c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_alert_height));
  }
  /**
   * Here item is the concrete list: its maxValue bounds the entry and its id is the one navigated
   * to, but for a dated sub-list of a session list, whose parent is the list the screens know.
   */
  private static void showNumberInput(final Context c, final ClassroomHostScreen host, final ArrayList<Assignment> assignments, final ListItem item, final Record record) {
    while (assignments.size() > 1)
      assignments.remove(0);
    final Assignment value;
    if (assignments.size() > 0) value = assignments.get(0);
    else value = new Assignment(0, item.id, record.id, null, 0f, DateUtils.today());
    final int shownListId = item.state == ListItem.ItemState.SESSION ? item.parentId : item.id;

    AlertDialog.Builder dialog = new AlertDialog.Builder(c);
    dialog.setTitle(String.format(c.getResources().getText(R.string.notate_title).toString(), record.firstName + " " + record.name));
    dialog.setMessage(String.format(c.getResources().getText(R.string.notate_msg).toString(), record.firstName + " " + record.name));
    final EditText input = new EditText(c);
    // Gives a decimal numeric keyboard; the text is still parsed with Float.parseFloat on OK.
    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    input.setText(NumberFormatter.format(value.value));
    // The stored value is shown formatted and fully selected, so typing replaces it.
    input.setSelectAllOnFocus(true);
    dialog.setView(input);
    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    final AlertDialog dialog2 = dialog.create();
    // Replacing the OK listener after show keeps the dialog open on invalid input, since only the
    // branches that call dismiss close it.
    dialog2.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
      @Override
      public void onShow(final DialogInterface paramInterface) {
        final Button button = dialog2.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            final String s = input.getText().toString();
            if (s.equals("")) {
              // an empty field removes the stored entry
              if (value.id != 0) TtListEltDao.deleteById(value.id);
              dialog2.dismiss();
              // An unsaved entry (id 0) has nothing to delete, but the host is still told to
              // refresh.
              host.navigateTo(ClassroomHostScreen.ScreenAction.ENTRY_UPDATED, shownListId, record.id);
            }
            else {
              float f;
              try {
                f = Float.parseFloat(s);
              } catch (NumberFormatException e) {
                f = -1;
              }
              // Accepts 0 through maxValue inclusive. With maxValue 20, 12.5 is saved and the
              // dialog closes, while 25 or a lone "." shows the error and the dialog stays open.
              if (f < 0 || f > item.maxValue) {
                input.setError(String.format(view.getContext().getText(R.string.notate_error).toString(), item.maxValue), ContextCompat.getDrawable(view.getContext(), android.R.drawable.ic_dialog_alert));
                return;
              } else {
                value.value = f;
                if (value.id == 0) TtListEltDao.insert(value);
                else TtListEltDao.update(value);
                dialog2.dismiss();
                host.navigateTo(ClassroomHostScreen.ScreenAction.ENTRY_UPDATED, shownListId, record.id);
              }
            }
            // Runs after every OK press that saves or clears the entry.
            showUpdatedSnackbar(c, host, item, record);
          }
        });
      }
    });
    dialog2.show();
  }
  /**
   * As in the letter grid, listItem is the parent and item is the concrete list that owns the
   * entry.
   */
  private static void showTextInput(final Context c, final ClassroomHostScreen host, final ListItem listItem, ArrayList<Assignment> assignments, final ListItem item, final Record record) {
    while (assignments.size() > 1)
      assignments.remove(0);
    final Assignment value;
    if (assignments.size() > 0) value = assignments.get(0);
    else value = new Assignment(0, item.id, record.id, null, 0f, DateUtils.today());

    AlertDialog.Builder dialog = new AlertDialog.Builder(c);
    dialog.setTitle(String.format(c.getResources().getText(R.string.text_title).toString(), record.firstName + " " + record.name));
    dialog.setMessage(String.format(c.getResources().getText(R.string.text_msg).toString(), record.firstName + " " + record.name));
    final EditText input = new EditText(c);
    // Five fixed lines with multi-line, sentence-capitalised input for free text.
    input.setLines(5);
    input.setMinLines(5);
    input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    input.setSingleLine(false);
    // A new entry has null text, which leaves the field empty.
    input.setText(value.text);
    dialog.setView(input);
    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    final AlertDialog dialog2 = dialog.create();
    dialog2.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
      @Override
      public void onShow(final DialogInterface paramInterface) {
        final Button button = dialog2.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Any text is saved, including an empty string. Unlike the number editor, nothing is
            // deleted and no snackbar is shown.
            value.text = input.getText().toString();
            if (value.id == 0) TtListEltDao.insert(value);
            else TtListEltDao.update(value);
            dialog2.dismiss();
            host.navigateTo(ClassroomHostScreen.ScreenAction.ENTRY_UPDATED, listItem.id, record.id);
          }
        });
      }
    });
    dialog2.show();
  }
  /**
   * Each color in the concrete list's colors string becomes a circle that can be toggled, and OK
   * saves one flag per color.
   */
  private static void showColorCodeDialog(final Context c, final ClassroomHostScreen host, final ListItem listItem, ArrayList<Assignment> assignments, final ListItem item, final Record record) {
    while (assignments.size() > 1)
      assignments.remove(0);
    final Assignment value;
    if (assignments.size() > 0) value = assignments.get(0);
    else value = new Assignment(0, item.id, record.id, "", 0f, DateUtils.today());
    AlertDialog.Builder dialog = new AlertDialog.Builder(c, R.style.AppAlertDialog_Base);
    final AlertDialog colorAlert;
    dialog.setTitle(record.firstName + " " + record.name + " - " + item.name);
    LinearLayout layout = new LinearLayout(c);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setGravity(Gravity.CENTER);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER;
    layout.setLayoutParams(lp);

    // one flag per color, separated by ';': "1" selected, "0" not
    final String[] colors = item.colorCodes.split(";");
    // values always has one slot per color. Stored flags fill it from the front, and slots without
    // a flag stay null until the loop sets them to empty; for three colors and stored 1;0, values
    // becomes 1, 0, then empty. Flags beyond the colors (a color taken off the list) are dropped.
    final String[] values = new String[colors.length];
    if (value.text != null) {
      final String[] assignmentValues = value.text.split(";");
      System.arraycopy(assignmentValues, 0, values, 0, Math.min(assignmentValues.length, values.length));
    }
    final List<ImageView> views = new ArrayList<>();
    // r is both the bitmap side and the outer circle's diameter.
    final int r = c.getResources().getDimensionPixelSize(R.dimen.custon_icon_width);
    for (final String color : colors) {
      // views.size() is the index of the current color, since exactly one view is added per pass.
      if (values[views.size()] == null) values[views.size()] = "";
      FrameLayout fLayout = new FrameLayout(c);
      ImageView iTemp = new ImageView(c);
      Bitmap bitmap = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      // Each color entry must be a string that Color.parseColor accepts.
      paint.setColor(Color.parseColor(color));
      // Full circle centered in the bitmap, with radius r/2 using integer division, e.g. 30 for r
      // = 60.
      canvas.drawCircle(r / 2, r / 2, r / 2, paint);
      canvas.save();
      iTemp.setImageDrawable(new BitmapDrawable(c.getResources(), bitmap));
      LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      llp.topMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
      llp.leftMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
      llp.rightMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
      llp.bottomMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
      iTemp.setLayoutParams(llp);
      fLayout.addView(iTemp);
      iTemp = new ImageView(c);
      // the inner, smaller circle is the clickable one
      int k = 20;
      bitmap = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);
      paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.parseColor(color));
      // The inner radius is (r - k)/2, e.g. (60 - 20)/2 = 20 against an outer radius of 30. Both
      // images share one FrameLayout and overlap, so a ring of the outer circle shows around the
      // inner one.
      canvas.drawCircle(r / 2, r / 2, (r - k) / 2, paint);
      canvas.save();
      iTemp.setImageDrawable(new BitmapDrawable(c.getResources(), bitmap));

      llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      llp.topMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
      llp.leftMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
      llp.rightMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
      llp.bottomMargin = c.getResources().getDimensionPixelOffset(R.dimen.dimen_letter_recyclerview_margin);
      iTemp.setLayoutParams(llp);
      // The tags carry each circle's index, color and selected state; the click handlers and the
      // OK button read the state back from these tags.
      iTemp.setTag(R.id.TAG_CIRCLE_POSITION, views.size());
      iTemp.setTag(R.id.TAG_CIRCLE_COLOR, color);
      // Only the flag "1" counts as selected; "0" or an empty flag do not.
      iTemp.setTag(R.id.TAG_CIRCLE_STATUS, "1".equals(values[views.size()]));
      fLayout.addView(iTemp);
      // A selected circle has its filter cleared, while an unselected one gets setEnabledIcon.
      if ((Boolean) iTemp.getTag(R.id.TAG_CIRCLE_STATUS)) ImageTools.clearIconFilter(iTemp);
      else ImageTools.setEnabledIcon(iTemp);
      layout.addView(fLayout);
      views.add(iTemp);
    }
    dialog.setView(layout);
    // This OK handler is the builder's own, so the dialog closes after saving; there is no input
    // to validate here.
    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Flags are rebuilt in circle order; with the second of three circles selected, the text
        // becomes 0;1;0.
        StringBuilder sb = new StringBuilder();
        for (ImageView iv : views) {
          if (sb.length() > 0) sb.append(";");
          if ((Boolean) iv.getTag(R.id.TAG_CIRCLE_STATUS)) sb.append("1");
          else sb.append("0");
        }
        value.text = sb.toString();
        if (value.id == 0) TtListEltDao.insert(value);
        else TtListEltDao.update(value);
        dialogInterface.dismiss();
        host.navigateTo(ClassroomHostScreen.ScreenAction.ENTRY_UPDATED, listItem.id, record.id);
      }
    });
    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    // Click handlers are attached after create. They change only tags and icon filters, so nothing
    // is saved until OK.
    colorAlert = dialog.create();
    for (final ImageView iv : views) {
      iv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
          // Clicking a selected circle deselects it, so in single-choice mode all circles can end
          // up unselected.
          if ((Boolean) iv.getTag(R.id.TAG_CIRCLE_STATUS)) {
            iv.setTag(R.id.TAG_CIRCLE_STATUS, false);
            ImageTools.setEnabledIcon((ImageView) clickedView);
          } else {
            iv.setTag(R.id.TAG_CIRCLE_STATUS, true);
            ImageTools.clearIconFilter((ImageView) clickedView);
            // with a single choice, selecting one circle deselects the others
            if (item.colorCoded) {
              for (ImageView viewLoop : views) {
                // Skips the clicked circle by comparing position tags.
                if (viewLoop.getTag(R.id.TAG_CIRCLE_POSITION) != iv.getTag(R.id.TAG_CIRCLE_POSITION)) {
                  if ((Boolean) viewLoop.getTag(R.id.TAG_CIRCLE_STATUS)) {
                    viewLoop.setTag(R.id.TAG_CIRCLE_STATUS, false);
                    ImageTools.setEnabledIcon(viewLoop);
                  }
                }
              }
            }
          }
        }
      });
    }
    colorAlert.show();
  }
}
