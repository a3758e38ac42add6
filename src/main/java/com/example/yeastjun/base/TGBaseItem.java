/*
 * Wraps any object as a typed, selectable list row that can carry one extra value.
 */
package com.example.yeastjun.base;

import java.io.Serializable;

/**
 * A list row: the row type, the object it shows and its selection state.
 */
public class TGBaseItem<T> implements Serializable {

    public int type;
    public T obj;
    public boolean isSelected = false;
    /**
     * The row serializes only when obj and extraObj hold serializable values or null.
     */
    private Object extraObj;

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

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Object getExtraObj() {
        return extraObj;
    }

    public void setExtraObj(Object extraObj) {
        this.extraObj = extraObj;
    }
}
