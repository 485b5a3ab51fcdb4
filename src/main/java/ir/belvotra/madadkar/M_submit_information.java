/*
 * Shows a caseworker profile form, fills it from the server using a token kept in the "MyPref"
 * shared preferences, and posts the edited form back, including an optional picked photo and a
 * Persian birth date. The labels on the ok and edit buttons act as the screen's state: they decide
 * which endpoint loadProfile reads and whether the ok button exits, submits or ignores taps. Views
 * live in static fields so the anonymous Volley, picker and click callbacks can reach them, which
 * means onCreate must run before any handler. Volley delivers every server reply or error on the
 * main thread, and each one opens the message activity with top and bottom message extras.
 */
package ir.belvotra.madadkar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class M_submit_information extends AppCompatActivity {
   /**
    * Assigned in onCreate; being static, a newly created instance of this activity overwrites the
    * references held for an older one.
    */
   public static EditText nameField;
   public static EditText familyField;
   public static EditText codeMelliField;
   public static EditText cityField;
   public static EditText birthDateField;
   public static EditText mobileField;
   public static EditText homeAddressField;
   public static EditText homeTelField;
   public static EditText workAddressField;
   public static EditText workTelField;
   public static EditText bankNameField;
   public static EditText cardNumberField;
   public static EditText accountNumberField;
   public static TextView headerTitleView;
   public static TextView okButtonText;
   public static TextView editButtonView;
   public static ImageView profilePicView;
   public static RadioButton femaleRadio;
   public static RadioButton maleRadio;
   /**
    * Set to "0" after a profile loads successfully; this class never reads it.
    */
   public static String loadStatus;
   public static EditText serviceGroupField;
   /**
    * Hold the last values loaded by loadProfile, with the text "null" already turned into an empty
    * string; only loadProfile writes them.
    */
   String accountNumber;
   String bankName;
   String birthDate;
   String cardNumber;
   String city;
   String codeMelli;
   String family;
   String gender;
   String homeAddress;
   String homeTel;
   String mobile;
   String name;
   /**
    * The photo chosen through pickImage; it stays null until one is picked and is reset when the
    * edit button switches to submit mode, and submitProfile sends a picture only while it is
    * non-null.
    */
   public Bitmap selectedBitmap = null;

   String serviceGroup;
   /**
    * Filled from preferences in loadProfile; if no token is stored it keeps its earlier value,
    * which is null on first use.
    */
   public String token;
   String workAddress;
   String workTel;

   /**
    * Never enlarges: a null bitmap, or one whose sides are both within maxSize, comes back as the
    * same object, so callers may get their own bitmap back.
    */
   public Bitmap scaleBitmap(Bitmap bitmap, float maxSize) {
      if (bitmap == null) {
         return bitmap;
      }
      if (bitmap.getWidth() <= maxSize && bitmap.getHeight() <= maxSize) {
         return bitmap;
      }
      // Keep the aspect ratio so that the longer side becomes maxSize
      float ratio = Math.min(maxSize / bitmap.getWidth(), maxSize / bitmap.getHeight());
      // Example: 1000x500 with maxSize 350 gives ratio min(0.35, 0.7) = 0.35, so the result is
      // 350x175.
      return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
              Math.round(ratio * bitmap.getHeight()), true);
   }

   /**
    * PNG is lossless, so the quality argument of 100 has no effect; any failure, including a null
    * bitmap, yields an empty string, which submitProfile treats as no picture.
    */
   public String encodeBitmapToBase64(Bitmap bitmap) {
      String encoded;
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
         // Base64.DEFAULT wraps the output with line breaks.
         encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
         return encoded;
      } catch (Exception e) {
         encoded = "";
      }

      return encoded;
   }

   /**
    * Opens a Persian date picker set to today's Persian date and writes the chosen date into the
    * birth date field as year/month/day.
    */
   public void btn_TarikhTavalod_Clicked(View view) {
      ProfileHelper.disableViewTemporarily(view);
      PersianCalendar calendar = new PersianCalendar();
      DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
         @Override
         public void onDateSet(DatePickerDialog picker, int year, int monthOfYear, int dayOfMonth) {
            // The picker reports a zero-based month, so one is added before formatting.
            String month = String.valueOf(monthOfYear + 1);
            String day = dayOfMonth + "";
            // Month and day are padded to two digits: year Y, monthOfYear 0, dayOfMonth 5 becomes
            // "Y/01/05".
            String date = year + "/" + (Integer.valueOf(month) < 10 ? "0" + month : month) + "/" + (Integer.valueOf(day) < 10 ? "0" + day : day);
            M_submit_information.birthDateField.setText(date);
         }
      }, calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay());
      dialog.setThemeDark(true);
      dialog.show(this.getFragmentManager(), "tpd");
   }

   public void btn_back_information(View view) {
      // This activity is not finished here, so it stays on the back stack beneath MainActivity.
      this.startActivity(new Intent(this, MainActivity.class));
   }

   /**
    * Toggles between view mode (edit button reads edit, ok reads exit) and edit mode (edit button
    * reads back, ok reads submit), then reloads the profile.
    */
   public void btn_edit_clicked(View view) {
      ProfileHelper.disableViewTemporarily(view);
      if (!editButtonView.getText().toString().equals("ویرایش")) {
         editButtonView.setText("ویرایش");
         okButtonText.setText("خروج");
         headerTitleView.setText("پروفایل مددکار");
      } else {
         editButtonView.setText("بازگشت");
         okButtonText.setText("ثبت");
         headerTitleView.setText("پروفایل درخواست");
         // Entering edit mode drops any photo picked before, so an old selection is not uploaded
         // with the next submit.
         this.selectedBitmap = null;
      }

      // Runs after the labels change because loadProfile picks its endpoint from the ok button's
      // new text: exit reads the saved profile, submit reads the pending one.
      this.loadProfile();
   }

   /**
    * Exit finishes the activity; while the waiting label is shown taps are ignored, so only one
    * submission can be in flight.
    */
   public void btn_ok_clicked(View view) {
      ProfileHelper.disableViewTemporarily(view);
      // The ok button's text doubles as the screen state: exit, submit or waiting
      if (okButtonText.getText().toString().equals("خروج")) {
         this.finish();
      } else {
         if (okButtonText.getText().toString().equals("انتظار")) {
            return;
         }

         this.submitProfile();
         // Set after queuing; the reply cannot arrive before this line because Volley delivers
         // callbacks on the main thread, and the callbacks put the submit label back.
         okButtonText.setText("انتظار");
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request code 1 is the one pickImage uses.
      if (requestCode == 1) {
         // Re-enabled whatever the result, since the click listener disabled the picture; a
         // cancelled pick would otherwise leave it dead.
         profilePicView.setEnabled(true);
         if (resultCode == RESULT_OK && data != null) {
            try {
               Uri uri = data.getData();

               try {
                  // If decoding fails the exception is swallowed and the previous bitmap and image
                  // stay as they were.
                  this.selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                  profilePicView.setImageBitmap(this.selectedBitmap);
               } catch (IOException e) {
               }
            } catch (Exception e) {
            }
         }
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   public void onCheckboxClicked(View view) {
   }

   @Override
   @SuppressLint({"WrongViewCast"})
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Every static view field is bound here, before any handler or loadProfile can use them.
      this.setContentView(R.layout.activity_b_submit_information);
      nameField = (EditText)this.findViewById(R.id.ed_Name);
      familyField = (EditText)this.findViewById(R.id.ed_Family);
      codeMelliField = (EditText)this.findViewById(R.id.ed_CodeMelli);
      cityField = (EditText)this.findViewById(R.id.ed_CityName);
      birthDateField = (EditText)this.findViewById(R.id.ed_TarikhTavalod);
      mobileField = (EditText)this.findViewById(R.id.ed_Mobile);
      homeAddressField = (EditText)this.findViewById(R.id.ed_HomeAddress);
      homeTelField = (EditText)this.findViewById(R.id.ed_HomeTel);
      workAddressField = (EditText)this.findViewById(R.id.ed_WorkAddress);
      workTelField = (EditText)this.findViewById(R.id.ed_WorkTel);
      bankNameField = (EditText)this.findViewById(R.id.ed_BankName);
      cardNumberField = (EditText)this.findViewById(R.id.ed_ShomareKart);
      accountNumberField = (EditText)this.findViewById(R.id.ed_ShomareHesab);
      serviceGroupField = (EditText)this.findViewById(R.id.tv_ServiceGroup);
      femaleRadio = (RadioButton)this.findViewById(R.id.rb_GenderFemale);
      maleRadio = (RadioButton)this.findViewById(R.id.rb_GenderMale);
      headerTitleView = (TextView)this.findViewById(R.id.Header_Onvan);
      okButtonText = (TextView)this.findViewById(R.id.tv_btn_ok);
      editButtonView = (TextView)this.findViewById(R.id.btn_edit);
      profilePicView = (ImageView)this.findViewById(R.id.header_logo);
      ImageView birthDateButton = (ImageView)this.findViewById(R.id.btn_TarikhTavalod);
      TextView label1 = (TextView)this.findViewById(R.id.label1);
      TextView label2 = (TextView)this.findViewById(R.id.label2);
      TextView label3 = (TextView)this.findViewById(R.id.label3);
      TextView label4 = (TextView)this.findViewById(R.id.label4);
      TextView label5 = (TextView)this.findViewById(R.id.label5);
      TextView label6 = (TextView)this.findViewById(R.id.label6);
      TextView label7 = (TextView)this.findViewById(R.id.label7);
      TextView label8 = (TextView)this.findViewById(R.id.label8);
      TextView label9 = (TextView)this.findViewById(R.id.label9);
      TextView label10 = (TextView)this.findViewById(R.id.label10);
      TextView label11 = (TextView)this.findViewById(R.id.label11);
      TextView label12 = (TextView)this.findViewById(R.id.label12);
      TextView label13 = (TextView)this.findViewById(R.id.label13);
      TextView label14 = (TextView)this.findViewById(R.id.label14);
      TextView label15 = (TextView)this.findViewById(R.id.label15);
      TextView label16 = (TextView)this.findViewById(R.id.label16);
      TextView label17 = (TextView)this.findViewById(R.id.label17);

      // A failure at any step, such as a missing font asset, leaves that view and all later ones
      // with their default font.
      try {
         Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/BYekan+.ttf");
         headerTitleView.setTypeface(typeface);
         okButtonText.setTypeface(typeface);
         editButtonView.setTypeface(typeface);
         nameField.setTypeface(typeface);
         familyField.setTypeface(typeface);
         codeMelliField.setTypeface(typeface);
         cityField.setTypeface(typeface);
         birthDateField.setTypeface(typeface);
         mobileField.setTypeface(typeface);
         homeAddressField.setTypeface(typeface);
         homeTelField.setTypeface(typeface);
         workAddressField.setTypeface(typeface);
         workTelField.setTypeface(typeface);
         bankNameField.setTypeface(typeface);
         cardNumberField.setTypeface(typeface);
         accountNumberField.setTypeface(typeface);
         serviceGroupField.setTypeface(typeface);
         femaleRadio.setTypeface(typeface);
         maleRadio.setTypeface(typeface);
         label1.setTypeface(typeface);
         label2.setTypeface(typeface);
         label3.setTypeface(typeface);
         label3.setTypeface(typeface);
         label4.setTypeface(typeface);
         label5.setTypeface(typeface);
         label6.setTypeface(typeface);
         label7.setTypeface(typeface);
         label8.setTypeface(typeface);
         label9.setTypeface(typeface);
         label10.setTypeface(typeface);
         label11.setTypeface(typeface);
         label12.setTypeface(typeface);
         label13.setTypeface(typeface);
         label14.setTypeface(typeface);
         label15.setTypeface(typeface);
         label16.setTypeface(typeface);
         label17.setTypeface(typeface);
      } catch (Exception e) {
      }

      // The picture is disabled on tap so repeated taps cannot open several pickers;
      // onActivityResult enables it again.
      profilePicView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            M_submit_information.profilePicView.setEnabled(false);
            M_submit_information.this.pickImage();
         }
      });
      // The ok button still shows its label from the layout at this point, and that text decides
      // which endpoint loadProfile reads.
      this.loadProfile();
   }

   /**
    * Opens a chooser for any image type through GET_CONTENT; the result arrives in
    * onActivityResult with request code 1.
    */
   public void pickImage() {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction("android.intent.action.GET_CONTENT");
      this.startActivityForResult(Intent.createChooser(intent, "انتخاب عکس از:"), 1);
   }

   /**
    * Posts every form field, the gender and an optional photo to set-mk-profile and reports the
    * server's answer through the message activity.
    */
   public void submitProfile() {
      SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("MyPref", 0);
      prefs.edit();
      // Unlike loadProfile, this reads the token straight from preferences, falling back to "0"
      // when none is stored.
      String savedToken = prefs.getString("token", "0");
      RequestQueue queue = SslUtils.requestQueue(this);
      JSONObject body = new JSONObject();
      String url = MainActivity.baseUrl + "/madadkar/api/set-mk-profile";

      // A JSONException stops the remaining puts, but the request below is still sent with
      // whatever body was built so far.
      try {
         body.put("token", savedToken);
         body.put("Name", nameField.getText().toString());
         body.put("Family", familyField.getText().toString());
         body.put("CodeMelli", codeMelliField.getText().toString());
         body.put("CityName", cityField.getText().toString());
         body.put("TarikhTavalod", birthDateField.getText().toString());
         body.put("Mobile", mobileField.getText().toString());
         body.put("HomeAddress", homeAddressField.getText().toString());
         body.put("HomeTel", homeTelField.getText().toString());
         body.put("WorkAddress", workAddressField.getText().toString());
         body.put("WorkTel", workTelField.getText().toString());
         body.put("BankName", bankNameField.getText().toString());
         body.put("ShomareKart", cardNumberField.getText().toString());
         body.put("ShomareHesab", accountNumberField.getText().toString());
         body.put("ServiceGroupName", serviceGroupField.getText().toString());
         // The male radio wins when checked; with neither checked the literal string "null" is
         // sent.
         body.put("Gender", maleRadio.isChecked() ? "مرد" : femaleRadio.isChecked() ? "زن" : "null");

         try {
            if (this.selectedBitmap != null) {
               // The photo is shrunk to at most 350 pixels on its longer side before encoding,
               // which limits the size of the request body.
               String picture = this.encodeBitmapToBase64(this.scaleBitmap(this.selectedBitmap, 350.0F));
               if (!picture.equals("")) {
                  body.put("ProfilePic", picture);
               }
            }
         } catch (Exception e) {
         }
      } catch (JSONException e) {
      }

      JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject response) {
            boolean success;
            try {
               // Success requires the "error" field to be the string "false"; a missing field
               // counts as failure.
               success = response.getString("error").equals("false");
            } catch (JSONException e) {
               success = false;
            }

            try {
               if (success) {
                  // Only a button still showing the waiting label is reset to submit, so a label
                  // changed meanwhile is left alone.
                  if (M_submit_information.okButtonText.getText().toString().equals("انتظار")) {
                     M_submit_information.okButtonText.setText("ثبت");
                  }

                  Intent intent = new Intent(M_submit_information.this.getApplicationContext(), message.class);
                  // If "messages" is missing, getString throws and the catch below skips the rest,
                  // so no message is shown and the activity does not finish.
                  intent.putExtra("top_message", response.getString("messages"));
                  intent.putExtra("bottom_message", "");
                  M_submit_information.this.startActivity(intent);
                  // RESULT_OK tells a caller that started this activity for a result that the save
                  // succeeded, and finish closes the form.
                  M_submit_information.this.setResult(RESULT_OK);
                  M_submit_information.this.finish();
               } else {
                  if (M_submit_information.okButtonText.getText().toString().equals("انتظار")) {
                     M_submit_information.okButtonText.setText("ثبت");
                  }

                  Intent intent = new Intent(M_submit_information.this.getApplicationContext(), message.class);
                  // A failure reply without "messages" still shows a message, using "." as its
                  // text.
                  intent.putExtra("top_message", response.optString("messages", "."));
                  intent.putExtra("bottom_message", "");
                  M_submit_information.this.startActivity(intent);
               }
            } catch (Exception e) {
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            // Network errors and timeouts restore the submit label so the user can try again.
            try {
               if (M_submit_information.okButtonText.getText().toString().equals("انتظار")) {
                  M_submit_information.okButtonText.setText("ثبت");
               }

               Intent intent = new Intent(M_submit_information.this.getApplicationContext(), message.class);
               intent.putExtra("top_message", ".");
               intent.putExtra("bottom_message", ".");
               M_submit_information.this.startActivity(intent);
            } catch (Exception e) {
            }
         }
      });
      // One attempt of 80 s and no retry, so a slow save is not posted again and the error
      // listener restores the ok button.
      request.setRetryPolicy(new DefaultRetryPolicy(80000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(request);
   }

   /**
    * Reads the profile with the current token and fills every field, the gender radios and the
    * profile picture.
    */
   public void loadProfile() {
      SharedPreferences prefs = this.getSharedPreferences("MyPref", 0);
      // The token is replaced only when one is stored, so a missing preference leaves the field
      // unchanged.
      if (prefs.getString("token", (String)null) != null) {
         this.token = prefs.getString("token", "No name defined");
      }

      // The pending endpoint is the default; the exit label switches to the saved one, and any
      // other label, including waiting, keeps the default.
      String url = MainActivity.baseUrl + "/madadkar/api/get-mk-info-temp";
      if (okButtonText.getText().toString().equals("خروج")) {
         url = MainActivity.baseUrl + "/madadkar/api/get-mk-info";
      } else if (okButtonText.getText().toString().equals("ثبت")) {
         url = MainActivity.baseUrl + "/madadkar/api/get-mk-info-temp";
      }

      HashMap params = new HashMap();
      params.put("token", this.token);
      RequestQueue queue = SslUtils.requestQueue(this);
      // Volley sends this as a POST because a JSON body is given, with the token as its only key.
      JsonObjectRequest request = new JsonObjectRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject response) {
            try {
               // Any missing key below throws a JSONException and shows the generic message, but
               // the fields already filled before it keep their new values.
               if (response.getString("error").equals("false")) {
                  JSONObject info = response.getJSONObject("info");
                  M_submit_information.this.name = info.getString("Name");
                  // A JSON null read through getString comes back as the text "null", so each
                  // field turns it into an empty string before display.
                  if (M_submit_information.this.name.equals("null")) {
                     M_submit_information.this.name = "";
                  }

                  M_submit_information.nameField.setText(M_submit_information.this.name);
                  M_submit_information.this.family = info.getString("Family");
                  if (M_submit_information.this.family.equals("null")) {
                     M_submit_information.this.family = "";
                  }

                  M_submit_information.familyField.setText(M_submit_information.this.family);
                  M_submit_information.this.codeMelli = info.getString("CodeMelli");
                  if (M_submit_information.this.codeMelli.equals("null")) {
                     M_submit_information.this.codeMelli = "";
                  }

                  M_submit_information.codeMelliField.setText(M_submit_information.this.codeMelli);
                  // City, like the service group name and the picture, is read from the top level
                  // of the response rather than from "info".
                  M_submit_information.this.city = response.getString("CityName");
                  if (M_submit_information.this.city.equals("null")) {
                     M_submit_information.this.city = "";
                  }

                  M_submit_information.cityField.setText(M_submit_information.this.city);
                  M_submit_information.this.gender = info.getString("Gender");
                  if (M_submit_information.this.gender.equals("null")) {
                     M_submit_information.this.gender = "";
                  }

                  // Only the exact male or female words check a radio; any other value clears
                  // both.
                  if (M_submit_information.this.gender.equals("مرد")) {
                     M_submit_information.maleRadio.setChecked(true);
                  } else if (M_submit_information.this.gender.equals("زن")) {
                     M_submit_information.femaleRadio.setChecked(true);
                  } else {
                     M_submit_information.maleRadio.setChecked(false);
                     M_submit_information.femaleRadio.setChecked(false);
                  }

                  M_submit_information.this.birthDate = info.getString("TarikhTavalod");
                  if (M_submit_information.this.birthDate.equals("null")) {
                     M_submit_information.this.birthDate = "";
                  }

                  M_submit_information.birthDateField.setText(M_submit_information.this.birthDate);
                  M_submit_information.this.serviceGroup = response.getString("ServiceGroupName");
                  if (M_submit_information.this.serviceGroup.equals("null")) {
                     M_submit_information.this.serviceGroup = "";
                  }

                  M_submit_information.serviceGroupField.setText(M_submit_information.this.serviceGroup);
                  M_submit_information.this.mobile = info.getString("Mobile");
                  if (M_submit_information.this.mobile.equals("null")) {
                     M_submit_information.this.mobile = "";
                  }

                  M_submit_information.mobileField.setText(M_submit_information.this.mobile);
                  M_submit_information.this.homeAddress = info.getString("HomeAddress");
                  if (M_submit_information.this.homeAddress.equals("null")) {
                     M_submit_information.this.homeAddress = "";
                  }

                  M_submit_information.homeAddressField.setText(M_submit_information.this.homeAddress);
                  M_submit_information.this.homeTel = info.getString("HomeTel");
                  if (M_submit_information.this.homeTel.equals("null")) {
                     M_submit_information.this.homeTel = "";
                  }

                  M_submit_information.homeTelField.setText(M_submit_information.this.homeTel);
                  M_submit_information.this.workAddress = info.getString("OfficeAddress");
                  if (M_submit_information.this.workAddress.equals("null")) {
                     M_submit_information.this.workAddress = "";
                  }

                  M_submit_information.workAddressField.setText(M_submit_information.this.workAddress);
                  M_submit_information.this.workTel = info.getString("OfficeTel");
                  if (M_submit_information.this.workTel.equals("null")) {
                     M_submit_information.this.workTel = "";
                  }

                  M_submit_information.workTelField.setText(M_submit_information.this.workTel);
                  M_submit_information.this.bankName = info.getString("BankName");
                  if (M_submit_information.this.bankName.equals("null")) {
                     M_submit_information.this.bankName = "";
                  }

                  M_submit_information.bankNameField.setText(M_submit_information.this.bankName);
                  M_submit_information.this.cardNumber = info.getString("BankShomareKart");
                  if (M_submit_information.this.cardNumber.equals("null")) {
                     M_submit_information.this.cardNumber = "";
                  }

                  M_submit_information.cardNumberField.setText(M_submit_information.this.cardNumber);
                  M_submit_information.this.accountNumber = info.getString("BankShaba");
                  if (M_submit_information.this.accountNumber.equals("null")) {
                     M_submit_information.this.accountNumber = "";
                  }

                  M_submit_information.accountNumberField.setText(M_submit_information.this.accountNumber);
                  RequestCreator creator;
                  View logoView;
                  // This exact file name selects the bundled "avatar" drawable, looked up by name
                  // at run time; any other value is loaded by Picasso as an image address.
                  if (response.getString("madadkar_pic").equals("Avator.png")) {
                     Picasso picasso = Picasso.with(M_submit_information.this.getApplicationContext());
                     String packageName = M_submit_information.this.getApplicationContext().getPackageName();
                     Resources resources = M_submit_information.this.getResources();
                     int avatarId = resources.getIdentifier("avatar", "drawable", packageName);
                     creator = picasso.load(avatarId);
                     logoView = M_submit_information.this.findViewById(R.id.header_logo);
                  } else {
                     Picasso picasso = Picasso.with(M_submit_information.this.getApplicationContext());
                     creator = picasso.load(response.getString("madadkar_pic"));
                     logoView = M_submit_information.this.findViewById(R.id.header_logo);
                  }

                  creator.into((ImageView)logoView);
                  M_submit_information.loadStatus = "0";
               } else {
                  Intent intent = new Intent(M_submit_information.this, message.class);
                  intent.putExtra("top_message", response.getString("messages"));
                  intent.putExtra("bottom_message", ".");
                  M_submit_information.this.startActivity(intent);
               }
            } catch (JSONException e) {
               Intent intent = new Intent(M_submit_information.this, message.class);
               intent.putExtra("top_message", ".");
               intent.putExtra("bottom_message", ".");
               M_submit_information.this.startActivity(intent);
            }

         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            Intent intent = new Intent(M_submit_information.this, message.class);
            intent.putExtra("top_message", ".");
            intent.putExtra("bottom_message", ".");
            M_submit_information.this.startActivity(intent);
         }
      });
      // Ten attempts at most; with the default backoff multiplier of 1 each retry doubles the
      // timeout, so the second attempt waits 80 s and the third 160 s.
      request.setRetryPolicy(new DefaultRetryPolicy(40000, 9, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(request);
   }
}
