/*
 * Base for LitePal-stored models. It is Serializable, and it carries an isDataEmpty flag that is
 * kept in memory only.
 */
package com.example.yeastjun.base;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class TGBaseModel extends LitePalSupport implements Serializable {

    /**
     * Marked ignore so LitePal does not treat it as a database column.
     */
    @Column(ignore = true)
    private Boolean isDataEmpty = false;

    public Boolean getDataEmpty() {
        return isDataEmpty;
    }

    public void setDataEmpty(Boolean dataEmpty) {
        isDataEmpty = dataEmpty;
    }
}
