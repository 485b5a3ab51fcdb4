/*
 * Runs a sign-up screen that posts the national code and phone number as form fields to the
 * R.string.url_signup endpoint and branches on the trimmed plain-text reply. A reply of "0" or "1"
 * shows a long toast about an existing account, "2" opens B_signup_code with both values as
 * extras, and any other reply only shows the raw text. Permissions are requested on create with
 * request code 102, and the back control opens B_register.
 */
package ir.belvotra.madadkar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;
import androidx.core.content.ContextCompat;
import com.android.volley.RequestQueue;

public class B_signup extends AppCompatActivity {

    EditText nationalCodeInput;
    EditText phoneInput;
    FancyButton signupButton;

    /**
     * Same check as in B_register: false at the first permission not granted, and true for a null
     * context or a null or empty array.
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
     * Starts a new B_register without finishing this activity, so this screen stays on the back
     * stack.
     */
    public void image_back(View view) {
        ProfileHelper.disableViewTemporarily(view);
        startActivity(new Intent(B_signup.this, B_register.class));
    }

    /**
     * getParams runs when Volley builds the body after this method returns, so the field text is
     * read at send time; no retry policy is set, so the queue's default applies.
     */
    public void submitSignup() {
        RequestQueue requestQueue = SslUtils.requestQueue(B_signup.this);
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.url_signup), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Every reply is first shown raw, and then the trimmed text picks the branch, so "
                // 2\n" counts as "2".
                Toast.makeText(B_signup.this, s, Toast.LENGTH_SHORT).show();
                if (s.trim().equals("0")) {
                    Toast.makeText(B_signup.this, "همچین کاربری وجود دارد اگر رمز خود را فراموش کره اید به فراموشی گذرواژه مراجعه کنید", Toast.LENGTH_LONG).show();

                } else if (s.trim().equals("1")) {
                    Toast.makeText(B_signup.this, "این کد ملی قبلا در سیستم ثبت شده با پشتیبانی تماس حاصل فرمایید", Toast.LENGTH_LONG).show();
                } else if (s.trim().equals("2")) {
                    Intent intent = new Intent(B_signup.this, B_signup_code.class);

                    // The extras carry the untrimmed field text under national_code and number,
                    // while the POST used the form keys natinal_code and phone_number.
                    String natinal_input = nationalCodeInput.getText().toString();
                    String number_input = phoneInput.getText().toString();

                    intent.putExtra("national_code", natinal_input);
                    intent.putExtra("number", number_input);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(B_signup.this, error.toString(), Toast.LENGTH_SHORT).show();
                Log.i("5", "onErrorResponse: " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("natinal_code", nationalCodeInput.getText().toString());
                params.put("phone_number", phoneInput.getText().toString());

                Log.i("1", "getParams:=====>natinal==> " + nationalCodeInput.getText().toString());
                Log.i("2", "getParams:=====>number==> " + phoneInput.getText().toString());

                return params;
            }
        };
        requestQueue.add(request);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_signup);
        nationalCodeInput = findViewById(R.id.et_signup_national);

        phoneInput = findViewById(R.id.et_signup_number);
        signupButton = findViewById(R.id.btn_signup);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileHelper.disableViewTemporarily(view);
                submitSignup();

            }
        });

        String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
                "com.android.launcher.permission.INSTALL_SHORTCUT",
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 102);

        }
    }
}
