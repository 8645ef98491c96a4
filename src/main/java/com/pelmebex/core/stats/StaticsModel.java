package com.pelmebex.core.stats;

/**
 * One stored event: rowId mirrors the table id, statics holds the event JSON text.
 */
public class StaticsModel {
    int rowId;
    String statics;

    public String getStatics(){
        return statics;
    }

    @Override
    public String toString() {
        return "StaticsModel{" +
                "id=" + rowId +
                ", statics='" + statics + '\'' +
                '}';
    }
}
