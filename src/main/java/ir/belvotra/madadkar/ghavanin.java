/*
 * Shows a text screen whose single confirm action returns RESULT_OK to the caller and closes it;
 * the message gets the BYekan font if the asset loads.
 */
package ir.belvotra.madadkar;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ghavanin extends AppCompatActivity {
    /**
     * Has the public View-argument signature that a layout onClick attribute requires. It is the
     * only path here that sets RESULT_OK, so a back press returns RESULT_CANCELED.
     */
    public void btn_ok_clicked(View v){
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apex_ghavanin);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        TextView txtMessage=(TextView) findViewById(R.id.ghavanin_message);
        try{
            Typeface face=Typeface.createFromAsset(getAssets(),"fonts/BYekan+.ttf");
            txtMessage.setTypeface(face);
        }
        catch (Exception e){
        }

    }
}
