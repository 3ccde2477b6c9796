package com.meltaro.modernwindowgallery.utility;

import android.content.Context;
import android.content.res.Resources;

import com.meltaro.modernwindowgallery.storage.DBConnection;

import java.util.ArrayList;

public class DBUtil {
    /**
     * The gallery pictures: the drawables window_1, window_2, ... in that order.
     */
    public static ArrayList<Integer> getImagesIdentifiers(Context context) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Resources res = context.getResources();
        int id;
        // getIdentifier returns 0 for an unknown name, so the loop stops at the first missing
        // number: with window_1 to window_3 and window_5 it returns three ids.
        for (int i = 1; (id = res.getIdentifier("window_" + i, "drawable", context.getPackageName())) != 0; i++) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * The gallery pictures whose names are in tblFavorites, in gallery order.
     */
    public static ArrayList<Integer> getFavoriteImagesIdentifiers(Context context) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        DBConnection db = new DBConnection(context);
        // One open connection serves every isFavorite check and is closed after the loop.
        db.open();
        for (Integer id : getImagesIdentifiers(context)) {
            // Stored names that match none of the gallery drawables are never reported.
            if (db.isFavorite(context.getResources().getResourceEntryName(id))) {
                ids.add(id);
            }
        }
        db.close();
        return ids;
    }
}
