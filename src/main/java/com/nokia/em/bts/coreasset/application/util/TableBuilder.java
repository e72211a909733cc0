/*
 * Collects rows of cells and, on toString, pads each column to the width of its widest cell plus
 * two spaces. Rows may have different numbers of cells, and a null cell prints as "null".
 */
package com.nokia.em.bts.coreasset.application.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays rows of cells out as a text table with aligned columns.
 */
public class TableBuilder {

    private final boolean underlineHeader;
    private final List<String[]> rows = new ArrayList<>();

    /**
     * @param underlineHeader whether a line of dashes separates the first row from the others
     */
    public TableBuilder(boolean underlineHeader) {
        this.underlineHeader = underlineHeader;
    }

    public void addRow(String... cells) {
        rows.add(cells);
    }

    @Override
    public String toString() {
        // The width of a column is the length of its longest cell. A row longer than all earlier
        // rows adds its extra columns in order, because i reaches widths.size() exactly once per
        // new column.
        List<Integer> widths = new ArrayList<>();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                int width = String.valueOf(row[i]).length();
                if (i == widths.size()) {
                    widths.add(width);
                } else if (width > widths.get(i)) {
                    widths.set(i, width);
                }
            }
        }
        StringBuilder table = new StringBuilder();
        for (int r = 0; r < rows.size(); r++) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < rows.get(r).length; i++) {
                // For example, rows ("a", "bb") and ("ccc", "d") give widths 3 and 2. The first
                // row is padded to "a    bb  " and trimmed to "a    bb".
                line.append(String.format("%-" + (widths.get(i) + 2) + "s", rows.get(r)[i]));
            }
            // Trimming drops the padding after the last cell, and any leading spaces of the first
            // cell.
            table.append(line.toString().trim()).append(System.lineSeparator());
            if (r == 0 && underlineHeader) {
                // The dashes match the trimmed first line, so the underline ends where the header
                // text ends.
                table.append("-".repeat(line.toString().trim().length())).append(System.lineSeparator());
            }
        }
        return table.toString();
    }
}
