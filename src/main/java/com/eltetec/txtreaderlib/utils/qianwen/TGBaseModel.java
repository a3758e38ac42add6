/*
 * Carries a flag marking a model object as holding no data, kept out of the LitePal database table
 * by the ignore annotation.
 */
package com.eltetec.txtreaderlib.utils.qianwen;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class TGBaseModel extends LitePalSupport implements Serializable {

    @Column(ignore = true)
    private Boolean isDataEmpty = false;

    public Boolean getDataEmpty() {
        return isDataEmpty;
    }

    public void setDataEmpty(Boolean dataEmpty) {
        isDataEmpty = dataEmpty;
    }
}
