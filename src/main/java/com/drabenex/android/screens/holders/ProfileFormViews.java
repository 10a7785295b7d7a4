/*
 * Plain holder for a profile form's widgets, kept on top of the header fields: text inputs, gender
 * radio controls, a multi-select card, gender, birth date and student group labels, a date picker, a
 * student group spinner and a photo reset button. It has no logic of its own.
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
    public EditText lastNameInput;
    public EditText firstNameInput;
    public RadioButton maleButton;
    public CardView multiSelectCard;
    public ImageView photoView;
    public TextView genderLabel;
    public TextView birthLabel;
    public TextView groupLabel;
    public RadioGroup genderGroup;
    public Button photoResetButton;
    public DatePicker datePicker;
    public Spinner groupSpinner;
    public LinearLayout multiSelectLayout;
    public TextView selectedText;
}
