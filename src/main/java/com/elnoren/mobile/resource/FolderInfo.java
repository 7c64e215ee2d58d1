package com.elnoren.mobile.resource;

/**
 * A folder of the user's collection. The server hands folders out as resources of {@link #CATAID} whose key is the
 * folder's id and whose content holds its name.
 */
public class FolderInfo {
    public static final String CATAID = "100000019";
    private final long cfid;
    private final String name;

    public FolderInfo(long cfid, String name) {
        this.cfid = cfid;
        this.name = name;
    }

    public long getCfid() {
        return cfid;
    }

    public String getName() {
        return name;
    }
}
