/*
 * Binds a list of RequestDetailsItem values into rows inflated from model_newreq_details.
 * onCreateViewHolder inflates a row and caches its five text views in a RequestDetailsHolder, and
 * onBindViewHolder fills them with a labelled date, time, service, address and full name. Each
 * bind also copies the row's request sequence, contact and coordinate strings into static fields
 * of RequestDetailsHolder, which all holders share, so those fields reflect whichever row was
 * bound last. Rows are marked non-recyclable, so a holder is not reused for another position.
 */
package ir.belvotra.madadkar.requestdetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadkar.R;

import java.util.List;

public class RequestDetailsAdapter extends RecyclerView.Adapter<RequestDetailsAdapter.RequestDetailsHolder> {

    /**
     * Held as the reference passed to the constructor, not a copy; getItemCount and
     * onBindViewHolder read it directly, so changes to the list made elsewhere appear only once
     * the adapter is notified.
     */
    private List<RequestDetailsItem> requests;
    private Context context;

    //constructor
    public RequestDetailsAdapter(Context context, List<RequestDetailsItem> requests) {
        this.context = context;
        this.requests = requests;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RequestDetailsHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount() - 1, so this get stays in range
        // unless the list shrinks without the adapter being notified.
        final RequestDetailsItem request = requests.get(position);
        holder.dateView.setText("تاریخ ویزیت: " + request.getDate());
        holder.timeView.setText("ساعت: " + request.getTime());
        holder.serviceView.setText(request.getService());
        holder.addressView.setText("آدرس: " + request.getAddress());
        holder.nameView.setText("مددجو: " + request.getFirstName() + " " + request.getLastName());

        // These assignments target class-wide static fields, not this holder. Binding position 0
        // and then position 1 leaves reqSeq, mobile, latitude and the rest holding position 1's
        // values for every holder.
        RequestDetailsHolder.reqSeq = request.getReqSeq();
        RequestDetailsHolder.date = request.getDate();
        RequestDetailsHolder.time = request.getTime();
        RequestDetailsHolder.fullName = request.getFirstName() + " " +request.getLastName();
        RequestDetailsHolder.mobile = request.getMobile();
        RequestDetailsHolder.address = request.getAddress();
        RequestDetailsHolder.latitude = request.getLatitude();
        RequestDetailsHolder.longitude = request.getLongitude();


        // With recycling off, this holder is never handed back for another position, so a later
        // bind does not overwrite the text set above.
        holder.setIsRecyclable(false);

    }


    @Override
    public RequestDetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row take the parent's layout
        // params while RecyclerView does the attaching.
        View itemView = LayoutInflater.from(context).inflate(R.layout.model_newreq_details, parent, false);
        return new RequestDetailsHolder(itemView);
    }

    public static class RequestDetailsHolder extends RecyclerView.ViewHolder  {

        public TextView dateView;
        public TextView timeView;
        public TextView serviceView;
        public TextView addressView;


        /**
         * Static, so one copy exists for all holders, and every bind overwrites it.
         */
        public static String fullName;
        public static String date;
        public static String time;
        public static String reqSeq;
        public static String address;
        public static String latitude;
        public static String mobile;
        public static String longitude;

        public TextView nameView;

        public RequestDetailsHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_TarikhReq);
            timeView = itemView.findViewById(R.id.tv_Saat);
            serviceView = itemView.findViewById(R.id.tv_KhedmatName);
            addressView = itemView.findViewById(R.id.tv_BimarAddress);
            nameView = itemView.findViewById(R.id.tv_NameFamily);

        }


    }
}
