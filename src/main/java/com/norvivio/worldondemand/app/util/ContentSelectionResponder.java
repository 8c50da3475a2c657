package com.norvivio.worldondemand.app.util;

import android.content.Context;

import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implemented by the activity that opens a player (or the login) for content chosen in a list.
 */
public interface ContentSelectionResponder {

    void onContentSelected(Content content, ArrayList<Content> contentList,
            ArrayList<Category> categoryList, HashMap<String, ArrayList<Content>> allContent,
            Context con, int loginStatus);
}
