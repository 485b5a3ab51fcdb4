/*
 * Shows one row per ClinicItem, each with a clinic icon and two buttons labelled with the clinic
 * name. onCreateViewHolder inflates model_dr_listclinic, and the holder finds its three views
 * once. onBindViewHolder then fills them from the item at the given position. Each button starts a
 * different activity with the same six string extras taken from the row's item, so both screens
 * receive the clinic and its doctor fields together.
 */
package ir.belvotra.madadkar.clinic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadkar.R;
import ir.belvotra.madadkar.drAddMonshi;
import ir.belvotra.madadkar.drManageClinic;

import java.util.List;

public class ClinicAdapter extends RecyclerView.Adapter<ClinicAdapter.ClinicViewHolder> {

    /**
     * Used for resource lookup, asset fonts, inflation and starting both activities.
     */
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder see the caller's current
     * list.
     */
    private List<ClinicItem> items;

    public ClinicAdapter(Context context, List<ClinicItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ClinicViewHolder holder, int position) {
        final ClinicItem item= items.get(position);

        try{
            // The drawable name is built as clinic + clinicSeq + model, so a seq of "2" gives
            // clinic2model. getIdentifier returns 0 when the app has no drawable by that name.
            int id = context.getResources().getIdentifier("clinic"+item.getClinicSeq()+"model", "drawable", context.getPackageName());
            holder.clinicIcon.setImageResource(id);
        }
        catch(Exception e){}

        // The font is loaded from assets on every bind. If loading throws, the exception is caught
        // and both buttons keep their current typeface.
        try{
            //Pick the font:
            Typeface myfont = Typeface.createFromAsset( context.getAssets(),"fonts/BYekan+.ttf");
            holder.manageClinicButton.setTypeface(myfont);
            holder.manageMonshiButton.setTypeface(myfont);
        }
        catch(Exception e){}

        //Manage clinic button:
        holder.manageClinicButton.setText("مدیریت "+item.getClinicName());
        // item is final, so this listener and the monshi one read the row bound here when they are
        // clicked later.
        holder.manageClinicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // drId, ClinicSeq, ClinicName, drPrefix, Name and Family are copied from the item
                // under those keys. The monshi button sends the identical set.
                Intent j = new Intent(view.getContext(), drManageClinic.class);
                j.putExtra("drId", item.getDrId());
                j.putExtra("ClinicSeq", item.getClinicSeq());
                j.putExtra("ClinicName", item.getClinicName());
                j.putExtra("drPrefix", item.getDrPrefix());
                j.putExtra("Name", item.getName());
                j.putExtra("Family", item.getFamily());
                context.startActivity(j);
            }});

        //Manage monshi button:
        holder.manageMonshiButton.setText("مدیریت منشی "+item.getClinicName());
        holder.manageMonshiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent j = new Intent(view.getContext(), drAddMonshi.class);
                j.putExtra("drId", item.getDrId());
                j.putExtra("ClinicSeq", item.getClinicSeq());
                j.putExtra("ClinicName", item.getClinicName());
                j.putExtra("drPrefix", item.getDrPrefix());
                j.putExtra("Name", item.getName());
                j.putExtra("Family", item.getFamily());
                context.startActivity(j);
            }});

        // A holder marked not recyclable is not reused for another position, so its listeners stay
        // tied to this item.
        holder.setIsRecyclable(false);
    }

    @Override
    public ClinicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.model_dr_listclinic, parent, false);
        return new ClinicViewHolder(view);
    }

    public static class ClinicViewHolder extends RecyclerView.ViewHolder {
        public TextView manageClinicButton;
        public TextView manageMonshiButton;
        ImageView clinicIcon;
        public ClinicViewHolder(View v) {
            super(v);
            clinicIcon=(ImageView)v.findViewById(R.id.ivClinicIcon);
            manageClinicButton = (TextView) v.findViewById(R.id.modiriat_clinic);
            manageMonshiButton = (TextView) v.findViewById(R.id.modiriat_monshi);
        }
    }

}
