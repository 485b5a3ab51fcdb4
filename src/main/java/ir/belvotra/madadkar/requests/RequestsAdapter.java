/*
 * Binds a list of RequestModel rows into RecyclerView items, styling each row and wiring its
 * action button. onCreateViewHolder inflates the row layout and applies a custom font, and
 * onBindViewHolder fills the texts according to khedmatType, priceType and status. A click either
 * opens the dialer or starts ChangeStatus for a result, with the request's values as extras. The
 * list sits in a static field, so every adapter instance shares the list most recently passed to a
 * constructor. Binding also writes the row's values into static fields of RequestViewHolder, which
 * therefore hold the row bound last.
 */
package ir.belvotra.madadkar.requests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadkar.ChangeStatus;
import ir.belvotra.madadkar.R;

import java.util.List;
import androidx.core.app.ActivityCompat;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.RequestViewHolder> {

    private Context context;
    private static List<RequestModel> requests;

    /**
     * The list is kept by reference, not copied, so later changes to it show up in getItemCount
     * and binding.
     */
    public RequestsAdapter(Context c, List<RequestModel> req){
        this.context = c;
        requests = req;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RequestViewHolder request, final int position) {

        final RequestModel req = requests.get(position);

        try {
            // Alternates two drawables by position parity: positions 0 and 2 get the white one and
            // 1 and 3 the gray one. Any failure in looking up or setting the drawable is swallowed
            // and leaves the row's background as it was.
            if(position%2==0)
                request.backgroundImage.setImageResource(context.getResources().getIdentifier
                        ("listkhadamat_model_even_white","drawable", context.getPackageName()));
            else
                request.backgroundImage.setImageResource(context.getResources().getIdentifier
                        ("listkhadamat_model_odd_gray","drawable", context.getPackageName()));
        } catch (Exception e) { }

        request.dateText.setText(req.getDate()+"   |   "+req.getTime());

        request.serviceText.setText(req.getServiceName());

        request.nameText.setText("مددجــو: "+req.getFirstName()+" "+req.getLastName());

        // Every branch calls equals on khedmatType and priceType, so both must be non-null. Type 1
        // shows the address, payment label and price; type 2 hides the address label and prefixes
        // the address text; type 3 hides the label and price and shows a status text where the
        // address would be.
        if(req.getKhedmatType().equals("1")){

            request.addressText.setText(req.getAddress());

            if(req.getPriceType().equals("0"))
                request.priceTypeText.setText("پرداخت: اعتبــاری");
            else
                request.priceTypeText.setText("پرداخت: نقــدی");

            request.priceText.setText("مبلغ: "+req.getPrice()+"تومــان");

        }else if(req.getKhedmatType().equals("2")){

            request.addressLabel.setVisibility(View.GONE);
            request.addressText.setText("خلاصه درخواست: "+req.getAddress());

            if(req.getPriceType().equals("0"))
                request.priceTypeText.setText("پرداخت: اعتبــاری");
            else
                request.priceTypeText.setText("پرداخت: نقــدی");

            request.priceText.setText("مبلغ: "+req.getPrice()+"تومــان");

        }else if(req.getKhedmatType().equals("3")){

            request.addressLabel.setVisibility(View.GONE);
            request.priceText.setVisibility(View.GONE);

            if(req.getPriceType().equals("0"))
                request.priceTypeText.setText("پرداخت: اعتبــاری");
            else
                request.priceTypeText.setText("پرداخت: نقــدی");

            // A null status throws NullPointerException in this string switch; codes other than
            // the five listed get the generic label.
            switch (req.getStatus()){

                case "7":
                    request.addressText.setText("نوبت رزرو شده");
                    break;

                case "20":
                    request.addressText.setText("نوبت منقضی شده");
                    break;

                case "21":
                    request.addressText.setText("کنسلی نوبت توسط کلینیک!");
                    break;

                case "22":
                    request.addressText.setText("کنسلی نوبت توسط مددجو");
                    break;

                case "23":
                    request.addressText.setText("کنسلی نوبت توسط سیستم اپکس");
                    break;

                default:
                    request.addressText.setText("نوبت");
            }

        }else
            request.addressText.setText(req.getAddress());

        // Only type 3 rows relabel the button; other rows keep the layout's text.
        if(req.getKhedmatType().equals("3"))
            request.actionButton.setText("تماس");

        request.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the item again at click time from the shared static list, so the click
                // acts on whatever sits at that position then.
                RequestModel r = requests.get(position);

                if(r.getKhedmatType().equals("3")){

                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + r.getMobile()));
                    // Opens the dialer only when some activity can handle ACTION_DIAL; otherwise
                    // the click does nothing.
                    if (callIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(callIntent);
                    }

                }else{

                    Intent intent = new Intent(context, ChangeStatus.class);
                    intent.putExtra("Status", r.getStatus());
                    intent.putExtra("ReqSeq", r.getReqSeq());
                    intent.putExtra("ReqDetailSeq", r.getReqDetailSeq());
                    intent.putExtra("Lat", r.getLatitude());
                    intent.putExtra("Lon", r.getLongitude());
                    intent.putExtra("Mobile", r.getMobile());
                    intent.putExtra("Address", r.getAddress());
                    intent.putExtra("NameFamily", r.getFirstName()+" "+r.getLastName());
                    intent.putExtra("TarikhReq", r.getDate());
                    intent.putExtra("Saat", r.getTime());
                    intent.putExtra("tv_KhedmatName", r.getServiceName());
                    intent.putExtra("KhedmatType", r.getKhedmatType());
                    intent.putExtra("tv_KhedmatTarefeh", r.getKhedmatTarefeh());
                    intent.putExtra("tv_PackTarefeh", r.getPackTarefeh());
                    intent.putExtra("tv_TaxiTarefeh", r.getTaxiTarefeh());
                    intent.putExtra("tv_PriceType", r.getPriceType());
                    intent.putExtra("tv_Price", r.getPrice());
                    intent.putExtra("ByPack", r.getByPack());
                    intent.putExtra("ByFemale", r.getByFemale());
                    // Casts context to Activity, so the adapter must be built with an Activity
                    // context for clicks on non-type-3 rows; request code 1 identifies the result
                    // in that activity's onActivityResult.
                    ActivityCompat.startActivityForResult((Activity) context, intent, 1, null);

                }
            }
        });

        // Overwritten on every bind, so after scrolling these hold the values of the last row
        // bound, which need not be the row the user tapped.
        RequestViewHolder.reqSeq = req.getReqSeq();
        RequestViewHolder.reqDate = req.getDate();
        RequestViewHolder.reqTime = req.getTime();
        RequestViewHolder.fullName = req.getFirstName() + " " + req.getLastName();
        RequestViewHolder.mobile = req.getMobile();
        RequestViewHolder.address = req.getAddress();
        RequestViewHolder.latitude = req.getLatitude();
        RequestViewHolder.longitude = req.getLongitude();

        // Holders that can't be recycled are not reused for other positions, so the GONE
        // visibility set above cannot carry over into rows of another type; rows coming back into
        // view get new holders instead.
        request.setIsRecyclable(false);

    }

    /**
     * Inflates model_acceptedreq_list and loads fonts/BYekan+.ttf for each new holder, then
     * applies it to seven text views. If the asset or a view is missing, the exception is
     * swallowed and the views not yet set keep their default typeface.
     */
    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.model_acceptedreq_list, parent, false);

        try
        {
            TextView dt = itemView.findViewById(R.id.tv_TarikhReq);
            TextView nf = itemView.findViewById(R.id.tv_NameFamily);
            TextView ba = itemView.findViewById(R.id.tv_BimarAddress);
            TextView kn = itemView.findViewById(R.id.tv_KhedmatName);
            TextView price = itemView.findViewById(R.id.tv_Price);
            TextView pt = itemView.findViewById(R.id.tv_PriceType);
            TextView bo  = itemView.findViewById(R.id.btn_ok);


            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan+.ttf");
            dt.setTypeface(font);
            nf.setTypeface(font);
            ba.setTypeface(font);
            kn.setTypeface(font);
            price.setTypeface(font);
            pt.setTypeface(font);
            bo.setTypeface(font);
        }
        catch (Exception e) { }

        return new RequestViewHolder(itemView);
    }

    /**
     * Caches the row's views, looked up by id once per holder; the static string fields are shared
     * by all holders and are written by onBindViewHolder.
     */
    public static class RequestViewHolder extends RecyclerView.ViewHolder {

        ImageView backgroundImage;
        public TextView dateText;
        public TextView nameText;
        public TextView addressText;
        public TextView serviceText;
        public TextView addressLabel;
        public TextView priceText;
        public TextView priceTypeText;
        public TextView actionButton;

        public static String reqSeq;
        public static String reqDate;
        public static String fullName;
        public static String reqTime;
        public static String mobile;
        public static String address;
        public static String latitude;
        public static String longitude;

        public RequestViewHolder(View itemView) {
            super(itemView);

            backgroundImage = itemView.findViewById(R.id.background_image);
            dateText = itemView.findViewById(R.id.tv_TarikhReq);
            nameText = itemView.findViewById(R.id.tv_NameFamily);
            addressText = itemView.findViewById(R.id.tv_BimarAddress);
            serviceText = itemView.findViewById(R.id.tv_KhedmatName);
            addressLabel = itemView.findViewById(R.id.label_address);
            priceText = itemView.findViewById(R.id.tv_Price);
            priceTypeText = itemView.findViewById(R.id.tv_PriceType);
            actionButton  = itemView.findViewById(R.id.btn_ok);

        }
    }
}
