package com.pelvorix.android.pop.app.favorite;

import app.core.JsonKey;
import app.core.Persisted;

import java.util.List;

/**
 * Root JSON object; the list is stored under the "data" key.
 */
public class FavoriteData {
    @JsonKey("data")
    @Persisted
    private List<Favorite> favorites;

    public FavoriteData(List<Favorite> favorites) {
        this.favorites = favorites;
    }

    public List<Favorite> getFavorites() {
        return favorites;
    }

}
