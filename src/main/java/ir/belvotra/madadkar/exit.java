/*
 * Confirmation screen for leaving the app. The yes image ends the activities of this task and then
 * the process, while the no image closes only this screen.
 */
package ir.belvotra.madadkar;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class exit extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
        ImageView imvYes=(ImageView) findViewById(R.id.btn_yes);
        ImageView imvNo=(ImageView) findViewById(R.id.btn_no);
        imvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity; System.exit(0) then stops the process itself.
                finishAffinity();
                System.exit(0);
            }
        });
        imvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
