/*
 * Checks the device's carrier subscription through two chained background requests and updates
 * local access to match. checkSubscriptionStatus starts GetAccessToken, which posts client
 * credentials for an OAuth2 token. Its onPostExecute passes that token to GetSubscriptionInfo,
 * which posts the saved phone number and detected operator. An ACTIVE status unlocks every
 * product, reports the subscription fields, calls the success listener and stores the active flag
 * and end date in SharedPreferences, while any other status calls removeSubscription. Listeners
 * must be set before the check starts to be notified.
 */
package br.com.belvizo.turmadagalinha.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Authentication {

    // Constants
    private static final int NOT_SUBSCRIBED = 0;
    /**
     * Only ACTIVE is compared in this class. Every other status value leads to removeSubscription.
     */
    private static final int ACTIVE = 1;
    private static final int SUSPENDED = 2;
    private static final int BLACKLISTED = 3;
    private static final int DELETED = 4;

    // Arguments
    private Context context;

    // Listeners

    private Authentication.AuthenticationListenerSuccess authenticationListenerSuccess;
    /**
     * Both listeners are optional; each call site checks for null, so an unset listener just means
     * no callback.
     */
    private Authentication.AuthenticationListenerFail authenticationListenerFail;

    // Constructors

    public Authentication(Context context) {
        // Used for SharedPreferences and system services, including from background threads, for
        // as long as this object lives.
        this.context = context;
    }

    // Public Methods

    public void checkSubscriptionStatus() {

        // Returns at once; results arrive only through the listeners. SERIAL_EXECUTOR runs this
        // task and the GetSubscriptionInfo it starts one after another, never in parallel.
        new GetAccessToken().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * <h2>Set AuthenticationListenerSuccess</h2>
     * Set the listener called when the subscription is active
     *
     * <p></p>
     * @param  authenticationListenerSuccess defines what to execute on success
     */
    public void setAuthenticationListenerSuccess(Authentication.AuthenticationListenerSuccess authenticationListenerSuccess) { this.authenticationListenerSuccess = authenticationListenerSuccess; }

    /**
     * <h2>Set AuthenticationListenerFail</h2>
     * Set the listener called when the authentication fails
     *
     * <p></p>
     * @param  authenticationListenerFail defines what to execute on failure
     */
    public void setAuthenticationListenerFail(Authentication.AuthenticationListenerFail authenticationListenerFail) { this.authenticationListenerFail = authenticationListenerFail; }

    /**
     * Revokes local access by marking each product's preference false, deleting its local content,
     * notifying the fail listener and clearing the active flag. Besides the non-active branch of
     * onPostExecute, GetAccessToken's offline path calls it, so it can run on a background thread.
     */
    private void removeSubscription() {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        for (ZUProduct product: ZUProductManager.getInstance().getObjects()) {
            prefs.edit().putBoolean(product.getProductID(), false).apply();

            product.deleteLocalContent();
        }

        if (authenticationListenerFail != null) {
            authenticationListenerFail.onAuthenticationFail();
        }

        // Cleared after the listener runs, so a listener reading this flag during its callback
        // still sees the old value.
        prefs.edit().putBoolean(context.getPackageName() + ".activeSubscription", false).apply();
    }

    // Network

    protected void sendInfoToFirebase(JSONObject jsonObjectGalinha) {

        try {

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("userId", getStringWithKey(jsonObjectGalinha, "userId"));
            params.put("operator", getStringWithKey(jsonObjectGalinha, "operator"));
            // Outgoing names are snake_case while the response keys are camelCase; each line pairs
            // one with the other.
            params.put("date_subscription", getStringWithKey(jsonObjectGalinha, "dateSubscription"));
            params.put("date_last_billing", getStringWithKey(jsonObjectGalinha, "dateLastBilling"));
            params.put("date_next_billing", getStringWithKey(jsonObjectGalinha, "dateNextBilling"));
            params.put("date_subscription_end", getStringWithKey(jsonObjectGalinha, "dateSubscriptionEnd"));
            params.put("pin", getStringWithKey(jsonObjectGalinha, "pin"));

            client.get("https://logging.example/demo/logs/sms.php", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value, or the literal "empty" when the key is absent, so a partial response
     * still yields a full parameter set.
     */
    protected String getStringWithKey(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "empty";
        }
    }

    // AsyncTasks

    private class GetAccessToken extends AsyncTask<String, String, String> {

        /**
         * Uses the client-credentials grant and returns the raw response body, or "fail" on any
         * error; "fail" is not JSON, so onPostExecute takes its fail branch.
         */
        @Override
        protected String doInBackground(final String... args) {

            try {
                URL url = new URL(ZUConfigManager.getInstance().getSetting("carrierApiBaseURL") + "/v1/oauth2/token");

                StringBuilder postData = new StringBuilder();

                // Form-encoded body. The values are appended as they are, with no URL-encoding.
                postData.append("grant_type=client_credentials");
                postData.append("&client_id=YOUR_CLIENT_ID");
                postData.append("&client_secret=YOUR_CLIENT_SECRET");

                byte[] postDataBytes = postData.toString().getBytes(StandardCharsets.UTF_8);

                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // getOutputStream already opens the connection, so the connect() that follows has
                // no further effect.
                conn.getOutputStream().write(postDataBytes);

                conn.connect();

                Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                StringBuilder sb = new StringBuilder();
                // Reads one char at a time until read() returns -1 at end of stream.
                for (int c; (c = in.read()) >= 0;) {
                    sb.append((char)c);
                }

                return sb.toString();

            } catch (IOException e) {
                // On a network failure, a subscription stored as active lapses only when the
                // stored end date has passed. A future date keeps access until the next successful
                // check.
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                boolean isAuthenticated = prefs.getBoolean(context.getPackageName() + ".activeSubscription", false);
                if (isAuthenticated == true) {
                    String dateString = prefs.getString(context.getPackageName() + ".dateSubscriptionEnd", "");
                    if (!dateString.equals("")) {
                        // The pattern must match the format in which dateSubscriptionEnd was
                        // stored from the server response.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date date = null;
                        try {
                            date = dateFormat.parse(dateString);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }

                        Date now = new Date();

                        if (now.after(date) == true) {
                            removeSubscription();
                        }
                    }
                }
                e.printStackTrace();
                // After this, onPostExecute fails to parse the body and calls the fail listener
                // too.
                return "fail";
            }  catch (Exception e) {
                e.printStackTrace();
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(final String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String accessToken = jsonObject.getString("access_token");
                // Runs only when the body parses and holds access_token; the token becomes args[0]
                // of the next task.
                new GetSubscriptionInfo().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
                if (authenticationListenerFail != null) {
                    authenticationListenerFail.onAuthenticationFail();
                }
            }
        }
    }

    private class GetSubscriptionInfo extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {

            String accessToken = args[0];

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            String phoneNumberKey = context.getPackageName() + ".phoneNumber";

            // The number must already be stored under packageName + ".phoneNumber"; without it no
            // request is made.
            String phoneNumber = prefs.getString(phoneNumberKey, "");

            if (phoneNumber.equals("")) {
                // This marker is not JSON, so onPostExecute ends in its fail branch.
                return "NO AVAILABLE NUMBER";
            }

            // The operator comes from a case-sensitive substring match on the network operator
            // name. An unmatched name sends an empty operator.
            String carrierName = telephonyManager.getNetworkOperatorName();
            String carrier = "";
            if (carrierName.contains("vivo") == true) {
                carrier = "vivo.br";
            } else if (carrierName.contains("claro") == true) {
                carrier = "Claro.br";
            }

            try {
                // The JSON body holds fixed service and country values plus the user's number and
                // operator.
                URL url = new URL(ZUConfigManager.getInstance().getSetting("carrierApiBaseURL") + "/v1/res/br/subscriptionInfo");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("serviceId", "galinhapintadinha");
                jsonObject.put("country", "br");
                jsonObject.put("userId", phoneNumber);
                jsonObject.put("operator", carrier);

                byte[] postDataBytes = jsonObject.toString().getBytes(StandardCharsets.UTF_8);

                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                // Bearer token obtained by GetAccessToken.
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                conn.getOutputStream().write(postDataBytes);

                conn.connect();

                Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                StringBuilder sb = new StringBuilder();
                for (int c; (c = in.read()) >= 0;) {
                    sb.append((char)c);
                }

                return sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // Runs on the background thread. The empty string returned below also fails to
                // parse in onPostExecute, which reaches its fail branch as well.
                if (authenticationListenerFail != null) {
                    authenticationListenerFail.onAuthenticationFail();
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String response) {
            try {

                JSONObject jsonObjectGalinha = new JSONObject(response);

                // If status is missing, getInt throws and only the fail listener runs; stored
                // access is left as it was.
                int status = jsonObjectGalinha.getInt("status");

                if (status == ACTIVE) {
                    for (ZUProduct product : ZUProductManager.getInstance().getObjects()) {
                        // Activates every product the manager holds, by ID.
                        ZUProductManager.getInstance().activateProductWithID(product.getProductID(), false);
                    }

                    sendInfoToFirebase(jsonObjectGalinha);

                    if (authenticationListenerSuccess != null) {
                        authenticationListenerSuccess.onAuthenticationSuccess();
                    }

                    // The active flag and end date stored here are what GetAccessToken's offline
                    // path reads.
                    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    prefs.edit().putBoolean(context.getPackageName() + ".activeSubscription", true).apply();

                    // If this key is absent, getString throws after the flag is already set and
                    // the success listener has run, so the fail listener also runs.
                    String dateSubscriptionEnd = jsonObjectGalinha.getString("dateSubscriptionEnd");
                    prefs.edit().putString(context.getPackageName() + ".dateSubscriptionEnd", dateSubscriptionEnd).apply();
                } else {
                    // Any status other than ACTIVE, including unknown values, revokes access.
                    removeSubscription();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (authenticationListenerFail != null) {
                    authenticationListenerFail.onAuthenticationFail();
                }
            }

        }
    }

    /**
     * Called when the subscription is active
     */
    public static abstract class AuthenticationListenerSuccess {
        /**
         * Callers subclass this and override the no-op method to react to an active subscription.
         */
        public void onAuthenticationSuccess() {}
    }

    /**
     * Called when the authentication fails or there is no active subscription
     */

    public static abstract class AuthenticationListenerFail {
        /**
         * Callers subclass this and override the no-op method. It runs on failed requests,
         * unparseable responses and revoked subscriptions.
         */
        public void onAuthenticationFail() {}
    }
}
