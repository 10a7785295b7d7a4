package com.drabenex.android.model;

/**
 * One tracking list (a row of ttlist): an evaluation, a behaviour checkbox, a counter, a letter
 * grade, free text or a colour code. Lists form a tree through parentId (0 = top level). A list
 * with hasChildren aggregates its children. state is one of the ItemState categories.
 */
public final class ListItem {

    /** The kind of value a list records. Stored in ttlist.type as the ordinal: do not reorder. */
    public enum FieldType {
        TYPE_BOOLEAN,
        TYPE_TEXT,
        TYPE_NUMBER,
        TYPE_LETTER,
        TYPE_COUNT,
        TYPE_EVALUATIONBYCOLORCODE
    }

    /**
     * The section a list belongs to. Stored in ttlist.category as the value minus 1, so the
     * values 1..3 must stay as they are (upgrade step 14 writes 0, 1 and 2).
     */
    public static final class ItemState {
        /** No section; clears a selection. Never stored. */
        public static final int NONE = 0;

        /** Session lists: one child per date, created on demand. */
        public static final int SESSION = 1;

        public static final int EVALUATION = 2;

        public static final int OTHERS = 3;

        private static final int[] VALUES = { SESSION, EVALUATION, OTHERS };

        /** Indexed by the stored value: values()[stored] is the category. */
        public static int[] values() {
            return VALUES.clone();
        }

        private ItemState() {
        }
    }

    public int id;
    public String name;
    public FieldType type;
    public String description;
    public String color;
    public boolean hasChildren;
    public boolean archived;
    public int parentId;
    /** Index into R.array.iagvIcon, used when iconData is null. */
    public int icon;
    public byte[] iconData;
    /** The day as d/m/yyyy text; for a session variant, the day it stands for. */
    public String date;
    public int state;
    /** The scale of TYPE_NUMBER marks. */
    public int maxValue;
    public float weight;
    /** The ";"-separated colours of TYPE_EVALUATIONBYCOLORCODE. */
    public String colorCodes;
    /** True when only one colour may be marked. */
    public boolean colorCoded;

    public ListItem() {
        super();
    }

    public ListItem(final int pId, final String pName, final FieldType pType, final String pDescription,
                    final String pColor, final boolean pHasChildren, final boolean pArchived, final int pParentId,
                    final int pIcon, final byte[] pIconData, final String pDate, final int pState,
                    final int pMaxValue, final float pWeight, final String pColorCodes, final boolean pColorCoded) {
        this.id = pId;
        this.name = pName;
        this.type = pType;
        this.description = pDescription;
        this.color = pColor;
        this.hasChildren = pHasChildren;
        this.archived = pArchived;
        this.parentId = pParentId;
        this.icon = pIcon;
        this.iconData = pIconData;
        this.date = pDate;
        this.state = pState;
        this.maxValue = pMaxValue;
        this.weight = pWeight;
        this.colorCodes = pColorCodes;
        this.colorCoded = pColorCoded;
    }
}
