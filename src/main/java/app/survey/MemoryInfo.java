/*
 * Holds eight values fixed at construction, with no setters. A second set of getters returns the
 * same fields under other names: getMemorySource gives type, isDisabled gives required,
 * getNameResId gives rows, getUsedPercent gives count, getTotalSpace gives title,
 * getAvailableSpace gives hint and getUsage gives description; position has no getter.
 */
package app.survey;

import java.io.Serializable;

import model.StorageLocation;

public class MemoryInfo implements Serializable {
    private StorageLocation type;
    private boolean required;
    private int position;
    private int count;
    private int rows;
    private String title;
    private String hint;

    private String description;

    public MemoryInfo(
            StorageLocation type,
            boolean required,
            int position,
            int rows,
            int count,
            String title,
            String hint,
            String description) {
        this.type = type;
        this.required = required;
        // The constructor takes rows before count, and both are ints, so passing them in the other
        // order swaps them silently.
        this.position = position;
        this.count = count;
        this.rows = rows;
        this.title = title;
        this.hint = hint;
        this.description = description;
    }

    public String getHint() {
        return hint;
    }

    public StorageLocation getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getRows() {
        return rows;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    public StorageLocation getMemorySource() {
        return type;
    }

    public boolean isDisabled() {
        return required;
    }

    public int getNameResId() {
        return rows;
    }

    public int getUsedPercent() {
        return count;
    }

    public String getTotalSpace() {
        return title;
    }

    public String getAvailableSpace() {
        return hint;
    }

    public String getUsage() {
        return description;
    }
}
