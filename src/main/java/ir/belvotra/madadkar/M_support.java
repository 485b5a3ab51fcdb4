/*
 * Support screen whose three click handlers only hand off to other apps: two open the dialer with
 * a number filled in, and one opens a message draft to both numbers, so the user still places the
 * call or sends the text.
 */
package ir.belvotra.madadkar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class M_support extends AppCompatActivity {

    /**
     * ACTION_DIAL fills in the number without calling, so no CALL_PHONE permission is needed.
     */
    public void btn_call_admin_one(View view) {

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:09000000001"));
        startActivity(intent);
    }

    public void btn_call_admin_two(View view) {

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:09000000002"));
        startActivity(intent);
    }

    public void btn_security_apex(View view) {

        // The smsto: URI carries both recipients; the address and sms_body extras fill the draft
        // in messaging apps that read them.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra("address", "09000000002; 09000000001");
        intent.putExtra("sms_body", "درخواست از امنیت Apex جهت تماس ، محل پر خطر است");
        intent.setData(Uri.parse("smsto:09000000002;09000000001"));
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_support);
    }
}
