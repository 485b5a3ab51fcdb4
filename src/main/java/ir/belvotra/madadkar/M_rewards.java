/*
 * Shows the rewards screen by inflating its layout, with no further logic or state.
 */
package ir.belvotra.madadkar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class M_rewards extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_rewards);
    }
}
