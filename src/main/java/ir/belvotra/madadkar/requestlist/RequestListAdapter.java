/*
 * Binds a list of RequestListItem values into rows inflated from model_newreq_list, alternating a
 * white and a gray background drawable by position. onBindViewHolder fills in the date and time,
 * the service name and the client name. The item's khedmatType code then decides how the address,
 * payment-type and price views are used: 1 and 2 show the payment type and amount, 3 shows the
 * home address, home phone and mobile, and any other code shows only the address. Each holder
 * keeps its own row's reference code, contact and coordinate strings in instance fields, and rows
 * are marked non-recyclable.
 */
package ir.belvotra.madadkar.requestlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadkar.R;

import java.util.List;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.RequestListHolder> {

    /**
     * The list this adapter was built with.
     */
    private List<RequestListItem> requests;
    /**
     * Used both to inflate rows and to look up background drawables by name against this app's
     * package.
     */
    private Context context;

    //constructor
    public RequestListAdapter(Context context, List<RequestListItem> requests) {
        this.context = context;
        this.requests = requests;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RequestListHolder holder, int position) {
        final RequestListItem request = requests.get(position);

        try {
            int resourceId;
            // Even positions get the white drawable and odd ones the gray, so positions 0, 1 and 2
            // come out white, gray and white. The drawables are resolved by name at bind time
            // rather than through R.
            if (position % 2 == 0) {
                resourceId = context.getResources().getIdentifier("listkhadamat_model_even_white", "drawable", context.getPackageName());
                holder.backgroundImage.setImageResource(resourceId);
            } else {
                resourceId = context.getResources().getIdentifier("listkhadamat_model_odd_gray", "drawable", context.getPackageName());
                holder.backgroundImage.setImageResource(resourceId);
            }
        } catch (Exception ignored) {}


        // Date and time share one view, separated by a padded vertical bar.
        holder.dateView.setText(request.getDate() + "   |   " + request.getSaatReq());
        holder.serviceView.setText(request.getKhedmatName());
        // khedmatType must be non-null since equals is called on it. The same holds for paymentStatus
        // in codes 1 and 2.
        if (request.getKhedmatType().equals("1")) {
            holder.addressView.setText(request.getAddress());
            // A paymentStatus of "0" shows the credit label; any other value, including an empty
            // string, shows the cash label.
            if (request.getPaymentStatus().equals("0"))
                holder.priceTypeView.setText("پرداخت: اعتبــاری");
            else
                holder.priceTypeView.setText("پرداخت: نقــدی");
            // The amount string is shown as given with the currency label appended, without any
            // number formatting.
            holder.priceView.setText("مبلغ: " + request.getAmount() + "تومــان");

        } else if (request.getKhedmatType().equals("2")) {
            // Code 2 hides the address label and reuses the address view for the request summary,
            // which is taken from the address field.
            holder.addressLabelView.setVisibility(View.GONE);
            holder.addressView.setText("خلاصه درخواست: " + request.getAddress());
            if (request.getPaymentStatus().equals("0"))
                holder.priceTypeView.setText("پرداخت: اعتبــاری");
            else
                holder.priceTypeView.setText("پرداخت: نقــدی");
            holder.priceView.setText("مبلغ: " + request.getAmount() + "تومــان");
        }
        else if (request.getKhedmatType().equals("3")){

            // Code 3 reuses the address and price views. The address view shows the home address,
            // plus homeTel under a home-phone label when it is non-empty. The mobile number goes
            // in the price-type view. homeTel must be non-null.
            if (request.getHomeTel().equals(""))
                holder.addressView.setText(request.getHomeAddress());
            else
                holder.addressView.setText(request.getHomeAddress() + " تلفن منزل: " + request.getHomeTel());
            // The price view gets only the mobile label, and the mobile number itself goes into
            // the price-type view.
            holder.priceView.setText("موبایل: " );
            holder.priceTypeView.setText(request.getMobile());

        }
        else {
            // For any code other than 1, 2 or 3, only the address is set, and the price and
            // payment-type views keep the layout's own text.
            holder.addressView.setText(request.getAddress());
        }
        holder.nameView.setText("مددجــو: " + request.getFirstName() + " " + request.getLastName());

        // Unlike in the details adapter, these are instance fields, so each holder keeps its own
        // row's values.
        holder.referenceCode = request.getReferenceCode();
        holder.date = request.getDate();
        holder.saatReq = request.getSaatReq();
        holder.fullName = request.getFirstName() + " " +request.getLastName();
        holder.mobile = request.getMobile();
        holder.address = request.getAddress();
        holder.latitude = request.getLatitude();
        holder.longitude = request.getLongitude();

        // With recycling off, a holder is not rebound to another position, so the hidden address
        // label from code 2 and the stored strings stay with this row.
        holder.setIsRecyclable(false);
    }

    @Override
    public RequestListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.model_newreq_list, parent, false);
        return new RequestListHolder(itemView);
    }

    public static class RequestListHolder extends RecyclerView.ViewHolder  {

        ImageView backgroundImage;

        public TextView dateView;
        public TextView serviceView;
        public TextView priceView;
        public TextView priceTypeView;
        public TextView addressView;
        public String referenceCode;
        public String date;
        public String fullName;
        public String saatReq;
        public String mobile ;
        public String address;
        public String latitude;
        public String longitude;

        public TextView nameView;
        public TextView addressLabelView;

        public RequestListHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.background_image);
            dateView = (TextView) itemView.findViewById(R.id.tv_TarikhReq);
            nameView = (TextView) itemView.findViewById(R.id.tv_NameFamily);
            addressView = (TextView) itemView.findViewById(R.id.tv_BimarAddress);
            serviceView = (TextView) itemView.findViewById(R.id.tv_KhedmatName);
            addressLabelView = (TextView) itemView.findViewById(R.id.label_address);
            priceView = itemView.findViewById(R.id.tv_Price);
            priceTypeView = itemView.findViewById(R.id.tv_PriceType);
        }
    }
}
