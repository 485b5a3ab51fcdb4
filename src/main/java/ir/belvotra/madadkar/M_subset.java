/*
 * Shows the signed-in user's referral code and three subset counts fetched from the server.
 * onCreate binds the four text views and sets the static baseUrl from resources, then calls
 * loadMoarefCode. That method reads the token from the "MyPref" preferences, posts it to
 * get-moaref-code and, when the reply arrives, writes four integers from result.CodeMoarefArray
 * into the views. The views and baseUrl must be set before loadMoarefCode runs, since its URL and
 * its callback use them.
 */
package ir.belvotra.madadkar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class M_subset extends AppCompatActivity {

    TextView yourCodeView;
    TextView madadjooCountView;
    TextView madadkarCountView;
    TextView notApprovedCountView;
    String token;
    /**
     * Static, so one value is shared by all instances; onCreate overwrites it from the url string
     * resource each time.
     */
    public static String baseUrl;

    /**
     * Opens a new MainActivity and finishes this one, so this screen does not stay on the back
     * stack.
     */
    public void brn_subset_back(View view){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void loadMoarefCode() {

        SharedPreferences sharedPref = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // The reread default never applies, because the key was just found; with no stored token,
        // token keeps its prior value, which is null on a fresh instance.
        if (sharedPref.getString("token", null) != null) {
//            Setting from SharedPreferences
            token = sharedPref.getString("token", "No name defined");
        }

        String strGetDataMoarefSubsetAPI = baseUrl + "/parastar/api/get-moaref-code";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Log.i("", "get_data_codemoaref_from_server");
        RequestQueue requestQueue = SslUtils.requestQueue(this);

        // Volley's constructor without a method argument uses POST when the body is non-null, as
        // it is here, so the token travels in a JSON body.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(strGetDataMoarefSubsetAPI, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The body runs once per top-level key of the response, and each pass
                        // reads the same "result" object, so the views end with its values; an
                        // empty response leaves them as laid out.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject baseObject = response.getJSONObject("result");
                                Log.i("1", "result_submit: " + baseObject);

                                // A missing "result", "CodeMoarefArray" or count key throws
                                // JSONException; views set before the failing key keep their new
                                // text. For example, a missing subset_count_madadjoo leaves the
                                // code and not-approved count filled and the other two unchanged.
                                JSONObject codeMoarefArray = baseObject.getJSONObject("CodeMoarefArray");

                                //Set Value from Server In Text View At Activity
                                yourCodeView.setText(String.valueOf(codeMoarefArray.getInt("your_code_moaref")));
                                notApprovedCountView.setText(String.valueOf(codeMoarefArray.getInt("subset_count_madadkar_not_approved")));
                                madadjooCountView.setText(String.valueOf(codeMoarefArray.getInt("subset_count_madadjoo")));
                                madadkarCountView.setText(String.valueOf(codeMoarefArray.getInt("subset_count_madadkar")));
                            } catch (JSONException e) {
                                Log.i("", "onResponse: " + e);
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the views keep their layout text.
                VolleyLog.e("Error: ", error.getMessage());
            }
        }
        );
        // Initial timeout is 4 * 10000 = 40000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(4 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_subset);
        yourCodeView = (TextView) findViewById(R.id.tv_your_code);
        madadjooCountView = (TextView) findViewById(R.id.subset_count_madadjoo);
        madadkarCountView = (TextView) findViewById(R.id.subset_count_madadkar);
        notApprovedCountView = (TextView) findViewById(R.id.subset_count_madadkar_not_approved);

        baseUrl = getString(R.string.url);

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String user_phone = sharedPref.getString("phone", "0");


        loadMoarefCode();
    }

}
