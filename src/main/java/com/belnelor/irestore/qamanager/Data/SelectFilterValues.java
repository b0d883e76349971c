/*
 * Each constructor sets name and selected plus a different subset of id, value and comments,
 * leaving the rest at 0 or null. After construction only selected can change.
 */
package com.belnelor.irestore.qamanager.Data;

/**
 * One choice of a picker or filter list: its name, its id or value, an optional comment, and
 * whether it is ticked.
 */
public class SelectFilterValues {

    private String name;
    /**
     * Stays 0 when the instance is built by a constructor without an id, so a 0 here does not show
     * whether a real id was given.
     */
    private int id;
    private String value;
    private String comments;
    private boolean selected;

    public SelectFilterValues(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public SelectFilterValues(String name, int id, boolean selected) {
        this.name = name;
        this.id = id;
        this.selected = selected;
    }

    public SelectFilterValues(String name, String value, boolean selected) {
        this.name = name;
        this.value = value;
        this.selected = selected;
    }

    public SelectFilterValues(String name, String value, String comments, boolean selected) {
        this.name = name;
        this.value = value;
        this.comments = comments;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getComments() {
        return comments;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * The only mutator: a list can tick or untick entries in place while their name, id, value and
     * comments stay as built.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
