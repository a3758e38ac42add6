// Stand-in for the LitePal ORM library: LitePalSupport, the base class of stored models (save,
// saveOrUpdate, updateAll, setToDefault, delete), each row keyed by an auto id kept in the object.
package org.litepal.crud;

import java.util.HashSet;
import java.util.Set;

public class LitePalSupport {

    /** Row id once saved or read back, 0 before. Transient so Gson leaves it out of JSON. */
    transient long baseObjId;

    /** Fields that the next updateAll writes with a fresh model's value. Transient as baseObjId. */
    transient Set<String> fieldsToSetToDefault;

    /**
     * Inserts the object as a new row (null fields take the column default), or writes all its
     * fields to its own row when it was already saved or read back. False when nothing was written.
     */
    public boolean save() {
        return ModelTable.of(getClass()).save(this);
    }

    /**
     * With no arguments the same as save(). Otherwise conditions[0] is a WHERE clause and the rest
     * its arguments: matching rows are updated as by updateAll, and with no match the object is saved.
     */
    public boolean saveOrUpdate(String... conditions) {
        ModelTable table = ModelTable.of(getClass());
        if (conditions == null || conditions.length == 0) {
            return table.save(this);
        }
        String[] args = ModelTable.argsOf(conditions);
        if (table.count(conditions[0], args) == 0) {
            return table.save(this);
        }
        table.updateAll(this, conditions[0], args);
        return true;
    }

    /**
     * Writes this object's fields to every row matching conditions[0] (a WHERE clause, the rest its
     * arguments; no conditions means every row). As in LitePal, a field still holding the value a
     * freshly constructed model has is not written unless setToDefault named it. Returns the number
     * of rows changed.
     */
    public int updateAll(String... conditions) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        return ModelTable.of(getClass()).updateAll(this, where, ModelTable.argsOf(conditions));
    }

    /** Makes the next updateAll write this field's fresh-model value, which it otherwise skips. */
    public void setToDefault(String fieldName) {
        if (fieldsToSetToDefault == null) {
            fieldsToSetToDefault = new HashSet<>();
        }
        fieldsToSetToDefault.add(fieldName);
    }

    /** Deletes this object's row; 0 when it was never saved nor read back. */
    public int delete() {
        return ModelTable.of(getClass()).delete(this);
    }
}
