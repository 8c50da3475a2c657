/*
 * Declares the backend's community calls as Retrofit GET requests: listing the communities, and
 * saving a chosen community either for a user or, for a free account, for a subscriber id, each
 * sent with the device.
 */
package com.norvivio.worldondemand.app.util.services;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Community calls of the app's backend; the base url is Util.getBaseUrl().
 */
public interface RetrofitService {

    @GET("v2/list_communities.jsp")
    Call<List<String>> loadCommunities();

    /**
     * Each argument is sent as the named query parameter, and the reply decodes into a map of
     * strings.
     */
    @GET("v2/save_community.jsp")
    Call<HashMap<String, String>> saveCommunity(@Query("community") String community,
            @Query("user") String user, @Query("device") String device);

    @GET("v2/save_free_community.jsp")
    Call<HashMap<String, String>> saveFreeCommunity(@Query("community") String community,
            @Query("subscriberId") String subscriberId, @Query("device") String device);
}
