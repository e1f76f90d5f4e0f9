/*
 * Holds the first-level menu as two parallel lists of group names and group ids, rebuilt from a
 * JSON array by upDate. Index i in one list matches index i in the other, so a selected position
 * can be turned into a group id.
 */
package oner.mapnew.menu;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrevMenu {

    private static final String TAG = "PrevMenu";

    private List<String> mlistPrevName;
    private List<String> mListPrevId;

    public PrevMenu() {
        this.mlistPrevName = new ArrayList<>();
        this.mListPrevId = new ArrayList<>();
    }

    /**
     * Replaces the list object, which must be mutable because clearMenu and upDate clear it and
     * add to it in place.
     */
    public void setPrevName(List<String> listPrevName) {
        this.mlistPrevName = listPrevName;
    }

    public void setPrevId(List<String> listPrevId) {
        this.mListPrevId = listPrevId;
    }

    public List<String> getPrevName() {
        return mlistPrevName;
    }

    public List<String> getPrevId() {
        return mListPrevId;
    }

    /**
     * Rebuilds the lists from group_name and group_id, keeping names and ids index-aligned. On a
     * JSON error the entries read so far stay.
     */
    public void upDate(JSONArray jsonArray) {

        clearMenu();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Both keys are read before anything is added, so a missing group_id ends the loop
                // without leaving the two lists of unequal length.
                String name = jsonObject.getString("group_name");
                mListPrevId.add(jsonObject.getString("group_id"));
                mlistPrevName.add(name);

            }
        } catch (JSONException e) {
            Log.e(TAG, "upDate failed.");
        }

    }

    /**
     * Clears in place, so a list returned earlier by getPrevName is emptied as well.
     */
    public void clearMenu() {
        mlistPrevName.clear();
        mListPrevId.clear();
    }
}
