/*
 * Holds a list of name fragments and reports whether a logger name contains any of them.
 */
package com.midator.platform.log;

import java.util.ArrayList;

public class Exclude {
    /**
     * Stays null until the first add, so size, get and exist need at least one name added first.
     */
    private ArrayList<String> className;

    public void add(String name) {
        if (className == null) {
            className = new ArrayList<String>();
        }
        className.add(name);
    }

    public String getClassName() {
        return null;  // this is write-only
    }

    /**
     * Each call appends rather than replaces, so repeated settings build up the list.
     */
    public void setClassName(String name) {
        add(name);
    }

    public String get(int i) {
        return (i > -1 && i < className.size()) ? className.get(i) : null;
    }

    public int size() {
        return className.size();
    }

    public boolean exist(String loggerName) {
        for (int i = 0; i < size(); i++) {
            if (loggerName.contains(get(i))) {
                return true;
            }
        }
        return false;
    }
}
