/*
 * Holds the layout of a popup grid: a two-value grid size, four style ids, a hint string, a title
 * string and up to 24 item strings. The constructor first copies the values of the active keymap's
 * instance. applyField then overwrites one value per field id as the ini section is read. Item
 * fields go through setItem, which allocates the item slots on first use.
 */
package com.baidu.input.ime.params;

/**
 * Popup layout parameters read field by field from an ini section. A new instance starts from the
 * values of KeymapLoader.activeInstance.more when that exists.
 */
public final class MoreParam extends IniParam {

    /**
     * Replaced as a whole by each field 69, so it never shares storage with the values it
     * replaces.
     */
    public int[] gridSize;
    public short bgStyleId;
    public short textStyleId;
    public short hLineStyleId;
    public short vLineStyleId;
    public String symbolHint;
    public String titleText;
    /**
     * Slots that no item field names stay null; the array is created with 24 slots by setItem or
     * by the constructor, never earlier.
     */
    public String[] items;

    /**
     * maximum items.
     */
    private static final byte MAX_ITEM_SIZE = 24;


    /**
     * Drops any index outside 0 to 23 instead of throwing, so a bad slot number leaves items
     * untouched. A repeated index replaces the earlier string. The bytes are decoded with the
     * platform default charset, because new String(byte[], int, int) names none.
     */
    private void setItem(byte index, byte[] array, int length) {
        if (index < 0 || index >= MAX_ITEM_SIZE) {
            return;
        }
        if (items == null) {
            items = new String[MAX_ITEM_SIZE];
        }
        items[index] = new String(array, 0, length);
    }

    @Override
    public final void applyField(int fieldId, byte[] array, int length) {
        // Field ids 126 to 147 fill slots 0 to 21 in order, and ids 189 and 190 fill slots 22 and
        // 23; for example id 130 gives slot 4. Ids with no case are ignored.
        switch (fieldId) {
            case 69:
                // The list is read with a count of 2, so the field is expected to hold two
                // numbers.
                gridSize = parseIntList(array, length, 2);
                break;
            case 7:
                textStyleId = (short) parseDecimal(array, length);
                break;
            case 80:
                vLineStyleId = (short) parseDecimal(array, length);
                break;
            case 79:
                hLineStyleId = (short) parseDecimal(array, length);
                break;
            case 39:
                titleText = new String(array, 0, length);
                break;
            case 62:
                symbolHint = new String(array, 0, length);
                break;
            case 52:
                bgStyleId = (short) parseDecimal(array, length);
                break;
            case 126:
                setItem((byte) 0, array, length);
                break;
            case 127:
                setItem((byte) 1, array, length);
                break;
            case 128:
                setItem((byte) 2, array, length);
                break;
            case 129:
                setItem((byte) 3, array, length);
                break;
            case 130:
                setItem((byte) 4, array, length);
                break;
            case 131:
                setItem((byte) 5, array, length);
                break;
            case 132:
                setItem((byte) 6, array, length);
                break;
            case 133:
                setItem((byte) 7, array, length);
                break;
            case 134:
                setItem((byte) 8, array, length);
                break;
            case 135:
                setItem((byte) 9, array, length);
                break;
            case 136:
                setItem((byte) 10, array, length);
                break;
            case 137:
                setItem((byte) 11, array, length);
                break;
            case 138:
                setItem((byte) 12, array, length);
                break;
            case 139:
                setItem((byte) 13, array, length);
                break;
            case 140:
                setItem((byte) 14, array, length);
                break;
            case 141:
                setItem((byte) 15, array, length);
                break;
            case 142:
                setItem((byte) 16, array, length);
                break;
            case 143:
                setItem((byte) 17, array, length);
                break;
            case 144:
                setItem((byte) 18, array, length);
                break;
            case 145:
                setItem((byte) 19, array, length);
                break;
            case 146:
                setItem((byte) 20, array, length);
                break;
            case 147:
                setItem((byte) 21, array, length);
                break;
            case 189:
                setItem((byte) 22, array, length);
                break;
            case 190:
                setItem((byte) 23, array, length);
                break;
            default:
        }
    }

    /**
     * With no active instance or no popup values on it, every field keeps its Java default and
     * items stays null until an item field arrives.
     */
    public MoreParam() {
        if (KeymapLoader.activeInstance == null) {
            return;
        }
        MoreParam source = KeymapLoader.activeInstance.more;
        if (source == null) {
            return;
        }

        // gridSize, titleText and symbolHint share references with the source. Only items gets a fresh
        // array.
        gridSize = source.gridSize;
        // The four style ids are shorts, so copying them gives this instance values that it can
        // change without affecting the source.
        bgStyleId = source.bgStyleId;
        textStyleId = source.textStyleId;
        hLineStyleId = source.hLineStyleId;
        vLineStyleId =  source.vLineStyleId;
        titleText =  source.titleText;
        symbolHint = source.symbolHint;
        // Copying slot by slot into a new array means a later setItem on this instance leaves the
        // source's slots as they were. The strings themselves are shared, which is harmless since
        // strings cannot change.
        if (source.items != null) {
            items = new String[MAX_ITEM_SIZE];
            for (int i = 0; i < MAX_ITEM_SIZE; i++) {
                items[i] = source.items[i];
            }
        }
    }
}
