/*
 * Downloads the accountants recommended for a city and makes them both the in-memory recommend
 * list and the cached copy. UserDataManager.fetchRecommendAccountants creates it with the city and
 * runs it on a new thread. run() appends the city to the recommend URL, rebuilds
 * manager.recommendList from the list array, and clears and refills the cached recommend users
 * from it. It then posts what 1, arg1 110 to the manager's handler with the list on success, or
 * arg2 1 and no object on failure.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetRecommendInfoWorker implements Runnable {

    private String city;
    final UserDataManager manager;

    public GetRecommendInfoWorker(UserDataManager userDataManager, String city) {
        this.manager = userDataManager;
        this.city = city;
    }

    @Override
    public void run() {
        // The city is appended as given, with no encoding, e.g. a city of abc requests
        // GET_RECOMMEND_ACCOUNTANTS_URL + "abc".
        String recommendCityURL = UserDataManager.GET_RECOMMEND_ACCOUNTANTS_URL + this.city;

        try {
            AppLog.logDebug(this, "get recommend info from: " + recommendCityURL);
            JSONObject recommendResult = JsonHttpClient.fetchJsonObject(recommendCityURL);

            if (recommendResult != null) {
                AppLog.logDebug(this.manager, "GetRemoteRecommendInfoWorker => query result:" + recommendResult.toString());
                JSONArray userArray = recommendResult.getJSONArray("list");
                if (userArray != null) {
                    StateHolder tmpHolder;
                    int userSize = userArray.length();

                    // Cleared only after a non-null response with a list, so a failed request
                    // keeps the previous recommendations in memory.
                    this.manager.recommendList.clear();

                    // Each entry becomes its own StateHolder whose recommend part holds name,
                    // accountant_city and uid; an empty array leaves the list empty.
                    for (int i = 0; i < userSize; i++) {
                        tmpHolder = new StateHolder();
                        tmpHolder.recommend.name = userArray.getJSONObject(i).getString("name");
                        tmpHolder.recommend.city = userArray.getJSONObject(i).getString("accountant_city");
                        tmpHolder.recommend.uid = userArray.getJSONObject(i).getLong("uid");
                        this.manager.recommendList.add(tmpHolder);
                    }

                    //save the information into cache
                    this.manager.userCache.clearRecommendUsers();
                    // The cache was emptied just before, so it now holds exactly the entries just
                    // fetched, with no leftovers from an earlier city.
                    this.manager.userCache.insertRecommendUsers(this.manager.recommendList);
                    // The object is the same list the manager keeps, not a copy.
                    Message msg = this.manager.handler.obtainMessage(1, 110, 0, this.manager.recommendList);
                    msg.sendToTarget();
                } else {
                    AppLog.logDebug(this.manager, "GetRemoteRecommendInfoWorker => get recommend info error");
                    Message msg = this.manager.handler.obtainMessage(1, 110, 1, null);
                    msg.sendToTarget();
                }
            } else {
                AppLog.logDebug(this.manager, "GetRemoteRecommendInfoWorker => get recommend info error");
                Message msg = this.manager.handler.obtainMessage(1, 110, 1, null);
                msg.sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(this.manager, "GetRemoteRecommendInfoWorker => json error:" + e.getMessage());
            this.manager.handler.obtainMessage(1, 110, 1, null).sendToTarget();
        }
    }
}
