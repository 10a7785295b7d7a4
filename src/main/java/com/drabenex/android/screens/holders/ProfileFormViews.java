/*
 * Plain holder for a profile form's widgets, kept on top of the header fields: text inputs, gender
 * radio controls, a photo card, date and category labels, a date picker, a type spinner and a save
 * button. It has no logic of its own.
 */
package com.drabenex.android.screens.holders;

import android.support.v7.widget.CardView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public final class ProfileFormViews extends HeaderViews {
    public EditText titleInput;
    public EditText detailInput;
    public RadioButton maleButton;
    public CardView photoCard;
    public ImageView photoView;
    public TextView dateLabel;
    public TextView birthLabel;
    public TextView categoryLabel;
    public RadioGroup genderGroup;
    public Button saveButton;
    public DatePicker datePicker;
    public Spinner typeSpinner;
    public LinearLayout multiSelectLayout;
    public TextView selectedText;
}
