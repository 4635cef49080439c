// Stand-in for the serial printer SDK's Table (not on any registry): title, head row and rows.
package com.printer.sdk;

import java.util.ArrayList;
import java.util.List;

public class Table {
    public final String title, columnHead;
    public final int[] columnWidthPercent;
    public final List<String> rows = new ArrayList<>();

    public Table(String title, String columnHead, int[] columnWidthPercent) {
        this.title = title;
        this.columnHead = columnHead;
        this.columnWidthPercent = columnWidthPercent;
    }

    public void addRow(String row) {
        rows.add(row);
    }
}
