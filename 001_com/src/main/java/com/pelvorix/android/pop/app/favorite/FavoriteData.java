/*
 * Wraps the favorites list for Gson so the bookmark file holds a single object whose data key
 * carries the list.
 */
package com.pelvorix.android.pop.app.favorite;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.List;

public class FavoriteData {
    @SerializedName("data")
    @Expose
    private List<Favorite> favorites;

    public FavoriteData(List<Favorite> favorites) {
        this.favorites = favorites;
    }

    public List<Favorite> getFavorites() {
        return favorites;
    }

}
