/*
 * Shows one service request to the worker and moves it through its numbered statuses. onCreate
 * reads the request from the launching intent into static fields, picks one of two layouts by
 * service type, binds the views and calls loadRequestDetails. loadRequestDetails posts to
 * get-mk-req-details, overwrites the service, address, status and taxi fields from the reply, then
 * calls updateViews to redraw. The action button posts the current status to set-mk-change-status
 * and redraws with the returned status. The SamandSefid screen, the WithOutSamand post and the
 * cancel dialog all change the request on the server, and a reload or finish follows each change.
 */
package ir.belvotra.madadkar;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class ChangeStatus extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Filled again from the "MyPref" preferences before each network call that checks for a token;
     * WithOutSamand reads its own local copy instead.
     */
    public String token;
    /**
     * Static, so these values are shared by every instance of this activity and keep their last
     * values after it finishes. They are kept as the strings the intent or server gives. status
     * must hold a decimal integer, because btnActionClicked parses it with Integer.valueOf.
     */
    public static String status, reqSeq, reqDetailSeq, lat, lon, fullName,
            reqDate, reqTime,statusText,address,mobile,
            serviceType,serviceName,khedmatTarefeh,packTarefeh,taxiTarefeh,price,priceType,
            taxiType,taxiName, taxiSeq, cancelMessage,byFemale,byPack;
    /**
     * Loop counter for the requests array parsed in loadRequestDetails, held as a field rather
     * than a local.
     */
    int index;
     public android.content.Context context;
     /**
      * Counts successful status changes in btnActionClicked. Any value above zero makes
      * onBackPressed return RESULT_OK.
      */
     int actionCount=0;
     public TextView actionButton,statusDescView,serviceNameView,
            tarefehView,priceView,dateView,nameView,addressView,samandSefidView,headerView;
    public android.app.Activity activity;
    /**
     * The checked state of these two buttons is set by updateViews from the service type and taxi
     * type. A user tap alone does not keep them.
     */
    RadioButton withoutSamandButton;
    RadioButton withSamandButton;
    /**
     * Its background is reset to transparent on every updateViews call and made white only for
     * status "0".
     */
    public LinearLayout callButtonLayout;

    /**
     * Opens SamandSefid with request code 2. A RESULT_OK from that screen makes onActivityResult
     * call loadRequestDetails, so the taxi radio buttons and name show the server's new choice.
     */
    public void SamandSefidClicked(android.view.View view)
    {
        // Runs before any early return, so the view goes through ProfileHelper's disabling even
        // when the tap is then ignored.
        ir.belvotra.madadkar.ProfileHelper.disableViewTemporarily(view);

        // Not available until the request has been initially accepted
        if(actionButton.getText().toString().equals("تایید اولیه درخواست"))
            return;

        // Service type "2" has no taxi option. The radio choice is forced back to the without
        // button, the same state updateViews sets for that type, and nothing opens.
        if(serviceType.equals("2"))
        {
            withoutSamandButton.setChecked(true);
            return;
        }

        android.content.Intent intent = new android.content.Intent(context,SamandSefid.class);

        intent.putExtra("ReqSeq", reqSeq );
        intent.putExtra("ReqDetailSeq",reqDetailSeq );
        // The location is sent as the strings from the launching intent, not the device location
        // in MainActivity.
        intent.putExtra("BimarLat",lat );
        intent.putExtra("BimarLon",lon );
        // This sends the text currently shown in tarefehView, not any stored field.
        intent.putExtra("tv_Tarefeh",tarefehView.getText() );
        intent.putExtra("BimarTarikhReq",reqDate );
        intent.putExtra("BimarSaat",reqTime );
        intent.putExtra("BimarAddress",address );
        intent.putExtra("ByPack",byPack );
        intent.putExtra("ByFemale",byFemale );

        androidx.core.app.ActivityCompat.startActivityForResult(ChangeStatus.this,intent,2,null);
    }

    /**
     * Clears the taxi choice by posting TaxiSeq "0" to the same endpoint that sets it. It uses the
     * same status-"0" and service-type-"2" guards as SamandSefidClicked, and every outcome ends in
     * a details reload.
     */
    public void WithOutSamand(android.view.View view)
    {
        ir.belvotra.madadkar.ProfileHelper.disableViewTemporarily(view);

        if(actionButton.getText().toString().equals("تایید اولیه درخواست"))
            return;
        if(serviceType.equals("2"))
            return;

        android.content.SharedPreferences preferences = getSharedPreferences("MyPref", 0);
        android.content.SharedPreferences.Editor editor = preferences.edit();
        // Falls back to "0" when no token is stored, so this call is still sent. The other methods
        // skip their call entirely when no token is stored.
        String token = preferences.getString("token", "0");

        com.android.volley.RequestQueue requestQueue = ir.belvotra.madadkar.SslUtils.requestQueue(this);

        org.json.JSONObject jsonBody = new org.json.JSONObject();
        try {
            jsonBody.put("token", token );
            jsonBody.put("ReqSeq", reqSeq );
            jsonBody.put("ReqDetailSeq", reqDetailSeq );
            jsonBody.put("TaxiSeq", "0" );
        }
        catch (org.json.JSONException ignored) { }

        com.android.volley.Request<org.json.JSONObject> request = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.POST,MainActivity.baseUrl + "/request/api/set-mk-samanadsefid",jsonBody,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        try {
                            // The error flag is compared as the string "false". Success and
                            // failure both open the message screen, with the server's messages
                            // text shown on failure.
                            if(response.getString("error").equals("false")){
                                android.content.Intent intent = new android.content.Intent(ChangeStatus.this,message.class);
                                intent.putExtra("top_message","طرح سمند سفید برای شما حذف شد.");
                                intent.putExtra("bottom_message","با تشکر از شما");
                                startActivity(intent);
                            }else{
                                android.content.Intent intent = new android.content.Intent(ChangeStatus.this,message.class);
                                intent.putExtra("top_message", response.getString("messages"));
                                intent.putExtra("bottom_message", "دوباره تلاش کنید");
                                startActivity(intent);
                            }
                            // A reload follows either outcome, so the radio buttons show what the
                            // server now holds rather than what the user tapped.
                            loadRequestDetails();
                        }
                        catch (org.json.JSONException ignored) {
                            // A reply without error or messages keys still triggers the reload,
                            // which resyncs the radio buttons.
                            loadRequestDetails();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        android.content.Intent intent = null;
                        // NetworkChecker chooses which top message the user sees: an offline
                        // notice when there is no connection, otherwise the same placeholder text
                        // used by the other error screens.
                        if (!ir.belvotra.madadkar.NetworkChecker.isOnline(ChangeStatus.this)) {
                            intent = new android.content.Intent(ChangeStatus.this, message.class);
                            intent.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
                        }
                        else
                        {
                            intent = new android.content.Intent(ChangeStatus.this, message.class);
                            intent.putExtra("top_message", ".");
                        }
                        intent.putExtra("bottom_message", ".");
                        startActivity(intent);
                        // Reloading after a failure puts the radio buttons back to the server's
                        // state, undoing the user's tap.
                        loadRequestDetails();
                    }
                });
        // No retry, as for the taxi choice on the same endpoint, so a slow reply is not posted
        // again. The other calls use one retry.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(40000,0,com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Advances the request one step. The server receives the current status and location and
     * answers with the next status. Closed requests just return to the caller.
     */
    public void btnActionClicked(android.view.View view)
    {
        // Disables the button for the 10000 ms passed here, not for ProfileHelper's default period
        // used by the other handlers.
        ir.belvotra.madadkar.ProfileHelper.disableViewFor(view,10000);

        // Statuses 10 and above are the closed states, which updateViews labels as an exit. For
        // example, status "12" gives 12 >= 10, so the tap sets RESULT_OK and finishes without any
        // network call. Statuses 0 through 9 are posted, including values that updateViews shows
        // as unknown.
        if(Integer.valueOf(status)>=10){
            setResult(android.app.Activity.RESULT_OK);
            finish();
            return;
        }

        android.content.SharedPreferences pref_token = getSharedPreferences("MyPref", 0);
        // Without a stored token the tap does nothing beyond disabling the button.
        if (pref_token.getString("token", null) != null) {
            token = pref_token.getString("token", "No name defined");

            com.android.volley.RequestQueue requestQueue = ir.belvotra.madadkar.SslUtils.requestQueue(this);
            org.json.JSONObject jsonBody = new org.json.JSONObject();
            try {
                jsonBody.put("token", token);
                // Coordinates come from MainActivity's statics, while reqSeq and reqDetailSeq
                // identify the request being advanced.
                jsonBody.put("Lat", MainActivity.latitude);
                jsonBody.put("Lon", MainActivity.longitude);
                jsonBody.put("ReqSeq", reqSeq);
                jsonBody.put("ReqDetailSeq", reqDetailSeq);
                jsonBody.put("Status", status);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            com.android.volley.Request<org.json.JSONObject> request = new com.android.volley.toolbox.JsonObjectRequest(
                    com.android.volley.Request.Method.POST,MainActivity.baseUrl + "/request/api/set-mk-change-status",jsonBody,
                    new com.android.volley.Response.Listener<org.json.JSONObject>() {
                        @Override
                        public void onResponse(org.json.JSONObject response) {
                            try {
                                // When the error flag is "true", only the server message is shown.
                                // status, the views and actionCount stay unchanged, so the same
                                // step can be tried again.
                                if (response.getString("error").equals("true")) {
                                    Toast.makeText(activity, response.getString("messages"), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Toast.makeText(activity, response.getString("messages"), Toast.LENGTH_LONG).show();
                                // The server's newstatus replaces status. For example, posting "2"
                                // and getting "3" back makes updateViews switch the description
                                // and the button label to the next step.
                                status = response.getString("newstatus");
                                updateViews();
                                // Counted only after a successful change, so that going back tells
                                // the caller the list needs a refresh.
                                actionCount++;
                            } catch (org.json.JSONException ignored) { }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // A failed call leaves status unchanged, so a later tap posts the same
                            // step again.
                            android.content.Intent intent = new android.content.Intent(ChangeStatus.this, message.class);
                            intent.putExtra("top_message", ".");
                            intent.putExtra("bottom_message", ".");
                            startActivity(intent);
                        }
                    });
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(40000,com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
    }



    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed. It is blocked while the request still shows the status-"0" label.
     */
    public void callMobileChangeStatus(android.view.View view)
    {
        ir.belvotra.madadkar.ProfileHelper.disableViewTemporarily(view);

        if(actionButton.getText().toString().equals("تایید اولیه درخواست"))
            return;

        android.content.Intent callIntent = new android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + mobile));
        startActivity(callIntent);
    }


    /**
     * Refreshes the static request fields from the server and redraws. This and btnActionClicked
     * are the only paths to updateViews, so until this reply arrives the views show their layout
     * text. With no stored token nothing is sent and nothing is drawn.
     */
    public void loadRequestDetails(){
         android.content.SharedPreferences pref_token = getSharedPreferences("MyPref", 0);
        if(pref_token.getString("token", null)!=null)
        {
            token=pref_token.getString("token", "No name defined");

            com.android.volley.RequestQueue requestQueue = ir.belvotra.madadkar.SslUtils.requestQueue(this);
            org.json.JSONObject jsonBody = new org.json.JSONObject();
            try {
                jsonBody.put("token", token);
                jsonBody.put("ReqSeq", reqSeq);
                jsonBody.put("ReqDetailSeq", reqDetailSeq);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            String url =MainActivity.baseUrl + "/request/api/get-mk-req-details";
            com.android.volley.Request<org.json.JSONObject> request = new com.android.volley.toolbox.JsonObjectRequest(
                    com.android.volley.Request.Method.POST, url, jsonBody,
                    new com.android.volley.Response.Listener<org.json.JSONObject>() {
                        @Override
                        public void onResponse(org.json.JSONObject response) {

                            try {
                                // A server-side error shows its message and closes the screen.
                                if (response.getString("error").equals("true")) {
                                    android.widget.Toast.makeText(context, response.getString("messages"), android.widget.Toast.LENGTH_LONG).show();
                                    finish();
                                    return;
                                }
                                else {
                                    // Each array entry overwrites the same static fields and
                                    // redraws, so with two entries the screen ends up showing the
                                    // second. An empty array leaves the intent values in place and
                                    // never calls updateViews.
                                    org.json.JSONArray jsonArray = response.getJSONArray("requests");
                                    for (index = 0; index < jsonArray.length(); index++) {
                                        org.json.JSONObject jsonObject = null;
                                        try {
                                            jsonObject = jsonArray.getJSONObject(index);

                                            serviceName = jsonObject.getString("KhedmatName");
                                            address = jsonObject.getString("BimarAddress");
                                            serviceType = jsonObject.getString("KhedmatType");
                                            // The status from the server replaces the one passed
                                            // in the intent, so the button reflects the latest
                                            // state even if the caller's list was stale.
                                            status=jsonObject.getString("Status");

                                            taxiType = jsonObject.getString("TaxiType");
                                            taxiSeq  = jsonObject.getString("TaxiSeq");
                                            taxiName = jsonObject.getString("TaxiName");


                                            updateViews();
                                        } catch (org.json.JSONException e) {
                                            // A missing key in any entry closes the activity, and
                                            // fields already set from earlier keys stay in the
                                            // statics.
                                            finish();
                                        }

                                    }
                                }

                            }
                            catch (org.json.JSONException ignored) {
                                finish();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // A network or HTTP failure closes the screen with no message.
                            finish();
                        }
                    });
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(40000,com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }

    }


    /**
     * Maps status to a description and an action button label. Status "0" asks for the first
     * confirmation and also whitens the call button. Statuses "1" through "6" are in-progress
     * steps, "10" through "19" are closed states with an exit label, and any other value gets the
     * unknown label. It then fills the service, tariff, price, date, name and taxi views from the
     * static fields.
     */
    public void updateViews()
    {
        // Reset first so that the white set for status "0" does not stay after the status moves
        // on.
        callButtonLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        if (status.equals("0")) {
            statusText = "وضعیت: ثبت درخواست شده و منتظر تایید شما است.";
            actionButton.setText("تایید اولیه درخواست");
            callButtonLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        } else if (status.equals("1")) {
            statusText = "وضعیت: درخواست را تایید اولیه کرده اید و باید با مددجو تماس تلفنی بگیرید تا درخواست را تایید نهایی کنید.";
            actionButton.setText("تایید نهایی و پذیرش");
        } else if (status.equals("2")) {
            statusText = "وضعیت: درخواست را تایید نهایی کرده اید و باید به محل عازم شوید.";
            actionButton.setText("عازم محل هستم");
        } else if (status.equals("3")) {
            statusText = "وضعیت: درحال حرکت به سمت مددجو هستید و باید رسیدن به منزل مددجو را ثبت کنید. ";
            actionButton.setText("به محل مددجو رسیدم");
        } else if (status.equals("4")) {
            statusText = "وضعیت: در محل مددجو مشغول انجام خدمت هستید و باید اتمام کار را ثبت کنید.";
            actionButton.setText("اتمام خدمت");
        } else if (status.equals("5")) {
            statusText = "وضعیت: ثبت درخواست سفارشی شده و منتظر تایید شما است.";
            actionButton.setText("تایید نهایی و پذیرش");
        } else if (status.equals("6")) {
            statusText = "وضعیت: درخواست مددجو را تایید نهایی کرده اید و باید در زمان مقرر تلفنی به مددجو مشاوره دهید.";
            actionButton.setText("اتمام مشاوره");
        } else if (status.equals("10")) {
            statusText = "وضعیت: انجام خدمت به پایان رسیده است.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("11")) {
            statusText = "وضعیت: هیچ مددکاری این درخواست را قبول نکرده است و درخواست منقضی شده است.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("12")) {
            statusText = "وضعیت: شما قبل از تایید نهایی، این درخواست را کنسل کرده اید.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("13")) {
            statusText = "وضعیت: شما بعد از تایید نهایی، این درخواست را کنسل کرده اید.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("14")) {
            statusText = "وضعیت: مددجو درخواست را قبل از تایید اولیه مددکاران کنسل کرده است.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("15")) {
            statusText = "وضعیت: مددجو درخواست را قبل از تایید نهایی شما کنسل کرده است.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("16")) {
            statusText = "وضعیت: مددجو درخواست را قبل از عزیمت شما به محل کنسل کرده است.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("17")) {
            statusText = "وضعیت: مددجو درخواست را بعد از عزیمت شما به محل کنسل کرده است.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("18")) {
            statusText = "وضعیت: شما به محل مددجو رسیده اید ولی مددجو در محل نبوده است.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else if (status.equals("19")) {
            statusText = "وضعیت: شما به محل مددجو رسیده اید ولی مددجو از دریافت خدمات خودداری کرده است.";
            actionButton.setText("خروج (خاتمه یافته)");
        } else {
            statusText = "وضعیت نامشخص";
            actionButton.setText("خروج (وضعیت نامشخص)");
        }

        statusDescView.setText(statusText);
        serviceNameView.setText(serviceName);
        // Service type "2" shows only khedmatTarefeh, hides the address label and prefixes the
        // address as a summary. Both layouts must contain label_address, because findViewById is
        // used here without a null check.
        if(serviceType.equals("2")){
            tarefehView.setText("تعرفه مشاوره: " + khedmatTarefeh);
            withoutSamandButton.setChecked(true);
            ((TextView) findViewById(R.id.label_address)).setVisibility(android.view.View.GONE);
            addressView.setText("خلاصه درخواست: " + address);
        }
        else{
            // The other types show three tariffs in one line: khedmatTarefeh, packTarefeh and
            // taxiTarefeh.
            tarefehView.setText("تعرفه خدمات: " + khedmatTarefeh+"    لوازم مصرفی: "+packTarefeh+ "    آژانس: "+taxiTarefeh);
            ((TextView) findViewById(R.id.label_address)).setVisibility(android.view.View.VISIBLE);
            addressView.setText(address);
        }

        // priceType "0" selects the first payment wording. Every other value, including an empty
        // string, gets the second.
        if (priceType.equals( "0"))
            priceView.setText("پرداخت: اعتباری    مبلغ کل: " + price + " تومان");
        else
            priceView.setText("پرداخت: نقدی    مبلغ کل: " + price + " تومان");

        dateView.setText(reqDate + "    |    ساعت: " + reqTime);
        nameView.setText("مددجو: " + fullName);

        android.content.SharedPreferences prefs = getSharedPreferences("MyPref", 0);
        // The taxi radio buttons and their text are set only when a token is stored. Without one,
        // they keep whatever state they had.
        if (prefs.getString("token", null) != null) {
            token = prefs.getString("token", "No name defined");

            if(serviceType.equals("2")){
                withoutSamandButton.setChecked(true);
                samandSefidView.setText("برای مشاوره سرویس سمند سفید وجود ندارد");
            }
            else if (taxiType.equals("0")) {
                withoutSamandButton.setChecked(true);
                samandSefidView.setText("نحوه سفر");
            }
            else {
                withSamandButton.setChecked(true);
                // Any other taxiType checks the with button and shows the server's TaxiName.
                samandSefidView.setText(taxiName);
            }
        }
    }

    /**
     * Asks for confirmation, then posts the request ids and current location to
     * set-mk-accepted-cancel. It is blocked while the request still shows the status-"0" label.
     */
    public void btnCancelRequest(android.view.View view)
    {
        ir.belvotra.madadkar.ProfileHelper.disableViewTemporarily(view);

        if(actionButton.getText().toString().equals("تایید اولیه درخواست"))
            return;


        androidx.appcompat.app.AlertDialog.Builder builder;
        // The Material alert theme is applied only on API 21 and above. Older devices get the
        // builder's default look.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new androidx.appcompat.app.AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        }
        else
        {
            builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        }

        // Statuses "1" and "5" get the shorter warning. Every other status gets an extra sentence
        // about a credit deduction for cancelling after final confirmation.
        if(status.equals("1") || status.equals("5"))
            cancelMessage="آیا مطمئن هستید که از انجام این درخواست انصراف میخواهید بدهید؟" + System.getProperty("line.separator") + System.getProperty("line.separator")
                    + "لازم به ذکر است در صورت انصراف، این درخواست از باکس شما حذف و به مددکاران دیگر واگذار خواهد شد. ";
        else
            cancelMessage="آیا مطمئن هستید که از انجام این درخواست انصراف میخواهید بدهید؟" + System.getProperty("line.separator") + System.getProperty("line.separator")
                            + "لازم به ذکر است در صورت انصراف، این درخواست از باکس شما حذف و به مددکاران دیگر واگذار خواهد شد. "
                           + "همچنین برای تمامی کنسلی ها بعد از تایید نهایی درخواست برای هماهنگی های لازم با مددجو مبلغ 2000 هزار تومان از اعتبار شما کسر خواهد شد. ";

        builder.setTitle("هشدار انصراف دادن از درخواست");
        builder.setMessage(cancelMessage)
                .setNegativeButton("بازگشت", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("درخواست را کنسل و رد میکنم", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        android.content.SharedPreferences pref_token = getSharedPreferences("MyPref", 0);
                        if (pref_token.getString("token", null) != null) {
                            token = pref_token.getString("token", "No name defined");

                            com.android.volley.RequestQueue requestQueue = ir.belvotra.madadkar.SslUtils.requestQueue(ChangeStatus.this);
                            org.json.JSONObject jsonBody = new org.json.JSONObject();
                            try {
                                jsonBody.put("token", token);
                                jsonBody.put("Lat", MainActivity.latitude);
                                jsonBody.put("Lon", MainActivity.longitude);
                                jsonBody.put("ReqSeq", reqSeq);
                                jsonBody.put("ReqDetailSeq", reqDetailSeq);
                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }

                            com.android.volley.Request<org.json.JSONObject> request = new com.android.volley.toolbox.JsonObjectRequest(
                                    com.android.volley.Request.Method.POST, MainActivity.baseUrl + "/request/api/set-mk-accepted-cancel", jsonBody,
                                    new com.android.volley.Response.Listener<org.json.JSONObject>() {
                                        @Override
                                        public void onResponse(org.json.JSONObject response) {
                                            try {
                                                // Both branches show the server message, set result
                                                // -1 (the value of RESULT_OK) and finish. The caller
                                                // is told to refresh whether or not the server
                                                // accepted the cancel.
                                                if (response.getString("error").equals("false")) {
                                                    Toast.makeText(ChangeStatus.this,response.getString("messages"),Toast.LENGTH_LONG).show();
                                                    setResult(-1);
                                                    finish();
                                                } else {
                                                    android.widget.Toast.makeText(ChangeStatus.this, response.getString("messages"), android.widget.Toast.LENGTH_LONG).show();
                                                    setResult(-1);
                                                    finish();
                                                }

                                            } catch (org.json.JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) {
                                            // A network failure keeps the screen open and shows
                                            // the placeholder message screen. The dialog is
                                            // already closed, so cancelling means opening it
                                            // again.
                                            android.content.Intent intent = new android.content.Intent(ChangeStatus.this, message.class);
                                            intent.putExtra("top_message", ".");
                                            intent.putExtra("bottom_message", ".");
                                            startActivity(intent);
                                        }
                                    });
                            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(40000,com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueue.add(request);
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Request code 1 with RESULT_OK passes RESULT_OK to this activity's caller and closes. Request
     * code 2, from SamandSefid, reloads the details. Other codes and non-OK results do nothing
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        switch (requestCode) {
            case (1):
                if (resultCode == android.app.Activity.RESULT_OK) {
                    setResult(android.app.Activity.RESULT_OK);
                    finish();
                }
                break;
            case (2):
                if (resultCode == android.app.Activity.RESULT_OK) {
                    loadRequestDetails();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * After at least one successful status change, back returns RESULT_OK so the caller can
     * refresh. Otherwise the default back behaviour runs and no result is set.
     */
    @Override
    public void onBackPressed() {
        if(actionCount>0)
        {
            setResult(android.app.Activity.RESULT_OK);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the request from the intent and builds the screen. The order matters: KhedmatType must
     * be read before setContentView because it selects the layout, and views must be bound before
     * loadRequestDetails can lead to updateViews.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.content.Intent intent = getIntent();
        // The launcher must supply KhedmatType, because equals is called on the value directly.
        serviceType = intent.getStringExtra("KhedmatType");
        // Service type "2" uses its own layout, and updateViews adjusts the address and taxi text
        // to match it.
        if(serviceType.equals("2"))
            setContentView (R.layout.activity_change_status_moshavere);
        else
            setContentView (R.layout.activity_change_status);

        // These references are used by the toasts and the dialog builder.
        context = this;
        activity= this;

        // Status from the intent is only the starting value. loadRequestDetails replaces it with
        // the server's value.
        status = intent.getStringExtra("Status");
        reqSeq = intent.getStringExtra("ReqSeq");
        reqDetailSeq = intent.getStringExtra("ReqDetailSeq");
        byFemale = intent.getStringExtra("ByFemale");
        byPack = intent.getStringExtra("ByPack");
        lat=intent.getStringExtra("Lat");
        lon=intent.getStringExtra("Lon");
        mobile=intent.getStringExtra("Mobile");
        address = intent.getStringExtra("Address");

        fullName = intent.getStringExtra("NameFamily");
        reqDate=intent.getStringExtra("TarikhReq");
        reqTime=intent.getStringExtra("Saat");

        serviceName=intent.getStringExtra("tv_KhedmatName");
        khedmatTarefeh=intent.getStringExtra("tv_KhedmatTarefeh");
        packTarefeh=intent.getStringExtra("tv_PackTarefeh");
        priceType=intent.getStringExtra("tv_PriceType");
        price=intent.getStringExtra("tv_Price");
        taxiTarefeh=intent.getStringExtra("tv_TaxiTarefeh");

        // Because the fields are static, these resets stop a previous request's taxi choice from
        // carrying over until the reply supplies this request's TaxiType and TaxiName.
        taxiType="0";
        taxiName="نحوه سفر";

        actionButton = (TextView) findViewById(R.id.btnAction);
        callButtonLayout = (LinearLayout) findViewById(R.id.btn_call);
        statusDescView=(TextView) findViewById (R.id.tv_StatusDesc);
        serviceNameView = (TextView) findViewById (R.id.tv_KhedmatName);
        tarefehView = findViewById (R.id.tv_Tarefeh);
        priceView = (TextView) findViewById (R.id.tv_PriceType);
        dateView = (TextView) findViewById (R.id.tv_TarikhReq);
        nameView = (TextView) findViewById (R.id.tv_NameFamily);
        addressView = (TextView) findViewById (R.id.tv_BimarAddress);
        withoutSamandButton = (RadioButton) findViewById(R.id.btn_WithOutSamand);
        withSamandButton = (RadioButton) findViewById(R.id.btn_WithSamand);
        samandSefidView = (TextView) findViewById (R.id.SamandSefidName);
        headerView = (TextView) findViewById (R.id.Header_Onvan);

        // The font is loaded from the app's assets and applied to every bound text view. If
        // anything in this block throws, it is swallowed, and the views that were not yet set keep
        // their default typeface.
        try {
            String customFont = "fonts/BYekan+.ttf";

            android.graphics.Typeface tf = android.graphics.Typeface.createFromAsset(getAssets(),
                customFont);

            actionButton.setTypeface(tf);
            statusDescView.setTypeface(tf);
            serviceNameView.setTypeface(tf);
            tarefehView.setTypeface(tf);
            priceView.setTypeface(tf);
            dateView.setTypeface(tf);
            nameView.setTypeface(tf);
            addressView.setTypeface(tf);
            withoutSamandButton.setTypeface(tf);
            withSamandButton.setTypeface(tf);
            samandSefidView.setTypeface(tf);
            headerView.setTypeface(tf);

            } catch (Exception e) {
        }

        // Called last, after every view is bound, because its reply calls updateViews, which
        // writes to all of them.
        loadRequestDetails();
    }
}
