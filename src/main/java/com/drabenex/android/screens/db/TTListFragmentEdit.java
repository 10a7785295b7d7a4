package com.drabenex.android.screens.db;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabenex.android.data.dao.StudentGroupDao;
import com.drabenex.android.data.dao.StudentGroupTtListDao;
import com.drabenex.android.data.dao.TtListDao;
import com.drabenex.android.data.dao.TtListEltDao;
import com.drabenex.android.model.GridOffset;
import com.drabenex.android.model.ListItem;
import com.drabenex.android.screens.adapters.CheckableCursorAdapter;
import com.drabenex.android.screens.adapters.ColorListAdapter;
import com.drabenex.android.screens.adapters.ColorPickerAdapter;
import com.drabenex.android.screens.adapters.IconPickerAdapter;
import com.drabenex.android.tools.DateUtils;
import com.drabenex.android.widget.ExpandableHeightGridView;
import com.teachertoolfree.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen creating or editing one tracking list. Without the TTLIST extra it creates a list; with
 * it, it edits the list of that id. Save writes the list and the student groups it is shown for,
 * delete removes it with its links and results; both finish with RESULT_OK, and Cancel finishes
 * without a result.
 */
public class TTListFragmentEdit extends BaseToolbarActivity implements IconPickerAdapter.IconSelectionListener, ColorListAdapter.ColorClickListener {
	// Private members
	/**
	 * The list being edited. A new list has id 0 until it is inserted.
	 */
	private ListItem ttList;

	/**
	 * Lists that may hold this one as a sub-list; position 0 of the parent spinner is "none", so
	 * position p stands for parentCandidates.get(p - 1).
	 */
	private List<ListItem> parentCandidates;

	/**
	 * True when sub-lists of this list are stored: it then holds sub-lists and cannot become a
	 * sub-list itself.
	 */
	private boolean hasStoredChildren;

	private EditText etName;
	private EditText etDescription;
	private Spinner spParent;
	private Spinner spCategory;
	private Spinner spType;
	private CheckBox cbHasChildren;
	private LinearLayout llMaxValue;
	private EditText etMaxValue;
	private EditText etCoefficient;
	private LinearLayout llColorCodes;
	private CheckBox cbSingleColor;
	private CheckBox cbAllGroups;
	private ExpandableHeightGridView gvStudentGroup;

	private ColorPickerAdapter colorPicker;
	private IconPickerAdapter iconPicker;
	private ColorListAdapter colorCodeList;

	// Private methods
	/**
	 * Shows the highest mark only for marks, and the colour codes only for colour-code lists.
	 * Sessions always get one sub-list per day, so the sub-list box is hidden for them, and a
	 * sub-list cannot hold sub-lists itself.
	 */
	private void updateVisibility() {
		ListItem.FieldType type = ListItem.FieldType.values()[spType.getSelectedItemPosition()];
		llMaxValue.setVisibility(type == ListItem.FieldType.TYPE_NUMBER ? View.VISIBLE : View.GONE);
		llColorCodes.setVisibility(type == ListItem.FieldType.TYPE_EVALUATIONBYCOLORCODE ? View.VISIBLE : View.GONE);

		int state = ListItem.ItemState.values()[spCategory.getSelectedItemPosition()];
		cbHasChildren.setVisibility(state != ListItem.ItemState.SESSION && spParent.getSelectedItemPosition() == 0
				? View.VISIBLE : View.GONE);
	}

	/**
	 * A sub-list records the kind of value of its parent and belongs to the parent's category, so
	 * both are set from the parent and locked while a parent is chosen.
	 */
	private void applyParent() {
		int position = spParent.getSelectedItemPosition();
		if (position > 0) {
			ListItem parent = parentCandidates.get(position - 1);
			spType.setSelection(parent.type.ordinal());
			spCategory.setSelection(categoryPosition(parent.state));
		}
		spType.setEnabled(position == 0);
		spCategory.setEnabled(position == 0);
		updateVisibility();
	}

