package com.syralor.birthdayvideomaker;

/** One app of the cross-promotion list (AppListAdapter); the list is fed by its maker's server and not wired. */
public class DataAppList {
    /**
     * With no constructor or setters here, each getter returns null until something outside this
     * class fills the field.
     */
    private String App_Name;
    private String App_ImageLink;
    private String App_Link;

    public String getApp_Name() {
        return App_Name;
    }

    public String getApp_ImageLink() {
        return App_ImageLink;
    }

    public String getApp_Link() {
        return App_Link;
    }
}
