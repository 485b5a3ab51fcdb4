package ir.belvotra.madadkar;

import android.content.DialogInterface;
import android.view.View;

/**
 * Positive button of the reservation-cancel dialog.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final CellClickListener listener;
    final View v;

    DeleteConfirmListener(CellClickListener listener, View v)
    {
        this.listener = listener;
        this.v = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int w)
    {
        // Only the local grid changes; the server sees it only when saveweek sends week.
        listener.adapter.clinic.week[listener.row][listener.column+1] = "0";
        v.setBackgroundResource(R.drawable.bg_table_color_gray);
        dialog.dismiss();
    }
}
