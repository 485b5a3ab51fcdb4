/*
 * Shows the financial report screen by inflating its layout; it holds no logic of its own.
 */
package ir.belvotra.madadkar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class M_financial_report extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_financial_report);
    }
}
