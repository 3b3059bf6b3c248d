/*
 * Fetches the site list with a bodiless GET and parses it into Site objects in the order the
 * answer lists them.
 */
package co.ixnorio.network;

import android.content.Context;

import co.ixnorio.model.Site;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the backend's sites.
 */
public class SitesTask extends NetworkTask<Site[]> {
    public SitesTask(Context context, NetworkOperationListener<Site[]> listener) {
        super(context, new RequestData("/api/sites", null, "GET"), listener);
    }

    @Override
    protected Site[] parseResult(String answer) throws JSONException {
        // The answer must be a JSON array of objects with an integer id and a string title; any
        // other shape throws JSONException, which NetworkTask reports as a connection error.
        JSONArray array = new JSONArray(answer);
        Site[] sites = new Site[array.length()];
        for (int i = 0; i < sites.length; i++) {
            JSONObject site = array.getJSONObject(i);
            sites[i] = new Site(site.getInt("id"), site.getString("title"));
        }
        return sites;
    }
}
