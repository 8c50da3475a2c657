package com.norvivio.worldondemand.app.util;

import android.content.Context;

public class Links {

    /**
     * The full address of a link string resource, which holds a path under the base address.
     */
    public static String getLink(Context context, int resId) {
        return Util.getBaseUrl() + context.getString(resId);
    }
}
