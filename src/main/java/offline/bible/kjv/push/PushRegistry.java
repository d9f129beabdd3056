/*
 * Builds a JSON description of the installed app and device around a push token and posts it to a
 * server endpoint with Volley. sendRegistration creates a ServerRegistration, and its constructor
 * does all the work. It reads the stored purchase and ad flags from shared preferences, fills the
 * JSON body, queues a POST with a fixed retry policy and reports the parsed reply through the
 * callback. The static requestQueue is shared by the enum singleton: each new registration stops
 * the previous queue before creating a fresh one, and cancelRequests stops it and cancels
 * everything tagged with this class.
 */
package offline.bible.kjv.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import offline.bible.kjv.R;
import offline.bible.kjv.BibleApp;

import org.json.JSONObject;

import app.bible.storage.AppHelper;

public enum PushRegistry {

    INSTANCE;

    /**
     * Null until the first registration is sent, then replaced on every registration and read by
     * cancelRequests.
     */
    private static RequestQueue requestQueue;

    /**
     * The constructor runs synchronously up to enqueuing the request, so an exception while
     * building the body reaches callback.onFailure before this returns, while a reply arrives
     * later from Volley.
     */
    void sendRegistration(String token, final RegistrationCallback callback) {
        new ServerRegistration(token, callback);
    }

    public void cancelRequests() {
        if (requestQueue != null) {
            requestQueue.stop();
            // The class object is the tag, matching the setTag call on each registration request.
            requestQueue.cancelAll(PushRegistry.class);
        }
    }

    private static class ServerRegistration {

        /**
         * Set on Volley's network thread when a successful reply is parsed, before the listener
         * runs.
         */
        int statusCode;

        ServerRegistration(String token, final RegistrationCallback callback) {
            AppHelper appInfo = AppHelper.INSTANCE;
            Context context = BibleApp.getAppContext();
            //Read user's billing purchaseInfo
            int ads;
            // Missing keys fall back to defaults: an absent purchase string becomes empty and
            // removeAds becomes 0, so both fields are always present in the body.
            SharedPreferences sharedPreferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String billing = sharedPreferences.getString("purchaseInfo", "");
            ads = sharedPreferences.getInt("removeAds", 0);
            // The push path is appended to the base string here and api-user/ is appended below,
            // giving base + push/api-user/.
            String baseURL = context.getResources().getString(R.string.wstandinJephtha) + "push/";
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put throws JSONException, and any exception from the helper lookups also
            // lands in the catch below, which reports it through onFailure and queues nothing.
            try {
                jsonObject.put("gcm_regid", token);
                jsonObject.put("name", appInfo.getName());
                jsonObject.put("package", context.getPackageName());
                jsonObject.put("version", appInfo.getVersion());
                jsonObject.put("language", Locale.getDefault().toString());
                jsonObject.put("country", appInfo.getCountry(context));
                jsonObject.put("ver_code", appInfo.getVersionCode(context));
                jsonObject.put("ver_name", appInfo.getVersionName(context));
                jsonObject.put("source", appInfo.getInstallSource(context));
                jsonObject.put("billing", billing);
                // Each social key is filled from getSocialFlag with its own index, 1 through 5 in
                // order.
                jsonObject.put("fb", appInfo.getSocialFlag(1, context));
                jsonObject.put("tw", appInfo.getSocialFlag(2, context));
                jsonObject.put("ig", appInfo.getSocialFlag(3, context));
                jsonObject.put("wa", appInfo.getSocialFlag(4, context));
                jsonObject.put("ch", appInfo.getSocialFlag(5, context));
                jsonObject.put("ads", ads);
                jsonObject.put("uid", appInfo.getUserId(context));
                // A missing referrer is sent as an asterisk rather than omitted.
                jsonObject.put("ref", sharedPreferences.getString("installReferer", "*"));
                // Booleans are sent as 1 or 0 rather than JSON true or false.
                jsonObject.put("debug", appInfo.isDebuggable(context) ? 1 : 0);
                jsonObject.put("emulator", appInfo.isEmulator(context) ? 1 : 0);

                String url = baseURL + "api-user/";

                // method 1 is POST
                Request<JSONObject> registrationRequest = new JsonObjectRequest(
                        1,
                        url,
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null parsed body still counts as success, and a fixed
                                // placeholder string is passed instead.
                                if (response != null) {
                                    callback.onSuccess(response.toString());
                                } else {
                                    callback.onSuccess("Volley Ok");
                                }
                            }
                        }, new Response.ErrorListener() {
                    // On this path the callback gets neither onSuccess nor onFailure.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // errors are ignored
                    }
                }) {

                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() {
                        // Sets the same JSON UTF-8 type that getBodyContentType reports.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    /**
                     * Content type of the request body
                     */
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    /**
                     * Parse server response to get the status code
                     */
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        statusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }

                };

                // 12.5 second timeout, up to 3 retries, and a backoff multiplier of 0, so every
                // attempt of the up to 4 keeps the timeout at 12500 ms.
                registrationRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                12500,
                                3,
                                0f));
                // Adding request to request queue
                registrationRequest.setTag(PushRegistry.class);
                // The previous queue is stopped rather than cancelled before being replaced, so
                // afterwards cancelRequests reaches only the newest queue.
                if (requestQueue != null) {
                    requestQueue.stop();
                }
                // The application context keeps the queue from holding on to an activity.
                requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(BibleApp.getAppContext());
                requestQueue.add(registrationRequest);
            } catch (Exception e) {
                callback.onFailure(e.toString());
            }
        }
    }
}
