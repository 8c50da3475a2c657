/*
 * Immutable pair of a key string and its value, both set once by the constructor and read through
 * getters.
 */
package com.norvivio.worldondemand.app.entity;

public class UserInfo {
    private String userKey;
    private String userKeyValue;

    public UserInfo(String key, String value){
        userKey = key;
        userKeyValue = value;
    }

    public String getUserKey(){
        return userKey;
    }
    public String getUserKeyValue(){
        return userKeyValue;
    }

}
