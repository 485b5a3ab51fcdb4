/*
 * Runs the login screen for a helper account. It checks the national code, mobile and password
 * fields, posts them to the personal-login endpoint and, on success, posts the returned token to
 * the is-parastar endpoint. If that answer is not "No", the token and mobile number go into the
 * local SQLite user table and the MyPref preferences, and then MainActivity opens; otherwise a
 * dialog that cannot be cancelled sends the user to the website or ends the process. The two
 * network callbacks pass state through fields: token and messages on the instance; errorFlag,
 * isParastar and the dialog strings as statics; and the static database opened in onCreate.
 */
package ir.belvotra.madadkar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

public class B_register extends AppCompatActivity {
    String messages;
    EditText codeMelliInput;
    EditText passwordInput;
    EditText mobileInput;
    FancyButton loginButton;
    public static SQLiteDatabase database;

    /**
     * completeRegistration sets these just before showParastarDialog reads them, and dialogAction
     * must equal "parastar" for either dialog button to do more than dismiss.
     */
    public static String dialogMessage, positiveButtonText, negativeButtonText, dialogAction;
    /**
     * Set from result.token of the login reply and then sent by completeRegistration; if parsing
     * fails before that read, it keeps its earlier value.
     */
    String token;

    public static String dbName = "pr";
    public static String userTable = "user";
    /**
     * Overwritten by each is-parastar reply; "No" marks an account not yet approved, and any other
     * value counts as approved.
     */
    public static String isParastar = "No";
    /**
     * Held as a string and compared with "false"; being static and only reassigned when the reply
     * parses, it keeps the last parsed value across logins.
     */
    public static String errorFlag = "false";

    /**
     * Maps each Persian digit ۰ to ۹ onto its ASCII digit and lowercases every other character,
     * one character at a time, so "۰۹۱۲AB" becomes "0912ab". An empty input returns an empty
     * string, and a null input throws on length().
     */
    public static String toEnglishDigits(String strNum) {
        String strEn = "";
        for (int i = 0; i < strNum.length(); i++) {
            strEn += (strNum.charAt(i) == '۰') ? "0"
                    : (strNum.charAt(i) == '۱') ? "1"
                    : (strNum.charAt(i) == '۲') ? "2"
                    : (strNum.charAt(i) == '۳') ? "3"
                    : (strNum.charAt(i) == '۴') ? "4"
                    : (strNum.charAt(i) == '۵') ? "5"
                    : (strNum.charAt(i) == '۶') ? "6"
                    : (strNum.charAt(i) == '۷') ? "7"
                    : (strNum.charAt(i) == '۸') ? "8"
                    : (strNum.charAt(i) == '۹') ? "9"
                    : strNum.substring(i, i + 1).toLowerCase();
        }
        return strEn;
    }

    /**
     * Returns false at the first permission not granted; a null context or a null or empty array
     * skips the loop and returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Queues a POST of {"token": token} to /khadamat/api/is-parastar and returns 1 at once, before
     * any reply, so all real work happens in the callbacks. An empty JSON reply does nothing, and
     * a reply without result.IsParastar is only logged.
     */
    private int completeRegistration() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", 0);
        final SharedPreferences.Editor editor = preferences.edit();

        RequestQueue queue = SslUtils.requestQueue(this);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = String.valueOf(MainActivity.baseUrl) + "/khadamat/api/is-parastar";

