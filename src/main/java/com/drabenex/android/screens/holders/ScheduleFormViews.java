/*
 * Plain holder for a question form screen, kept on top of the header fields. It holds cards,
 * checkboxes, text inputs and labels for question, answer, hint, note, score, time and date, six
 * numbered option radio buttons with an answer radio group, three recycler lists, add and remove
 * buttons and two floating action buttons. It carries no logic, and its fields stay null until a
 * screen binds them from its layout.
 */
package com.drabenex.android.screens.holders;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public final class ScheduleFormViews extends HeaderViews {
    public CardView detailCard;
    public CheckBox publicCheck;
    public CheckBox activeCheck;
    public EditText questionInput;
    public CheckBox requiredCheck;
    public EditText scoreInput;
    public RadioGroup answerGroup;
    public TextView timeLabel;
    public RadioButton optionSixButton;
    public ImageView imageView;
    public TextView answerLabel;
    public RadioButton optionOneButton;
    public EditText answerInput;
    public RadioButton optionFiveButton;
    public RadioButton optionTwoButton;
    public RadioButton optionThreeButton;
    public RecyclerView optionList;
    public Button removeButton;
    public EditText hintInput;
    public Button addButton;
    public RecyclerView itemList;
    public EditText noteInput;
    public RecyclerView resultList;
    public RadioButton optionFourButton;
    public TextView summaryLabel;
    public FloatingActionButton deleteFab;
    public TextView questionLabel;
    public TextView dateLabel;
    public TextView footerLabel;
    public FloatingActionButton addFab;
    public TextView hintLabel;
}
