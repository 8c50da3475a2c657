package com.norvivio.worldondemand.app.entity;

/**
 * Movie sub-category (MoviesListFragment sets only the name). It parcels as a LiveCategory.
 */
public class MovieCategory extends LiveCategory {
}