        queue.add(new JsonObjectRequest(
                Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.length() > 0) {
                            try {
                                Log.i("", "onResponse: " + response);

                                JSONObject jObject = response.getJSONObject("result");
                                isParastar = jObject.getString("IsParastar");
                                if (isParastar.equals("No")) {
                                    dialogMessage = " مددکار گرامی، شما هنوز تایید نهایی نشده اید. لطفا به وبسایت نمونه جهت مشاهده پیام های مدیریت و وضعیت ثبت نام خود مراجعه کنید و یا با پشتیبانی تماس حاصل فرمایید \n با تشکر";
                                    positiveButtonText = "وبسایت";
                                    negativeButtonText = "خروج";
                                    dialogAction = "parastar";
                                    showParastarDialog();
                                    Toast.makeText(B_register.this, isParastar, Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.i("", "token received");
                                    // Each approval inserts a new row that sets only token and
                                    // number; id comes from AUTOINCREMENT and the other columns
                                    // stay null.
                                    ContentValues cv = new ContentValues();
                                    cv.put("token", token);
                                    cv.put("number", mobileInput.getText().toString());
                                    database.insert(userTable, null, cv);

                                    // status_user "1", phone and token are stored together; apply
                                    // updates the in-memory preferences at once and writes to disk
                                    // in the background.
                                    editor.putString("status_user", "1");
                                    editor.putString("phone", mobileInput.getText().toString());
                                    editor.putString("token", token);
                                    editor.apply();

                                    Intent t = new Intent(B_register.this, MainActivity.class);
                                    startActivity(t);
                                    // Finishing removes the login screen, so pressing Back in
                                    // MainActivity does not return here.
                                    finish();

                                }
                            } catch (JSONException e) {
                                Log.i("", "onResponse: " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a toast is shown, and this request sets no retry policy, unlike the
                        // login request.
                        Log.e("", "onErrorResponse: " + error);
                        Toast.makeText(B_register.this, "اتصال با سرور برقرار نیست.", Toast.LENGTH_SHORT).show();

                    }
                }
        ));

        return 1;
    }

    /**
     * Opens the web registration page in a browser and closes this activity, after passing the
     * tapped view to ProfileHelper.disableViewTemporarily like the other click handlers.
     */
    public void btn_signup(View view) {
        ProfileHelper.disableViewTemporarily(view);

        String url = String.valueOf(MainActivity.baseUrl) + "/register-service";

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        finish();
    }

