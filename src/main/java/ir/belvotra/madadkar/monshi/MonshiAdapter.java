/*
 * Lists MonshiItem rows with a name and a mobile, adds a second line for entries whose id is
 * empty, and lets each row be removed after a confirmation dialog. onCreateViewHolder inflates
 * model_dr_addmonshi, and the inner holder finds five views. onBindViewHolder fills those views
 * and wires the remove button. Removal is handed to the static drAddMonshi.deleteMonshi with the
 * row's mobile and name, and this adapter never changes items itself.
 */
package ir.belvotra.madadkar.monshi;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadkar.R;
import ir.belvotra.madadkar.drAddMonshi;

import java.util.List;

public class MonshiAdapter extends RecyclerView.Adapter<MonshiAdapter.MonshiViewHolder> {

    private Context context;
    /**
     * Held by reference. Nothing in this adapter adds to or removes from it.
     */
    private List<MonshiItem> items;

    public MonshiAdapter(Context context, List<MonshiItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MonshiViewHolder holder, int position) {
        final MonshiItem item= items.get(position);

        holder.nameView.setText(item.getName());
        // Set unconditionally before the check below, so a reused holder that showed the extra
        // line for an earlier row is reset.
        holder.mobileView.setText(item.getMobile());
        // An empty MonshiId marks someone who has not joined yet. MonshiItem starts with "" and
        // keeps it when given the text "null", so the note is added on a second line.
        if(item.getMonshiId().isEmpty())
            holder.mobileView.setText(item.getMobile()+"\n "+"هنوز عضو نشده است");

        // The font goes on both values and both labels on each bind. If loading throws, they keep
        // whatever typeface they had.
        try{
            //Pick the font:
            Typeface myfont = Typeface.createFromAsset( context.getAssets(),"fonts/BYekan+.ttf");
            holder.nameView.setTypeface(myfont);
            holder.mobileView.setTypeface(myfont);
            holder.nameLabel.setTypeface(myfont);
            holder.mobileLabel.setTypeface(myfont);
        }
        catch(Exception e){}

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog is created first and then configured. Its title, message and both
                // buttons are all set before show().
                AlertDialog dialog = builder.create();
                dialog.setTitle("هشدار");
                dialog.setMessage("آیا " + item.getName() + " حذف شود؟");

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "حذف شود", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Mobile and name are read when the positive button is pressed, from the
                        // item captured at bind time.
                        String delMobile = item.getMobile();
                        String delName = item.getName();

                        drAddMonshi.deleteMonshi(delMobile, delName);
                        // Close dialog
                        dialog.dismiss();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close dialog
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public MonshiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.model_dr_addmonshi, parent, false);
        return new MonshiViewHolder(view);
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    public class MonshiViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView mobileView;
        public Button removeButton;
        public TextView nameLabel;
        public TextView mobileLabel;

        public MonshiViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.et_namefamily);
            mobileView = (TextView) v.findViewById(R.id.et_mobile);
            removeButton = (Button) v.findViewById(R.id.btn_remove);

            // The two labels get the same font in onBindViewHolder but no text there.
            nameLabel=v.findViewById(R.id.txt1);
            mobileLabel=v.findViewById(R.id.txt2);


        }
    }

}
