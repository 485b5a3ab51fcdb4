/*
 * Shows two texts that other screens pass as the "top_message" and "bottom_message" extras, and
 * closes when OK is pressed. A value equal to "." or absent leaves that TextView with its layout
 * text. onSaveInstanceState copies the texts from the intent so that a recreated screen shows the
 * same pair.
 */
package ir.belvotra.madadkar;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class message extends androidx.appcompat.app.AppCompatActivity {

    /**
     * finish returns to whichever screen started this one.
     */
    public void btn_ok_clicked(View view){finish();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        TextView topMessageText=(TextView)findViewById(R.id.top_message);
        TextView bottomMessageText=(TextView)findViewById(R.id.bottom_message);
        try{
            //load Fonts from Assets...
            Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            topMessageText.setTypeface(myFont);
            bottomMessageText.setTypeface(myFont);
        }
        catch(Exception ex){}


        String topMessage=".";
        String bottomMessage=".";

        // A fresh launch reads the intent; a recreation reads the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                topMessage= ".";
                bottomMessage=".";
            } else {
                topMessage= extras.getString("top_message");
                bottomMessage=extras.getString("bottom_message");
            }
        } else {
            // getSerializable returns null when the bundle lacks the key, as when the intent had
            // no extras, and the checks below treat null as no text.
            topMessage= (String) savedInstanceState.getSerializable("top_message");
            bottomMessage=(String) savedInstanceState.getSerializable("bottom_message");
        }

        if(topMessage != null && !topMessage.equals(".")){
            topMessageText.setText(topMessage);
        }

        if(bottomMessage != null && !bottomMessage.equals(".")){
            bottomMessageText.setText(bottomMessage);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle extras = getIntent().getExtras();
        // Nothing is saved when the intent carried no extras.
        if (extras != null) {
            outState.putSerializable("top_message", extras.getString("top_message"));
            outState.putSerializable("bottom_message", extras.getString("bottom_message"));
        }
    }
}
