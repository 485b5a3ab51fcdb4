/*
 * Confirms cancelling a booked slot by setting it back to 0, greying the tapped cell and closing
 * the dialog; weekReserved is untouched, so a later tap marks it -1 again.
 */
package ir.belvotra.madadkar;

import android.content.DialogInterface;
import android.view.View;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final CellClickListener listener;
    final View cell;

    DeleteConfirmListener(CellClickListener listener, View cell)
    {
        this.listener = listener;
        this.cell = cell;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        listener.adapter.clinic.week[listener.row][listener.column+1] = "0";
        cell.setBackgroundResource(R.drawable.bg_table_color_gray);
        dialog.dismiss();
    }
}
