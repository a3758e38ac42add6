package com.eltetec.txtreaderlib.utils;

/**
 * A list row of the reader's settings panel: the row type, the object it shows and whether it is
 * selected.
 */
public class TGBaseItem<T> {

    private int type;
    private T obj;
    public boolean isSelected = false;

    public TGBaseItem(int type, T obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public T getObj() {
        return obj;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
