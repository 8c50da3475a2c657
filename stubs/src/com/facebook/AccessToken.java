// Stand-in for the Facebook SDK's AccessToken: the stand-in account's token, user id and profile.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    final String token;
    final String userId;
    final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }
}
