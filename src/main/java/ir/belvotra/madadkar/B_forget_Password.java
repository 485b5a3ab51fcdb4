/*
 * Handles a forgotten-password request using a national-code field and a mobile field. onCreate
 * binds both inputs and stores the server base URL in the static baseUrl, which forget_ppassword
 * needs before it builds its endpoint. forget_ppassword converts Persian digits in both inputs to
 * ASCII with toLatinDigits and POSTs them as JSON. When "error" is "false", it writes the pair
 * into B_register's static database and moves on to the code screen; otherwise it shows the
 * server's message. postForgetPasswordForm sends the raw inputs as form fields and routes on a
 * plain "0" or "1" reply.
 */
package ir.belvotra.madadkar;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyLog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class B_forget_Password extends AppCompatActivity {

    EditText nationalCodeInput, phoneInput;
    public static String baseUrl;
    /**
     * Filled by the response listener and kept between taps, so each value carries over until a
     * later response replaces it.
     */
    String message, errorStatus;

    /**
     * Maps the Persian digits U+06F0 to U+06F9 to ASCII digits and lowercases every other
     * character. For example, "۰۹۱۲AB" becomes "0912ab", while Arabic-Indic digits such as "٣"
     * pass through unchanged.
     */
    public static String toLatinDigits(String data) {
        String latin = "";

        for (int i = 0; i < data.length(); i++) {
            if (data.charAt(i) == '۰') {
                latin = latin + "0";
            } else if (data.charAt(i) == '۱') {
                latin = latin + "1";
            } else if (data.charAt(i) == '۲') {
                latin = latin + "2";
            } else if (data.charAt(i) == '۳') {
                latin = latin + "3";
            } else if (data.charAt(i) == '۴') {
                latin = latin + "4";
            } else if (data.charAt(i) == '۵') {
                latin = latin + "5";
            } else if (data.charAt(i) == '۶') {
                latin = latin + "6";
            } else if (data.charAt(i) == '۷') {
                latin = latin + "7";
            } else if (data.charAt(i) == '۸') {
                latin = latin + "8";
            } else if (data.charAt(i) == '۹') {
                latin = latin + "9";
            } else {
                latin = latin + data.substring(i, i + 1).toLowerCase();
            }
        }

        return latin;
    }

    public void forget_ppassword(View view) {
        ProfileHelper.disableViewTemporarily(view);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", 0);
        prefs.edit();


        String url = baseUrl + "/parastar/api/resend-sms-forgotten";

        final Map<String, String> params = new HashMap<String, String>();
        // Both values are converted, so input typed on a Persian keyboard is sent as ASCII digits.
        params.put("CodeMelli", toLatinDigits(nationalCodeInput.getText().toString()));
        params.put("Mobile", toLatinDigits(phoneInput.getText().toString()));

        RequestQueue queue = SslUtils.requestQueue(this);
        // With no method argument, Volley's JsonObjectRequest uses POST because the JSON body is
        // non-null.
        Request<JSONObject> request = new JsonObjectRequest(url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONObject result;
                        // Runs once per top-level key, reading the same three keys each pass. With
                        // an empty response the body never runs and errorStatus keeps its earlier
                        // value, which starts as null.
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                errorStatus = response.getString("error");
                                result = response.getJSONObject("result");
                                message = result.getString("messages");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Comparing from the literal means a null errorStatus falls through to the
                        // else branch instead of throwing.
                        if ("false".equals(errorStatus)) {
                            // The fields are read again when the response arrives, so the stored
                            // values are whatever the inputs hold at that moment.
                            String nationalCodeString = toLatinDigits(nationalCodeInput.getText().toString());
                            String phoneString = toLatinDigits(phoneInput.getText().toString());

                            ContentValues cv = new ContentValues();
                            cv.put("codemelli", String.valueOf(nationalCodeString));
                            cv.put("number", String.valueOf(phoneString));

                            // The row stores the converted national code and mobile under
                            // "codemelli" and "number" before B_signup_code is opened.
                            B_register.database.insert(B_register.userTable, null, cv);

                            Intent intent = new Intent(B_forget_Password.this, B_signup_code.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(B_forget_Password.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user sees no message.
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        queue.add(request);

    }

    public void postForgetPasswordForm(View view) {

        // Request a string response from the provided URL.
        RequestQueue queue = SslUtils.requestQueue(this);
        StringRequest msr = new StringRequest(Request.Method.POST, "http://192.168.56.1/forget_password.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("", "onResponse: ===>>>" + response);
                        // The reply is trimmed before comparing, so "0" followed by a newline
                        // still matches. Replies other than "0" or "1" are only logged.
                        if (response.trim().equals("0")) {
                            Intent intent = new Intent(B_forget_Password.this, B_register.class);
                            startActivity(intent);
                        } else if (response.trim().equals("1")) {
                            Toast.makeText(B_forget_Password.this, "کد ملی در سیستم ثبت نشده", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("Response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("5", "onErrorResponse: " + error);
            }
        }) {
            // Volley sends these as a form-encoded body. Unlike forget_ppassword, the raw input
            // text is sent without digit conversion.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("natinal_code", nationalCodeInput.getText().toString());
                params.put("phone_number", phoneInput.getText().toString());

                return params;
            }
        };
        queue.add(msr);

    }

    public void image_back(View v) {
        ProfileHelper.disableViewTemporarily(v);

        // Registration is started without finishing this screen, so it stays on the back stack.
        Intent intent = new Intent(this, B_register.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_forget__password);


        nationalCodeInput = (EditText) findViewById(R.id.et_national_forget);
        phoneInput = (EditText) findViewById(R.id.et_number_forget);

        // This must run before forget_ppassword, which concatenates baseUrl into its endpoint.
        baseUrl = getString(R.string.url);

    }
}
