package com.norvivio.worldondemand.app.util;

import com.norvivio.worldondemand.app.entity.Content;

/**
 * Implemented by the players, which switch to content chosen among the related pages.
 */
public interface RelatedContentSelectionResponder {

    void loadSelectedContent(Content content);
}
