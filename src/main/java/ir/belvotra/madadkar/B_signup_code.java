/*
 * Runs the SMS code confirmation step: on creation it starts a 60-second countdown and loads the
 * mobile number and national code saved by B_register. Submitting the entered code posts it, with
 * those two values, to the confirm endpoint, and a response whose error is "false" supplies a
 * token that checkParastarStatus then posts to the is-parastar endpoint. A confirmed user gets
 * status_user and token saved in the MyPref preferences and is sent to MainActivity. An
 * unconfirmed user sees a non-cancelable dialog built from the static message fields, and when the
 * countdown ends the try-again text appears.
 */
package ir.belvotra.madadkar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class B_signup_code extends AppCompatActivity {
    /**
     * Shared dialog settings: checkParastarStatus fills all four before it calls
     * showParastarDialog, which reads them, so they must be set before that dialog is built.
     */
    public static String dialogMessage;
    public static String positiveButtonText;
    public static String negativeButtonText;
    public static String parastarAction;

    // Replaces Persian digits with ASCII digits and lowercases every other character
    public static String toEnglishDigits(String number){
        // Builds the result by concatenation, one character at a time; for example "۰۹۱A" becomes
        // "091a". The input must be non-null, since its length is read first.
        String newString = "";
        for (int i = 0;i <number.length(); i++) {
            newString = newString + (number.charAt(i) == '۰' ? "0" : number.charAt(i) == '۱' ? "1" : number.charAt(i) == '۲' ? "2" : number.charAt(i) == '۳' ? "3" : number.charAt(i) == '۴' ? "4" : number.charAt(i) == '۵' ? "5" : number.charAt(i) == '۶' ? "6" : number.charAt(i) == '۷' ? "7" : number.charAt(i) == '۸' ? "8" : number.charAt(i) == '۹' ? "9" : number.substring(i, i + 1).toLowerCase());
        }
        return newString;
    }

    EditText codeInput;

    private TextView timerText;
    private TextView tryAgainText;
    /**
     * Counts down from 60 inside startCountdown; each tick shows the value first and then
     * decrements it.
     */
    int secondsLeft;
    /**
     * These hold the last values read from the confirm response; checkParastarStatus sends token,
     * so a successful submitCode must come first.
     */
    String message, error,token;
    String mobile, codeMelli;
    /**
     * Posts the token to the is-parastar endpoint and handles the answer asynchronously; the
     * returned 1 comes back at once, before any response arrives.
     */
    private int checkParastarStatus() {

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // The editor is created here but written only inside the success callback, and only for a
        // confirmed user.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The app's one queue on the SslUtils stack.
        RequestQueue requestQueue = SslUtils.requestQueue(this);


        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl + "/khadamat/api/is-parastar", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An empty JSON object is ignored: no dialog, no navigation and no message.
                if (response.length() > 0) {
                    try {
                        Log.i("", "onResponse: " + response);
                        JSONObject json = response.getJSONObject("result");
                        // Only the exact string "No" leads to the dialog; any other value is
                        // treated as confirmed.
                        isParastar = json.getString("IsParastar");
                        if (isParastar.equals("No")){
                            dialogMessage = " مددکار گرامی، رمزعبور شما عوض شد ،" +
                            " اما هنوز تایید نهایی نشده اید. لطفا به وبسایت یاوران مهر جهت مشاهده پیام های مدیریت و وضعیت ثبت نام خود مراجعه کنید و یا با پشتیبانی تماس حاصل فرمایید" +
                            " \n" +
                                    " با تشکر";
                                positiveButtonText = "وبسایت";
                                negativeButtonText = "خروج";
                                parastarAction = "parastar";

                            //and if parastar is not true go to dialog
                            showParastarDialog();
                        }
                        else {
                            //and if parastar is true go to MainActivity
                            editor.putString("status_user", "1");
                            // Both values go out in one apply call, which writes asynchronously,
                            // before MainActivity starts and this activity finishes.
                            editor.putString("token", token);
                            editor.apply();
                            Intent intent = new Intent(B_signup_code.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    } catch (JSONException e) {
                        // A missing result object or IsParastar key ends up here and is only
                        // logged, so the user stays on this screen.
                        Log.i("", "onResponse: " + e);

                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("", "onErrorResponse: " + volleyError);
                // Network or HTTP failures show a connection toast and leave the screen as it is.
                Toast.makeText(B_signup_code.this, "اتصال با سرور برقرار نیست.", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
        return 1;
    }


    public void btn_sabt_code(View view) {

        // Only a completely empty field is rejected; whitespace or a partial code is still sent to
        // the server.
        if (codeInput.getText().toString().equals("")) {
            Toast.makeText(this, "لطفا ابتدا کد را وارد کنید", Toast.LENGTH_SHORT).show();
        }


        else {
            submitCode();
        }
    }

    public String padTwoDigits(int value) {
        // Zero-pads to two digits for the timer: 5 gives "05" and 12 gives "12".
        return (value <= 9) ? "0" + value : String.valueOf(value);
    }

    public void forget_password(View view) {

        // Resends whatever is in the code field now, restarts the 60-second countdown and hides
        // the try-again text until the timer ends again.
        submitCode();
        startCountdown();
        tryAgainText.setVisibility(View.INVISIBLE);

    }

    /**
     * The buttons act only when parastarAction is "parastar"; for any other value a click just
     * closes the dialog. Both actions end in System.exit(0), so the process stops after it opens
     * the site or finishes. setCancelable(false) keeps back presses from dismissing it.
     */
    public void showParastarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(B_signup_code.this);
        builder.setMessage(dialogMessage)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (parastarAction.equals("parastar")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.baseUrl));
                            startActivity(browserIntent);
                            System.exit(0);
                        }

                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (parastarAction.equals("parastar")) {
                            finish();
                            System.exit(0);
                        }

                    }
                })
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static String isParastar = "No";

    /**
     * Sends CodeMelli, Mobile, device_type and the entered code as securityHashClaim, with digits
     * normalized so input from a Persian keyboard matches. A non-null body makes this Volley
     * constructor issue a POST.
     */
    public void submitCode() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String url = MainActivity.baseUrl + "/parastar/api/confirm-register-by-sms-forgotten";
        Map<String, String> params = new HashMap<>();

        params.put("CodeMelli", toEnglishDigits(codeMelli));
        params.put("Mobile", toEnglishDigits(mobile));
        params.put("device_type", "android");
        params.put("securityHashClaim", toEnglishDigits(codeInput.getText().toString() ) );


        RequestQueue requestQueue = SslUtils.requestQueue(this);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Runs the same reads once for each key in the response, and every pass
                        // reads the same fields. A missing key is caught, and the field keeps its
                        // earlier value.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                error = response.getString("error");
                                JSONObject json = response.getJSONObject("result");
                                message = json.getString("messages");
                                token = response.getString("token");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                            // getString turns a boolean false into "false", so a JSON boolean and
                            // a string both pass; any other value shows the server's message.
                            if ("false".equals(error)) {
                                checkParastarStatus();

                            } else {
                                Toast.makeText(B_signup_code.this, message, Toast.LENGTH_SHORT).show();

                            }



                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; no message is shown to the user here.
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_signup_code);

        timerText = findViewById(R.id.tv_timer);
        tryAgainText = findViewById(R.id.tv_tryagain);

        codeInput = (EditText) findViewById(R.id.et_signup_code);
        // The countdown starts as soon as the screen opens, without waiting for any code request.
        startCountdown();
        // Reads the user saved by B_register; if there are several rows, the last row's number and
        // codemelli win.
        Cursor recivedata = B_register.database.rawQuery("SELECT * FROM " + B_register.userTable, null);
        while (recivedata.moveToNext()) {
            mobile = recivedata.getString(recivedata.getColumnIndex("number"));
            codeMelli = recivedata.getString(recivedata.getColumnIndex("codemelli"));
        }
        recivedata.close();
    }

    // 60 seconds timer
    public void startCountdown() {
        // CountDownTimer ticks once right at start, so the display runs 0:60, 0:59 and on down;
        // secondsLeft is reset on every restart.
        secondsLeft = 60;
        new CountDownTimer(60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                timerText.setText("0:" + padTwoDigits(secondsLeft));
                secondsLeft--;
            }

            public void onFinish() {
                // After 60 seconds the timer text becomes a not-received message and the try-again
                // text becomes visible.
                timerText.setText(" پیامک برای شما ارسال نشد?");
                tryAgainText.setVisibility(View.VISIBLE);

            }

        }.start();
    }

}