	/**
	 * Position of a category in the category spinner, which follows ItemState.values().
	 */
	private static int categoryPosition(int state) {
		int[] states = ListItem.ItemState.values();
		for (int i = 0; i < states.length; i++) {
			if (states[i] == state) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Reads a whole number from a field; an empty or unreadable field keeps the current value.
	 */
	private static int readInt(EditText field, int current) {
		try {
			return Integer.parseInt(field.getText().toString().trim());
		} catch (NumberFormatException e) {
			return current;
		}
	}

	private static float readFloat(EditText field, float current) {
		try {
			return Float.parseFloat(field.getText().toString().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return current;
		}
	}

	private static String formatFloat(float value) {
		if (value == (int) value) {
			return String.valueOf((int) value);
		}
		return String.valueOf(value);
	}

	/**
	 * Copies the form into ttList, stores it, then replaces its links to student groups: one link
	 * to group 0 when it is shown for all groups, else one link per checked group.
	 */
	private void save() {
		ttList.name = etName.getText().toString();
		ttList.description = etDescription.getText().toString();
		ttList.type = ListItem.FieldType.values()[spType.getSelectedItemPosition()];
		ttList.state = ListItem.ItemState.values()[spCategory.getSelectedItemPosition()];
		ttList.parentId = 0;
		if (spParent.getSelectedItemPosition() > 0) {
			ListItem parent = parentCandidates.get(spParent.getSelectedItemPosition() - 1);
			ttList.parentId = parent.id;
			ttList.type = parent.type;
			ttList.state = parent.state;
			ttList.hasChildren = false;
		} else if (ttList.state == ListItem.ItemState.SESSION) {
			ttList.hasChildren = true;
		} else {
			ttList.hasChildren = cbHasChildren.isChecked();
		}
		ttList.maxValue = readInt(etMaxValue, ttList.maxValue);
		ttList.weight = readFloat(etCoefficient, ttList.weight);
		ttList.color = colorPicker.selectedColor;
		ttList.colorCodes = TextUtils.join(";", colorCodeList.colors);
		ttList.colorCoded = cbSingleColor.isChecked();

		if (ttList.id == 0) {
			ttList.id = TtListDao.insert(ttList);
		} else {
			TtListDao.update(ttList);
		}

		StudentGroupTtListDao.deleteByTtListId(ttList.id);
		if (cbAllGroups.isChecked()) {
			StudentGroupTtListDao.insert(new GridOffset(ttList.id, 0));
		} else {
			for (int groupId : ((CheckableCursorAdapter) gvStudentGroup.getAdapter()).getCheckedIds()) {
				StudentGroupTtListDao.insert(new GridOffset(ttList.id, groupId));
			}
		}
	}

	// Listeners
	/**
	 * A chosen icon replaces a custom icon picture, which would otherwise be shown instead.
	 */
	@Override
	public void onIconSelected() {
		ttList.icon = iconPicker.selectedIndex;
		ttList.iconData = null;
	}

	/**
	 * Tapping a colour code removes it from the codes.
	 */
	@Override
	public void onColorClick(int viewPosition, String color) {
		if (viewPosition >= 0 && viewPosition < colorCodeList.colors.size()) {
			colorCodeList.colors.remove(viewPosition);
			colorCodeList.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frag_db_ttlist_edit);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setupToolbar(toolbar);

		ImageButton imgbtnCancel = findViewById(R.id.imgbtnCancel);
		TextView tvTitle = findViewById(R.id.tvTitle);
		etName = findViewById(R.id.etTTListName);
		etDescription = findViewById(R.id.etTTListDescription);
		LinearLayout llParent = findViewById(R.id.llParent);
		spParent = findViewById(R.id.spParent);
		spCategory = findViewById(R.id.spTTListCategory);
		spType = findViewById(R.id.spTTListType);
		cbHasChildren = findViewById(R.id.cbHasChildren);
		llMaxValue = findViewById(R.id.llMaxValue);
		etMaxValue = findViewById(R.id.etMaxValue);
		etCoefficient = findViewById(R.id.etCoefficient);
		RecyclerView rvColor = findViewById(R.id.rvColor);
		RecyclerView rvIcon = findViewById(R.id.rvIcon);
		llColorCodes = findViewById(R.id.llColorCodes);
		RecyclerView rvColorCodes = findViewById(R.id.rvColorCodes);
		RecyclerView rvColorCodePalette = findViewById(R.id.rvColorCodePalette);
		cbSingleColor = findViewById(R.id.cbSingleColor);
		cbAllGroups = findViewById(R.id.cbAllGroups);
		gvStudentGroup = findViewById(R.id.gvStudentgroup);

		Intent intent = getIntent();
		if (intent.getExtras() != null && intent.getExtras().containsKey("com.drabenex.android.screens.db.TTListFragmentEdit.TTLIST")) {
			ttList = TtListDao.getById(intent.getExtras().getInt("com.drabenex.android.screens.db.TTListFragmentEdit.TTLIST"));
		}

		if (ttList == null) {
			// A new list: a yes/no session list, marks out of 20 with coefficient 1 if it
			// becomes a mark, dated today.
			tvTitle.setText(R.string.db_ttlist_create);
			ttList = new ListItem();
			ttList.type = ListItem.FieldType.TYPE_BOOLEAN;
			ttList.state = ListItem.ItemState.SESSION;
			ttList.maxValue = 20;
			ttList.weight = 1;
			ttList.date = DateUtils.today();
			ttList.colorCodes = "";
		} else {
			tvTitle.setText(R.string.db_ttlist_modify);
		}
		hasStoredChildren = ttList.id > 0 && TtListDao.getByParent(ttList.id).size() > 0;

		etName.setText(ttList.name);
		etDescription.setText(ttList.description);
		etMaxValue.setText(String.valueOf(ttList.maxValue));
		etCoefficient.setText(formatFloat(ttList.weight));
		cbHasChildren.setChecked(ttList.hasChildren || hasStoredChildren);
		// Sub-lists that are stored keep their parent a list that holds sub-lists.
		cbHasChildren.setEnabled(!hasStoredChildren);
		cbSingleColor.setChecked(ttList.colorCoded);

		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.db_ttlist_types, android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(typeAdapter);
		spType.setSelection(ttList.type.ordinal());

		ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(this, R.array.db_ttlist_categories, android.R.layout.simple_spinner_item);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(categoryAdapter);
		spCategory.setSelection(categoryPosition(ttList.state));

		// Parents: top-level lists that hold sub-lists, other than sessions (whose sub-lists are
		// the days) and than this list.
		parentCandidates = new ArrayList<>();
		List<String> parentNames = new ArrayList<>();
		parentNames.add(getResources().getString(R.string.db_ttlist_no_parent));
		int parentPosition = 0;
		for (ListItem candidate : TtListDao.getWithChildren()) {
			if (candidate.parentId == 0 && candidate.state != ListItem.ItemState.SESSION && candidate.id != ttList.id) {
				parentCandidates.add(candidate);
				parentNames.add(candidate.name);
				if (candidate.id == ttList.parentId) {
					parentPosition = parentCandidates.size();
				}
			}
		}
		ArrayAdapter<String> parentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, parentNames);
		parentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spParent.setAdapter(parentAdapter);
		spParent.setSelection(parentPosition);
		if (hasStoredChildren || parentCandidates.isEmpty()) {
			llParent.setVisibility(View.GONE);
		}

		AdapterView.OnItemSelectedListener formListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (parent == spParent) {
					applyParent();
				} else {
					updateVisibility();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		spParent.setOnItemSelectedListener(formListener);
		spType.setOnItemSelectedListener(formListener);
		spCategory.setOnItemSelectedListener(formListener);
		applyParent();

		// Colour of the list
		colorPicker = new ColorPickerAdapter(new ColorPickerAdapter.ColorSelectionListener() {
			@Override
			public void onColorSelected(String hexColor) {
				ttList.color = hexColor;
			}
		});
		colorPicker.loadColors(this, null, ttList.color);
		rvColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rvColor.setAdapter(colorPicker);

		// Icon of the list
		iconPicker = new IconPickerAdapter(this, this);
		iconPicker.setSelectedIndex(ttList.icon);
		rvIcon.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rvIcon.setAdapter(iconPicker);

		// Colour codes: the stored ones, and a palette whose taps add a code
		colorCodeList = new ColorListAdapter(this);
		if (TextUtils.isEmpty(ttList.colorCodes)) {
			colorCodeList.colors = new ArrayList<>();
		} else {
			colorCodeList.setColorList(ttList.colorCodes);
		}
		rvColorCodes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rvColorCodes.setAdapter(colorCodeList);

		ColorPickerAdapter colorCodePicker = new ColorPickerAdapter(new ColorPickerAdapter.ColorSelectionListener() {
			@Override
			public void onColorSelected(String hexColor) {
				colorCodeList.colors.add(hexColor);
				colorCodeList.notifyDataSetChanged();
			}
		});
		colorCodePicker.loadColors(this, null, null);
		rvColorCodePalette.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rvColorCodePalette.setAdapter(colorCodePicker);

		// Student groups: every group is checked for a new list; a stored list shows its links,
		// where group 0 stands for all groups.
		CheckableCursorAdapter groupAdapter = new CheckableCursorAdapter(this, StudentGroupDao.getAllRaw(), new String[]{"name"}, "_id");
		gvStudentGroup.setAdapter(groupAdapter);
		gvStudentGroup.setExpanded(true);
		boolean allGroups = true;
		if (ttList.id > 0) {
			List<GridOffset> links = StudentGroupTtListDao.getByTtListId(ttList.id);
			List<Integer> linkedGroups = new ArrayList<>();
			allGroups = false;
			for (GridOffset link : links) {
				if (link.column == 0) {
					allGroups = true;
				} else {
					linkedGroups.add(link.column);
				}
			}
			int[] checkedIds = new int[linkedGroups.size()];
			for (int i = 0; i < checkedIds.length; i++) {
				checkedIds[i] = linkedGroups.get(i);
			}
			groupAdapter.setCheckedIds(checkedIds);
		}
		cbAllGroups.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gvStudentGroup.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		cbAllGroups.setChecked(allGroups);
		gvStudentGroup.setVisibility(allGroups ? View.GONE : View.VISIBLE);

		imgbtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_edit, menu);

		// A new list has nothing to delete
		if (ttList == null || ttList.id == 0) {
			menu.findItem(R.id.submenu_db_del).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		if (item.getItemId() == R.id.submenu_db_save) {
			save();
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (item.getItemId() == R.id.submenu_db_del) {
			StringBuilder message = new StringBuilder();
			message.append(getResources().getString(R.string.txtWarningDeleteTTLists)).append("\n");
			message.append(ttList.name).append("\n");

			AlertDialog.Builder builder = buildConfirmDialog(message.toString());
			builder.setPositiveButton(getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// As on the list screen: links and results go before the list row.
						StudentGroupTtListDao.deleteByTtListId(ttList.id);
						TtListEltDao.deleteByTtListId(ttList.id);
						TtListDao.deleteById(ttList.id);

						setResult(RESULT_OK, new Intent());
						finish();
					}
				}
			);
			builder.create().show();
		} else {
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}
}
