package com.belnelor.irestore.qamanager.Data;

/**
 * One row of the OQ filter list: "Name", "Year" or "Contractor Firm".
 */
public class OQFilters {

    /**
     * Fixed at construction; no setter renames a row.
     */
    private String displayName;

    public OQFilters(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
