/*
 * Immutable entry pairing a display name with a target Class and an optional integer logo id, all
 * set by a constructor and read through getters.
 */
package com.norvivio.worldondemand.app.entity;

public class NavigationItem {
    private String navigationName;
    private Class  navigationTargetClass;
    private int logoId;

    public NavigationItem(String navigationName, Class targetClass, int logoId){
        this.navigationName =  navigationName;
        this.navigationTargetClass = targetClass;
        this.logoId = logoId;
    }

    /**
     * This constructor leaves logoId at its default 0, so getLogoId returns 0 for items built this
     * way.
     */
    public NavigationItem(String navigationName, Class targetClass){
        this.navigationName =  navigationName;
        this.navigationTargetClass = targetClass;
    }

    public String getNavigationName(){
        return navigationName;
    }
    public Class  getNavigationTargetClass(){
        return navigationTargetClass;
    }
    public int getLogoId(){ return logoId; }
}
