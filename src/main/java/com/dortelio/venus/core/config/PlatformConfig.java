package com.dortelio.venus.core.config;

import java.util.HashMap;

/**
 * One platform's tag from XuShareSdk.xml: its attributes by name, and the name, switch and Sort
 * that order the share menu.
 */
public class PlatformConfig extends HashMap<String, String> implements Comparable<PlatformConfig> {
    private static final long serialVersionUID = 1L;

    private String name;
    private boolean enable;
    private String id;
    private int sort;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int compareTo(PlatformConfig other) {
        return sort < other.sort ? -1 : (sort == other.sort ? 0 : 1);
    }
}
