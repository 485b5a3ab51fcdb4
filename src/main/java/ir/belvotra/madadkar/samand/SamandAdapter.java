/*
 * Lists SamandItem rows with area, mobile and name, alternating two backgrounds, and lets the user
 * dial a row's number or register it with a POST to the server. Apart from inflation and resource
 * lookup, the adapter works through the static SamandSefid.activity, reqSeq and reqDetailSeq, so
 * these must be set before rows are created and clicked. The holder constructor already reads the
 * activity's assets. Tapping ok sends the stored token, both request numbers and the row's
 * TaxiSeq. When the error value is false, the activity gets RESULT_OK and finishes; otherwise a
 * message screen shows the outcome.
 */
package ir.belvotra.madadkar.samand;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadkar.MainActivity;
import ir.belvotra.madadkar.NetworkChecker;
import ir.belvotra.madadkar.R;
import ir.belvotra.madadkar.SamandSefid;
import ir.belvotra.madadkar.SslUtils;
import ir.belvotra.madadkar.message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SamandAdapter extends RecyclerView.Adapter<SamandAdapter.SamandViewHolder> {

    /**
     * Used only for resource lookup and inflation. Starting activities, preferences and the
     * request queue all go through SamandSefid.activity.
     */
    private Context context;
    /**
     * The list this adapter was built with.
     */
    private List<SamandItem> items;

    public SamandAdapter(Context context, List<SamandItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SamandViewHolder holder, int position) {
        final SamandItem item= items.get(position);

        //set the style for every item: 0,2,4: Background: 1
        //1,3,5: Background: 2
        try{
            // Only the position's parity matters: position 5 gives 5%2=1 and so
            // model_odd_background.
            if(position%2==0)
            {
                int id = context.getResources().getIdentifier("model_even_background", "drawable", context.getPackageName());
                holder.backgroundImage.setImageResource(id);
            }
            else
            {
                int id = context.getResources().getIdentifier("model_odd_background", "drawable", context.getPackageName());
                holder.backgroundImage.setImageResource(id);
            }
        }
        catch(Exception e)
        {}

        // Captured as final so the dial listener reads the mobile bound here when it is tapped
        // later.
        final String mobile=item.getMobile();
        holder.addressView.setText("محدوده: " +item.getAddress());
        holder.mobileView.setText(item.getMobile());
        holder.nameView.setText(item.getName());

        //call
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
                // not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                SamandSefid.activity.startActivity(intent);

            }
        });

        //apply:
        final String TaxiSeq=item.getTaxiSeq();
        // The listener reads its data at click time: the token from MyPref and the two request
        // numbers from SamandSefid, plus the TaxiSeq captured at bind.
        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = SamandSefid.activity.getSharedPreferences(
                        "MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // When no token is stored, the string "0" is sent in its place.
                String token = prefs.getString("token", "0");

                RequestQueue MyRequestQueue = SslUtils.requestQueue(SamandSefid.activity);
                JSONObject postparams = new JSONObject();
                // If put throws, the catch is empty and the request still goes out with the fields
                // added before it.
                try {
                    postparams.put("token", token);
                    postparams.put("ReqSeq", SamandSefid.reqSeq);
                    postparams.put("ReqDetailSeq", SamandSefid.reqDetailSeq);
                    postparams.put("TaxiSeq", TaxiSeq);
                }
                catch (JSONException e) {}
                // Volley calls exactly one of the two listeners below for this request.
                Request<JSONObject> JsonRequest =
                        new JsonObjectRequest(Request.Method.POST,
                                MainActivity.baseUrl + "/request/api/set-mk-samanadsefid",
                                postparams, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Success is the string "false" in the error field, compared
                                    // as text. Any other value takes the else branch and shows the
                                    // server's messages field.
                                    if (response.getString("error").equals("false")) {
                                        Intent i = new Intent(SamandSefid.activity, message.class);
                                        i.putExtra("top_message", "طرح سمند سفید برای شما ثبت شد.");
                                        i.putExtra("bottom_message", "با تشکر از شما");
                                        SamandSefid.activity.startActivity(i);

                                        // RESULT_OK is set before finish, so it is the result code
                                        // when SamandSefid finishes.
                                        SamandSefid.activity.setResult(Activity.RESULT_OK);
                                        SamandSefid.activity.finish();
                                    } else {
                                        Intent i = new Intent(SamandSefid.activity, message.class);
                                        i.putExtra("top_message", response.getString("messages"));
                                        i.putExtra("bottom_message", "با تشکر");
                                        SamandSefid.activity.startActivity(i);
                                    }
                                } catch (JSONException e) {
                                    // A missing error or messages key lands here, and the message
                                    // screen gets a lone period as both texts.
                                    Intent i = new Intent(SamandSefid.activity, message.class);
                                    i.putExtra("top_message", ".");
                                    i.putExtra("bottom_message", ".");
                                    SamandSefid.activity.startActivity(i);
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // NetworkChecker.isOnline picks the text: one message when the
                                // device is offline, and a lone period for any other Volley error.
                                if (!NetworkChecker.isOnline(SamandSefid.activity)) {
                                    Intent i = new Intent(SamandSefid.activity, message.class);
                                    i.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
                                    i.putExtra("bottom_message", ".");
                                    SamandSefid.activity.startActivity(i);
                                } else {
                                    Intent i = new Intent(SamandSefid.activity, message.class);
                                    i.putExtra("top_message", ".");
                                    i.putExtra("bottom_message", ".");
                                    SamandSefid.activity.startActivity(i);
                                }
                            }
                        });
                // 40 s timeout and no retry: a POST that timed out may have been applied, so it is
                // not sent again.
                JsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        40000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding the request to the queue sends it in the background, and onClick returns
                // at once.
                MyRequestQueue.add(JsonRequest);

            }

        });

        // The holder is kept from reuse, so its listeners and background stay with this position.
        holder.setIsRecyclable(false);
    }

    @Override
    public SamandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.model_samand_sefid, parent, false);
        return new SamandViewHolder(view);
    }

    public static class SamandViewHolder extends RecyclerView.ViewHolder {

        public TextView addressView;
        public TextView mobileView;
        public TextView nameView;
        public TextView okButton;
        public ImageView callButton;
        public ImageView backgroundImage;

        public SamandViewHolder(View v) {
            super(v);
            addressView = (TextView) v.findViewById(R.id.tv_TaxiAddress);
            mobileView = (TextView) v.findViewById(R.id.SamanadSefid_Mobile);
            nameView = (TextView) v.findViewById(R.id.SamanadSefid_Name);
            okButton=(TextView) v.findViewById(R.id.btn_ok);
            callButton= (ImageView)v.findViewById(R.id.btn_SamandSefid_call);
            backgroundImage=(ImageView)v.findViewById(R.id.model_background_image);

            // The font is loaded from SamandSefid.activity, not the adapter's context, once per
            // created holder. If loading fails, the views keep their default typefaces.
            try{
                Typeface myfont = Typeface.createFromAsset( SamandSefid .activity.getAssets(),"fonts/BYekan+.ttf");
                addressView.setTypeface(myfont);
                mobileView.setTypeface(myfont);
                nameView.setTypeface(myfont);
                okButton.setTypeface(myfont);
            }
            catch(Exception e){}
        }
    }

}