    /**
     * Builds the dialog from the static dialog fields, so they must be set before the call. The
     * positive button sends the browser intent for baseUrl before System.exit(0); the negative one
     * finishes and exits. When dialogAction is anything else, both buttons only dismiss the
     * dialog.
     */
    public void showParastarDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(B_register.this)
                .setMessage(dialogMessage)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogAction.equals("parastar")) {
                            String url = MainActivity.baseUrl;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                            System.exit(0);
                        }
                    }
                }).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogAction.equals("parastar")) {
                            finish();
                            System.exit(0);
                        }
                    }
                }).setCancelable(false)
                .create();
        alertDialog.show();
    }

    /**
     * Returns true when mobile data or Wi-Fi reports CONNECTED or CONNECTING. getNetworkInfo(1) is
     * read without a null check, so a device with no Wi-Fi info throws there and the catch returns
     * false.
     */
    public boolean isNetworkAvailable() {
        try {
            getBaseContext();
            ConnectivityManager conn = (ConnectivityManager) getSystemService("connectivity");
            // network type 0 is mobile data, 1 is Wi-Fi. A device without a mobile radio has no
            // type-0 info; only its Wi-Fi state counts then.
            NetworkInfo.State mobile = conn.getNetworkInfo(0) == null ? NetworkInfo.State.UNKNOWN : conn.getNetworkInfo(0).getState();
            if (mobile == NetworkInfo.State.CONNECTED ||
                    mobile == NetworkInfo.State.CONNECTING ||
                    conn.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING ||
                    conn.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
                return true;
            } else {
                if (mobile == NetworkInfo.State.DISCONNECTED ||
                        conn.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED)
                    ;
                return false;
            }
        } catch (Exception e) {
            // Any other exception counts as no network.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_register);


        String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
                "com.android.launcher.permission.INSTALL_SHORTCUT",
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        codeMelliInput = findViewById(R.id.et_register_username);
        mobileInput = findViewById(R.id.et_register_password);
        passwordInput = findViewById(R.id.et_register_number);
        loginButton = findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileHelper.disableViewTemporarily(view);
                submitLogin();
            }
        });

        // Static, so completeRegistration can reach it from its callback. It is opened on every
        // onCreate, closing the handle of an earlier one.
        if (database != null) database.close();
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so this column list only
        // takes effect the first time the table is created.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + userTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name INTEGER, number TEXT, codemelli TEXT, tarikhtavalod TEXT, gender TEXT, hometel TEXT, homeaddress TEXT, officetel TEXT, officeaddress TEXT, bankname TEXT, bankshaba TEXT, bankshomarekart TEXT, sabeghekarekol TEXT, sabeghekarbakshvizhe TEXT, token TEXT);");

        // A NameNotFoundException is ignored, and the label keeps whatever text the layout gives
        // it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            TextView label_ver = findViewById(R.id.label_ver);
            String version = pInfo.versionName;
            label_ver.setText("نگارش: " + version);
        } catch (PackageManager.NameNotFoundException e) {
        }

        TextView privacypolicytitle = findViewById(R.id.privacypolicytitle);
        TextView privacypolicybody = findViewById(R.id.privacypolicybody);

        // Both privacy views open the same page, built from the R.string.url resource rather than
        // MainActivity.baseUrl.
        privacypolicytitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.url) + "/PrivacyPolicy-Madadkar.html"));
                startActivity(i);
            }
        });
        privacypolicybody.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.url) + "/PrivacyPolicy-Madadkar.html"));
                startActivity(i);
            }
        });
    }

    /**
     * Checks lengths in order (national code at least 10 characters, mobile at least 11, password
     * at least 4) and shows only the first failure through the message activity. Length counts
     * characters, so Persian digits pass and are converted only when sent.
     */
    public void submitLogin() {
        if (codeMelliInput.getText().length() < 10) {
            Intent t = new Intent(B_register.this, message.class);
            t.putExtra("top_message", "کد ملی حداقل 10 رقم باید ثبت شود!");
            t.putExtra("bottom_message", ".");
            startActivity(t);

        } else if (mobileInput.getText().length() < 11) {
            Intent t = new Intent(B_register.this, message.class);
            t.putExtra("top_message", "برای شماره موبایل حداقل 11 رقم باید ثبت شود!");
            t.putExtra("bottom_message", ".");
            startActivity(t);

        } else if (passwordInput.getText().length() < 4) {
            Intent t = new Intent(B_register.this, message.class);
            t.putExtra("top_message", "رمز عبور حداقل 4 رقم باید ثبت شود!");
            t.putExtra("bottom_message", ".");
            startActivity(t);
        } else {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", 0);
            final SharedPreferences.Editor editor = preferences.edit();

            // Each field passes through toEnglishDigits before sending, so a mobile typed as
            // "۰۹۱۲..." is posted as "0912...".
            String url = MainActivity.baseUrl + "/parastar/api/personal-login";
            HashMap<String, String> paramsUpsarak = new HashMap();
            paramsUpsarak.put("CodeMelli", toEnglishDigits(codeMelliInput.getText().toString()));
            paramsUpsarak.put("Mobile", toEnglishDigits(mobileInput.getText().toString()));
            paramsUpsarak.put("password", toEnglishDigits(passwordInput.getText().toString()));
            paramsUpsarak.put("device_type", "android");

            RequestQueue queue = SslUtils.requestQueue(this);

            // Volley makes this constructor a POST because the JSON body is not null.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                    new JSONObject(paramsUpsarak), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // If a read throws partway through, values read before it keep their new
                        // contents, later ones keep their old contents, and the errorFlag test
                        // below still runs.
                        errorFlag = response.getString("error");

                        JSONObject jObject = response.getJSONObject("result");
                        messages = jObject.getString("messages");
                        token = jObject.getString("token");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only the exact string "false" continues to completeRegistration; any other
                    // value shows the server's messages text.
                    if (errorFlag.equals("false")) {
                        completeRegistration();
                    } else {
                        Intent t = new Intent(B_register.this, message.class);
                        t.putExtra("top_message", messages);
                        t.putExtra("bottom_message", "دوباره تلاش کنید");
                        startActivity(t);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When the request fails while the network still looks available, nothing is
                    // shown.
                    if (isNetworkAvailable() == false) {
                        Intent t = new Intent(B_register.this, message.class);
                        t.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
                        t.putExtra("bottom_message", ".");
                        startActivity(t);
                    }
                }
            });

            // Starts with a 5000 ms timeout and allows 9 retries with the default backoff
            // multiplier of 1, so each timeout doubles (5000, 10000, 20000 ms and so on) across up
            // to ten attempts.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 9, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);

        }
    }

    /**
     * Opens the password reset screen and finishes this one.
     */
    public void text_fogetpassword(View view) {
        ProfileHelper.disableViewTemporarily(view);
        startActivity(new Intent(B_register.this, B_forget_Password.class));
        finish();
    }

    /**
     * Unlike btn_signup, this opens the site but keeps the activity open.
     */
    public void text_go_to_web(View view) {
        ProfileHelper.disableViewTemporarily(view);

        String url = MainActivity.baseUrl;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

}
