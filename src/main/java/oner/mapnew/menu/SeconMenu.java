/*
 * Holds second-level menu entries as device names and ids. upDate keeps only the JSON objects
 * whose value under prevMenuName equals json.
 */
package oner.mapnew.menu;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeconMenu {

    private static final String TAG = "SeconMenu";

    private List<String> mListSeconName = new ArrayList<>();
    private List<String> mListSeconId = new ArrayList<>();

    public List<String> getListSeconName() {
        return mListSeconName;
    }

    public void setListSeconName(List<String> listSeconName) {
        this.mListSeconName = listSeconName;
    }

    public List<String> getListSeconId() {
        return mListSeconId;
    }

    public void setListSeconId(List<String> listSeconId) {
        this.mListSeconId = listSeconId;
    }

    /**
     * @param jsonArray
     */
    public void upDate(JSONArray jsonArray, String prevMenuName, String json) {

        // Drops the previous entries first, so each call yields only the matches for the current
        // filter.
        clearMenu();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // get throws when an object lacks the key, which ends the loop with the matches
                // found so far. Object.equals against a String means a numeric JSON value never
                // matches, even when its text is the same: 5 does not equal "5".
                if (jsonObject.get(prevMenuName).equals(json)) {
                    mListSeconName.add(jsonObject.getString("device_name"));
                    mListSeconId.add(jsonObject.getString("device_id"));
                }

            }
        } catch (JSONException e) {
            Log.e(TAG, "upDate failed.");
        }

    }

    /**
     * Clears in place, so lists returned earlier by the getters are emptied as well.
     */
    public void clearMenu() {
        mListSeconName.clear();
        mListSeconId.clear();
    }
}
