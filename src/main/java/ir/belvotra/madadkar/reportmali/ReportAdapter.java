/*
 * Turns a list of ReportItem rows into RecyclerView rows. getItemViewType maps a row's type string
 * to a code from 1 to 4, onCreateViewHolder inflates the matching layout, and ReportViewHolder
 * looks up its text views once. onBindViewHolder then parses the row's header JSON into the
 * labelled fields and its items JSON into one multi-line text, converting each TarikhHesab
 * timestamp to the Persian calendar through PersianDate. The three request types read the same
 * header keys, while "sharj" reads other keys and only the first item. JSON errors are caught and
 * dropped, so a row can end up only partly filled.
 */
package ir.belvotra.madadkar.reportmali;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

import ir.belvotra.madadkar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows report rows. Each item's type string picks both the layout and how its header and items
 * JSON are rendered.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    /**
     * Each adapter instance reads the list passed to its own constructor.
     */
    private List<ReportItem> items;
    /**
     * Used only to get a LayoutInflater and to build the empty fallback View; binding never reads
     * it.
     */
    private Context context;

    /**
     * Holds the nine text views of a row, looked up once when the holder is made so binding does
     * no searches. A layout without one of these ids leaves that field null, so a bind case may
     * only write to views its own layout has.
     */
    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView, hourView, serviceNameView, addressView, nameFamilyView,
                priceTypeView, reqSeqView, kindView, referrerNameView;
        public ReportViewHolder(View view) {
            super(view);
            dateView = itemView.findViewById(R.id.tv_TarikhReq);
            hourView = itemView.findViewById(R.id.tv_Saat);
            serviceNameView = itemView.findViewById(R.id.tv_KhedmatName);
            addressView = itemView.findViewById(R.id.tv_BimarAddress);
            nameFamilyView = itemView.findViewById(R.id.tv_NameFamily);
            priceTypeView = itemView.findViewById(R.id.tv_PriceType);
            reqSeqView = itemView.findViewById(R.id.tv_ReqSeq);
            kindView = itemView.findViewById(R.id.tv_Kind);
            referrerNameView = itemView.findViewById(R.id.tv_NameFamily_MoarefiSHode);
        }
    }

    /**
     * Keeps the caller's list reference as it is, so getItemCount and every bind read that same
     * list; changes to it reach the screen only after RecyclerView's notify methods are called.
     */
    public ReportAdapter(Context context, List<ReportItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The viewType codes 1 to 4 must stay in step with getItemViewType. Any other code gets an
     * empty view, which onBindViewHolder leaves blank.
     */
    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1: view = LayoutInflater.from(context).inflate(R.layout.model_reportmali_khadamat, parent, false); break;
            case 2: view = LayoutInflater.from(context).inflate(R.layout.model_reportmali_padash_amalkard_moarefi_mk, parent, false); break;
            case 3: view = LayoutInflater.from(context).inflate(R.layout.model_reportmali_padash_amalkard_moarefi_mj, parent, false); break;
            case 4: view = LayoutInflater.from(context).inflate(R.layout.model_reportmali_sharj, parent, false); break;
            // A plain View carries none of the looked-up ids, so every field of its holder is
            // null; this causes no failure only because onBindViewHolder matches no case for such
            // rows.
            default: view = new View(context); break;
        }
        return new ReportViewHolder(view);
    }

    /**
     * Null items and any type string other than the four below return 0, which leads to the empty
     * view. The strings must be spelled exactly as in onBindViewHolder's switch, because the
     * layout is picked here while the views are filled there; a mismatch would write to views the
     * inflated layout may not have.
     */
    @Override
    public int getItemViewType(int position) {
        ReportItem item = items.get(position);
        if (item != null) {
            switch (item.getType()){
                case "khadamat" :
                    return 1;
                case "padash-amalkard-moarefi-mk" :
                    return 2;
                case "padash-moarefi-mj" :
                    return 3;
                case "sharj" :
                    return 4;
            }
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        ReportItem item = items.get(position);
        // Collects one block of text per item for kindView. It starts empty, so an empty or
        // unreadable items array shows an empty text.
        String kindList = "";

        // A null item, like an unknown type, matches no case and binds nothing.
        switch (item != null ? item.getType() : ""){
            case "khadamat" :
                // ReportItem.setDate has already cut the last 9 characters from this value, so the
                // trailing part of that length is not shown.
                holder.dateView.setText("تاریخ: " + item.getDate());
                // The header is parsed first. If it is not valid JSON, or any key read below is
                // missing, the JSONException jumps to the empty catch at the end of the case,
                // leaving the views set so far filled and kindView untouched.
                try {
                    JSONObject Head = new JSONObject(item.getHeaderJson());
                    holder.serviceNameView.setText(Head.getString("KhedmatName"));
                    holder.reqSeqView.setText("درخواست شماره " + Head.getString("ReqSeq") + "  ردیف " + Head.getString("ReqDetailSeq"));
                    holder.nameFamilyView.setText("مددجو: " + Head.getString("Name") + " " + Head.getString("Family"));
                    holder.addressView.setText("آدرس: " + Head.getString("BimarAddress"));
                    holder.hourView.setText("ساعت: " + Head.getString("SaatReq"));
                    // Only the exact string "0" picks the first label. Any other value, including
                    // "0.0" or an empty string, gets the second.
                    if (Head.getString("PriceType").equals("0"))
                        holder.priceTypeView.setText("  نحوه پرداخت: اعتباری  ");
                    else
                        holder.priceTypeView.setText("  نحوه پرداخت: نقدی  ");
                    // Unwraps an items value that arrives as a JSON string inside an array. First
                    // every backslash is removed, then every `["` and `"]` loses the quote next to
                    // the bracket. For example, `["{\"KindName\":\"A\"}"]` becomes
                    // `["{"KindName":"A"}"]`, then `[{"KindName":"A"}"]`, then
                    // `[{"KindName":"A"}]`, which is a one-object array. replaceAll takes a regex,
                    // which is why the backslash and bracket patterns are escaped twice.
                    String jsonItems = item.getItemsJson().replaceAll("\\\\", "");
                    jsonItems = jsonItems.replaceAll("\\[\"", "[");
                    jsonItems = jsonItems.replaceAll("\"]", "]");
                    JSONArray Khadamat = new JSONArray(jsonItems);
                    // Parses TarikhHesab as year-month-day hour:minute:second in the device's
                    // default time zone. It is built once per bind and reused for every item.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    for (int i = 0; i < Khadamat.length(); i++) {
                        // Each item has its own try, so an item that is not an object, or that
                        // lacks Bedehkar, Bestankar, KindName or TarikhHesab, is skipped and the
                        // loop goes on. Amounts already built for that item are dropped with it.
                        try {
                            JSONObject kindData = Khadamat.getJSONObject(i);
                            Date myDate = null;
                            String jalali = "";
                            // A TarikhHesab string that does not match inputFormat throws
                            // ParseException and leaves jalali empty, so the labels below show
                            // their parentheses with no date. A missing TarikhHesab key instead
                            // throws JSONException and skips the whole item.
                            try {
                                myDate = inputFormat.parse(kindData.getString("TarikhHesab"));
                                PersianDate myCal = new PersianDate(myDate);
                                PersianDateFormat formatter = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.format(myCal);
                                String jalaliDateTime = myCal.toString();
                                // Drops the last 9 characters of PersianDate's text, which is the
                                // length of a trailing " HH:mm:ss", leaving the date part.
                                jalali = jalaliDateTime.substring(0, jalaliDateTime.length() - 9);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Builds up to two entries: one when Bedehkar is not "0" and one when
                            // Bestankar is not "0". Both can appear, and when both are "0" the
                            // item shows only "KindName : ". For example, Bedehkar "5000" and
                            // Bestankar "0" give "5000" plus the unit, a line break, the first
                            // parenthesised label with jalali, and a closing line break.
                            String amounts = "";
                            if (!kindData.getString("Bedehkar").equals("0"))
                                amounts += kindData.getString("Bedehkar") + " تومان" + System.getProperty("line.separator") + "  (واریز " + jalali + ")" + System.getProperty("line.separator");
                            if (!kindData.getString("Bestankar").equals("0"))
                                amounts += kindData.getString("Bestankar") + " تومان" + System.getProperty("line.separator") + "  (برداشت " + jalali + ")" + System.getProperty("line.separator");

                            // Each item starts on a new line, so for items A and B the text reads:
                            // separator, "A : " plus its amounts, separator, "B : " plus its
                            // amounts.
                            kindList += System.getProperty("line.separator") + kindData.getString("KindName") + " : " + amounts;
                        }catch (JSONException e){}
                    }
                    // Set only after the whole array is walked. If parsing the array itself fails,
                    // kindView keeps its layout text.
                    holder.kindView.setText(kindList);
                }catch (JSONException e){}
                break;
            // Same steps as "khadamat", plus referrerNameView from NameMoaref and FamilyMoaref. A
            // header missing either key ends the case there, after the earlier fields are set and
            // before the items are read.
            case "padash-amalkard-moarefi-mk" :
                holder.dateView.setText("تاریخ: " + item.getDate());
                try {
                    JSONObject Head = new JSONObject(item.getHeaderJson());
                    holder.serviceNameView.setText(Head.getString("KhedmatName"));
                    holder.reqSeqView.setText("درخواست شماره " + Head.getString("ReqSeq") + "  ردیف " + Head.getString("ReqDetailSeq"));
                    holder.nameFamilyView.setText("مددجو: " + Head.getString("Name") + " " + Head.getString("Family"));
                    holder.addressView.setText("آدرس: " + Head.getString("BimarAddress"));
                    holder.hourView.setText("ساعت: " + Head.getString("SaatReq"));
                    if (Head.getString("PriceType").equals("0"))
                        holder.priceTypeView.setText("  نحوه پرداخت: اعتباری  ");
                    else
                        holder.priceTypeView.setText("  نحوه پرداخت: نقدی  ");
                    holder.referrerNameView.setText("مددکار معرفی شده: " + Head.getString("NameMoaref") + " " + Head.getString("FamilyMoaref"));
                    String jsonItems = item.getItemsJson().replaceAll("\\\\", "");
                    jsonItems = jsonItems.replaceAll("\\[\"", "[");
                    jsonItems = jsonItems.replaceAll("\"]", "]");
                    JSONArray Khadamat = new JSONArray(jsonItems);
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    for (int i = 0; i < Khadamat.length(); i++) {
                        try {
                            JSONObject kindData = Khadamat.getJSONObject(i);
                            Date myDate = null;
                            String jalali = "";
                            try {
                                myDate = inputFormat.parse(kindData.getString("TarikhHesab"));
                                PersianDate myCal = new PersianDate(myDate);
                                PersianDateFormat formatter = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.format(myCal);
                                String jalaliDateTime = myCal.toString();
                                jalali = jalaliDateTime.substring(0, jalaliDateTime.length() - 9);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String amounts = "";
                            if (!kindData.getString("Bedehkar").equals("0"))
                                amounts += kindData.getString("Bedehkar") + " تومان" + System.getProperty("line.separator") + "  (واریز " + jalali + ")" + System.getProperty("line.separator");
                            if (!kindData.getString("Bestankar").equals("0"))
                                amounts += kindData.getString("Bestankar") + " تومان" + System.getProperty("line.separator") + "  (برداشت " + jalali + ")" + System.getProperty("line.separator");

                            kindList += System.getProperty("line.separator") + kindData.getString("KindName") + " : " + amounts;
                        }catch (JSONException e){}
                    }
                    holder.kindView.setText(kindList);
                }catch (JSONException e){}
                break;
            // Same steps as the previous case; only the label placed before the referrer name
            // differs.
            case "padash-moarefi-mj" :
                holder.dateView.setText("تاریخ: " + item.getDate());
                try {
                    JSONObject Head = new JSONObject(item.getHeaderJson());
                    holder.serviceNameView.setText(Head.getString("KhedmatName"));
                    holder.reqSeqView.setText("درخواست شماره " + Head.getString("ReqSeq") + "  ردیف " + Head.getString("ReqDetailSeq"));
                    holder.nameFamilyView.setText("مددجو: " + Head.getString("Name") + " " + Head.getString("Family"));
                    holder.addressView.setText("آدرس: " + Head.getString("BimarAddress"));
                    holder.hourView.setText("ساعت: " + Head.getString("SaatReq"));
                    if (Head.getString("PriceType").equals("0"))
                        holder.priceTypeView.setText("  نحوه پرداخت: اعتباری  ");
                    else
                        holder.priceTypeView.setText("  نحوه پرداخت: نقدی  ");
                    holder.referrerNameView.setText("مددجوی معرفی شده: " + Head.getString("NameMoaref") + " " + Head.getString("FamilyMoaref"));
                    String jsonItems = item.getItemsJson().replaceAll("\\\\", "");
                    jsonItems = jsonItems.replaceAll("\\[\"", "[");
                    jsonItems = jsonItems.replaceAll("\"]", "]");
                    JSONArray Khadamat = new JSONArray(jsonItems);
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    for (int i = 0; i < Khadamat.length(); i++) {
                        try {
                            JSONObject kindData = Khadamat.getJSONObject(i);
                            Date myDate = null;
                            String jalali = "";
                            try {
                                myDate = inputFormat.parse(kindData.getString("TarikhHesab"));
                                PersianDate myCal = new PersianDate(myDate);
                                PersianDateFormat formatter = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.format(myCal);
                                String jalaliDateTime = myCal.toString();
                                jalali = jalaliDateTime.substring(0, jalaliDateTime.length() - 9);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String amounts = "";
                            if (!kindData.getString("Bedehkar").equals("0"))
                                amounts += kindData.getString("Bedehkar") + " تومان" + System.getProperty("line.separator") + "  (واریز " + jalali + ")" + System.getProperty("line.separator");
                            if (!kindData.getString("Bestankar").equals("0"))
                                amounts += kindData.getString("Bestankar") + " تومان" + System.getProperty("line.separator") + "  (برداشت " + jalali + ")" + System.getProperty("line.separator");

                            kindList += System.getProperty("line.separator") + kindData.getString("KindName") + " : " + amounts;

                        }catch (JSONException e){}
                    }
                    holder.kindView.setText(kindList);
                }catch (JSONException e){}
                break;
            // Sets no date or hour text. Needs PardakhtSeq and HesabSeq in the header JSON.
            case "sharj" :
                try {
                    JSONObject Head = new JSONObject(item.getHeaderJson());
                    holder.reqSeqView.setText("ردیف پرداخت " + Head.getString("PardakhtSeq") + "  ردیف حساب " + Head.getString("HesabSeq"));

                    String jsonItems = item.getItemsJson().replaceAll("\\\\", "");
                    jsonItems = jsonItems.replaceAll("\\[\"", "[");
                    jsonItems = jsonItems.replaceAll("\"]", "]");
                    JSONArray Khadamat = new JSONArray(jsonItems);
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Only the first element is read and any further ones are ignored. An empty
                    // array throws here, so kindList stays empty and kindView is set to an empty
                    // text.
                    try {
                        JSONObject kindData = Khadamat.getJSONObject(0);
                        Date myDate = null;
                        String jalali = "";
                        try {
                            myDate = inputFormat.parse(kindData.getString("TarikhHesab"));
                            PersianDate myCal = new PersianDate(myDate);
                            PersianDateFormat formatter = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatter.format(myCal);
                            String jalaliDateTime = myCal.toString();
                            jalali = jalaliDateTime.substring(0, jalaliDateTime.length() - 9);
                        } catch (ParseException e){
                            e.printStackTrace();
                        }
                        String amounts = "";
                        if (!kindData.getString("Bedehkar").equals("0"))
                            amounts += kindData.getString("Bedehkar") + " تومان" + System.getProperty("line.separator") + "  (واریز " + jalali + ")" + System.getProperty("line.separator");
                        if (!kindData.getString("Bestankar").equals("0"))
                            amounts += kindData.getString("Bestankar") + " تومان" + System.getProperty("line.separator") + "  (برداشت " + jalali + ")" + System.getProperty("line.separator");

                        // Assigns rather than appends, since only one element is shown. The text
                        // still starts with a line separator, as in the other cases.
                        kindList = System.getProperty("line.separator") + kindData.getString("KindName") + " : " + amounts;
                    }catch (JSONException e){}
                    holder.kindView.setText(kindList);
                }catch (JSONException e){}
                break;
        }
        // Marks the holder as not reusable, so RecyclerView never hands it to another row. Without
        // this, a view that this bind skips, such as after a failed JSON read or the date and hour
        // that "sharj" never sets, could keep text from an earlier row. The cost is a new holder
        // and inflate for each row that comes into view.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too; they get view type 0 and an empty view.
        return items.size();
    }

}
