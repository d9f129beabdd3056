package offline.bible.kjv.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import m1.e_2;
import m1.k_2;
import m1.n_2;
import m1.o_2;
import m1.p_2;
import m1.u_2;

import n1.j_2;

import offline.bible.kjv.R;
import offline.bible.kjv.BibleApp;

import org.json.JSONObject;

import app.bible.storage.AppHelper;

public enum PushRegistry {

    INSTANCE;

    private static o_2 requestQueue;

    void sendRegistration(String token, final RegistrationCallback callback) {
        new ServerRegistration(token, callback);
    }

    public void cancelRequests() {
        if (requestQueue != null) {
            requestQueue.j();
            requestQueue.c(PushRegistry.class);
        }
    }

    private static class ServerRegistration {

        int statusCode;

        ServerRegistration(String token, final RegistrationCallback callback) {
            AppHelper appInfo = AppHelper.INSTANCE;
            Context context = BibleApp.getAppContext();
            //Read user's billing purchaseInfo
            int ads;
            SharedPreferences sharedPreferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String billing = sharedPreferences.getString("purchaseInfo", "");
            ads = sharedPreferences.getInt("removeAds", 0);
            String baseURL = context.getResources().getString(R.string.base_url) + "push/";
            JSONObject jsonObject = new JSONObject();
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
                jsonObject.put("fb", appInfo.getSocialFlag(1, context));
                jsonObject.put("tw", appInfo.getSocialFlag(2, context));
                jsonObject.put("ig", appInfo.getSocialFlag(3, context));
                jsonObject.put("wa", appInfo.getSocialFlag(4, context));
                jsonObject.put("ch", appInfo.getSocialFlag(5, context));
                jsonObject.put("ads", ads);
                jsonObject.put("uid", appInfo.getUserId(context));
                jsonObject.put("ref", sharedPreferences.getString("installReferer", "*"));
                jsonObject.put("debug", appInfo.isDebuggable(context) ? 1 : 0);
                jsonObject.put("emulator", appInfo.isEmulator(context) ? 1 : 0);

                String url = baseURL + "api-user/";

                // method 1 is POST
                n_2<JSONObject> registrationRequest = new j_2(
                        1,
                        url,
                        jsonObject,
                        new p_2.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject response) {
                                if (response != null) {
                                    callback.onSuccess(response.toString());
                                } else {
                                    callback.onSuccess("Volley Ok");
                                }
                            }
                        }, new p_2.a_2() {
                    @Override
                    public void a(u_2 error) {
                        // errors are ignored
                    }
                }) {

                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> q() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    /**
                     * Content type of the request body
                     */
                    @Override
                    public String n() {
                        return "application/json; charset=utf-8";
                    }

                    /**
                     * Parse server response to get the status code
                     */
                    @Override
                    protected p_2<JSONObject> J(k_2 response) {
                        statusCode = response.a;
                        return super.J(response);
                    }

                };

                registrationRequest.O(
                        new e_2(
                                12500,
                                3,
                                0f));
                // Adding request to request queue
                registrationRequest.Q(PushRegistry.class);
                requestQueue = n1.o_2.a(BibleApp.getAppContext());
                requestQueue.a(registrationRequest);
            } catch (Exception e) {
                callback.onFailure(e.toString());
            }
        }
    }
}
