/*
 * Holds one int dateIndex, which is 0 until set and is read through its getter.
 */
package com.fenrorex.universal.entity.logger;

public class QueryLoggerBody {
    private int dateIndex;

    public int getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(int dateIndex) {
        this.dateIndex = dateIndex;
    }
}
