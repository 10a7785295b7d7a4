/*
 * Offers a choice of four database screens (classrooms, student groups, students and tracking
 * lists) and starts the matching list activity when its text view is clicked. Those activities are
 * started without asking for a result, so this screen stays beneath them on the back stack. Cancel
 * ends the screen with RESULT_OK.
 */
package com.drabenex.android.screens.db;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teachertoolfree.android.R;

public class ToolsScreenChoiceFragment extends BaseToolbarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frag_db_tools_screenchoice);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setupToolbar(toolbar);

		TextView tv_dbClassroom = findViewById(R.id.tv_dbClassroom);
		TextView tv_dbstudentgroup = findViewById(R.id.tv_dbstudentgroup);
		TextView tv_dbstudent=findViewById(R.id.tv_dbstudent);
		TextView tv_dbttlist=findViewById(R.id.tv_dbttlist);
		ImageButton imgbtnCancel=findViewById(R.id.imgbtnCancel);

		tv_dbClassroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsScreenChoiceFragment.this, ClassroomFragmentList.class);
				startActivity(intent);
			}
		});

		tv_dbstudentgroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsScreenChoiceFragment.this, StudentGroupFragmentList.class);
				startActivity(intent);
			}
		});

		tv_dbstudent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsScreenChoiceFragment.this, StudentFragmentList.class);
				startActivity(intent);
			}
		});

		tv_dbttlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsScreenChoiceFragment.this, TTListFragmentList.class);
				startActivity(intent);
			}
		});

		imgbtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no data; the caller learns only that the screen closed with
				// RESULT_OK.
				Intent intent = new Intent();

				// Activity finished ok
				setResult(RESULT_OK, intent);

				finish();
			}
		});
	}
}
