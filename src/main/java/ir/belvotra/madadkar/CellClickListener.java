/*
 * Toggles one timetable cell of the clinic screen when it is tapped, editing drManageClinic's week
 * array in memory and recolouring the tapped view. A cell holding -1 is not changed here; it goes
 * through a confirmation dialog whose yes button is handled by DeleteConfirmListener.
 */
package ir.belvotra.madadkar;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class CellClickListener implements View.OnClickListener
{
    final drManageClinic.ClinicTableAdapter adapter;
    /**
     * row is the day row and column the table column from 0 to 8; the data index is column + 1
     * because index 0 of each week row holds the day label.
     */
    final int row, column;

    CellClickListener(drManageClinic.ClinicTableAdapter adapter, int row, int column)
    {
        this.adapter = adapter;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onClick(final View v)
    {
        int backId=R.drawable.bg_table_color_gray;

        if (adapter.getCellValue(row, column).equals("1")) {
            backId = R.drawable.bg_table_color_gray;
            adapter.clinic.week[row][column + 1] = "0";
        } else if (adapter.getCellValue(row, column).equals("-1")) {

            AlertDialog dialog = new AlertDialog.Builder(drManageClinic.appContext).create();
            dialog.setTitle("هشدار");
            dialog.setMessage("برای روز " + adapter.clinic.week[row][0] + " ساعت " + adapter.columnTitles[column + 1] + " مددجو نوبت گرفته است. آیا مایل به کنسل کردن این نوبت برای مددجو می باشید؟");

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "بله، نوبت مددجو حذف شود.", new DeleteConfirmListener(this, v));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "خیر، انصراف از حذف نوبت.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            return;
        }
        else {
            // Any other value, including 0 or a count from the server, opens the slot: a slot with
            // reservations on record goes to -1 and red, otherwise to 1 and green.
            if (Integer.valueOf(adapter.clinic.weekReserved[row][column+1]) > 0 ) {
                backId = R.drawable.bg_table_color_red;
                adapter.clinic.week[row][column+1] = "-1";
            }
            else {
                backId = R.drawable.bg_table_color_green;
                adapter.clinic.week[row][column+1] = "1";
            }
        }
        v.setBackgroundResource(backId);
    }
}
