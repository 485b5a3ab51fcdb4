/*
 * Collects four report filter checkboxes and a from/to date range chosen on Persian date pickers.
 * It then opens ReportMali_All with these as string extras and closes itself. Each picker writes
 * its chosen date into its own text field as year/MM/dd, and the button reads those fields when
 * clicked. The screen's labels get a bundled font when it loads.
 */
package ir.belvotra.madadkar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class ReportMali_Choose extends AppCompatActivity{

    /**
     * Static references to the current screen's checkboxes, reassigned each time onCreate runs.
     */
    public static CheckBox sharjCheckBox;
    public static CheckBox amalkardCheckBox;
    public static CheckBox padashMkCheckBox;
    public static CheckBox padashMjCheckBox;
    /**
     * A TextView that acts as the show-report button.
     */
    TextView showReportButton;
    Button fromDateButton;
    Button toDateButton;
    EditText fromDateField;
    EditText toDateField;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request code 1 with RESULT_OK this screen passes the success on and closes. Other
        // results only reach super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportmali_choose);

        sharjCheckBox = findViewById(R.id.chSharj);
        amalkardCheckBox = findViewById(R.id.chAmalkard);
        padashMkCheckBox = findViewById(R.id.chPadash_mk);
        padashMjCheckBox = findViewById(R.id.chPadash_mj);
        showReportButton = findViewById(R.id.btnShowReport);
        // The listener reads date fields that are assigned further down. This works because a
        // click can only happen after onCreate has finished.
        showReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReportMali_Choose.this, ReportMali_All.class);
                // Each checkbox state is sent as the text true or false, the form the report
                // screen copies into its request body.
                String sharj = sharjCheckBox.isChecked() ? "true": "false";
                String amalkard = amalkardCheckBox.isChecked() ? "true": "false";
                String padash_mk = padashMkCheckBox.isChecked() ? "true": "false";
                String padash_mj = padashMjCheckBox.isChecked() ? "true": "false";
                i.putExtra("chSharj", sharj);
                i.putExtra("chAmalkard", amalkard);
                i.putExtra("chPadash_mk", padash_mk);
                i.putExtra("chPadash_mj", padash_mj);
                // An unpicked date is sent as an empty string, not null, so ReportMali_All still
                // puts the key in its body.
                i.putExtra("TarikhFrom", fromDateField.getText().toString());
                i.putExtra("TarikhTo", toDateField.getText().toString());
                startActivity(i);
                // Closing the form means Back from the report screen does not return to it.
                finish();
            }
        });

        fromDateField = findViewById(R.id.edTarikhFrom);
        toDateField = findViewById(R.id.edTarikhTo);

        fromDateButton = findViewById(R.id.btnTarikhFrom);
        fromDateButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's Persian date.
                PersianCalendar calendar = new PersianCalendar();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear counts from zero, so one is added before padding. For
                        // example, monthOfYear 2 and dayOfMonth 7 give the text y/03/07.
                        String month = String.valueOf(monthOfYear + 1);
                        fromDateField.setText("" + year + '/' + ((Integer.valueOf(month) < 10) ? ("0" + month) : month) + '/' + ((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth));
                    }
                }, calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay());
                dpd.setThemeDark(true);
                // Both pickers use the same fragment tag.
                dpd.show(getFragmentManager(), "tpd");
            }
        });
        toDateButton = findViewById(R.id.btnTarikhTo);
        toDateButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar calendar = new PersianCalendar();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String month = String.valueOf(monthOfYear + 1);
                        // Gives the same zero-padded year/MM/dd text as the from-date field.
                        toDateField.setText("" + year + '/' + ((Integer.valueOf(month) < 10) ? ("0" + month) : month) + '/' + ((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth));
                    }
                }, calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay());
                dpd.setThemeDark(true);
                dpd.show(getFragmentManager(), "tpd");
            }
        });

        try {
            // A missing font asset throws here, and the catch leaves every view with its default
            // font.
            Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            showReportButton.setTypeface(myTypeface);
            TextView userIdLabel = findViewById(R.id.userid);
            // These look up the same checkboxes already held in the static fields.
            CheckBox amalkardBox = findViewById(R.id.chAmalkard);
            CheckBox sharjBox = findViewById(R.id.chSharj);
            CheckBox padashMkBox = findViewById(R.id.chPadash_mk);
            CheckBox padashMjBox = findViewById(R.id.chPadash_mj);
            TextView fromDateLabel = findViewById(R.id.fromdate);
            TextView toDateLabel = findViewById(R.id.todate);
            // If any lookup returned null, the call on it throws and is swallowed. Views set
            // before that point keep the new font, and views after it keep the default.
            userIdLabel.setTypeface(myTypeface);
            amalkardBox.setTypeface(myTypeface);
            sharjBox.setTypeface(myTypeface);
            padashMkBox.setTypeface(myTypeface);
            padashMjBox.setTypeface(myTypeface);
            fromDateLabel.setTypeface(myTypeface);
            toDateLabel.setTypeface(myTypeface);
        }
        catch (Exception ignored) {}

    }

}
