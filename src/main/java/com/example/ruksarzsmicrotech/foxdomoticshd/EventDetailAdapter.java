/*
 * Binds each row of a String[][] of stored events to one tile from the event_detail layout. Column
 * 4 gives the name, columns 0 and 2 give the time shown in 12-hour form, column 6 names an
 * app-private image file, and column 3 picks the status icon. Column 1 is passed to
 * DbHelper.getEventDaysOn, and the day codes it returns light up the matching weekday labels. The
 * grid reaches rows only by position through getCount and getView.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amitekhd.R;

import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventDetailAdapter extends BaseAdapter {
    private Context context;
    private String[][] rows;
    String dayCode;
    String[][] dayDetails;

    public EventDetailAdapter(Context context, String[][] rows) {
        this.rows = rows;
        this.context = context;
    }

    /**
     * Opens the name through openFileInput, so it is looked up in the app's private files
     * directory. Any failure, such as a missing file, is logged and returns null, and
     * setImageBitmap(null) then leaves the tile without a picture.
     */
    public Bitmap loadImage(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }

        return bitmap;

    }

    @Override
    public int getCount() {
        // rows must be non-null; EventsFragment only builds this adapter after checking that
        // getNewEventsByHome did not return null.
        return rows.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Inflate grid-view if no view for reuse

        LayoutInflater inflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled tile is reused as is, so every field below has to be set again for the new
        // position or it will show the previous event's value.
        if(convertView == null){

            convertView = inflater.inflate(R.layout.event_detail, null);
        }

        TextView name = convertView.findViewById(R.id.txteventname);
        TextView time = convertView.findViewById(R.id.txttime);

        TextView sunday = convertView.findViewById(R.id.txtsunday);
        TextView monday = convertView.findViewById(R.id.txtmomday);
        TextView tuesday = convertView.findViewById(R.id.txttuesday);
        TextView wednesday = convertView.findViewById(R.id.txtwednesday);
        TextView thursday = convertView.findViewById(R.id.txtthursday);
        TextView friday = convertView.findViewById(R.id.txtfriday);
        TextView saturday = convertView.findViewById(R.id.txtsatrday);

        ImageView image = convertView.findViewById(R.id.imageView1);
        ImageView statusIcon = convertView.findViewById(R.id.iconstatus);



        String imageName = rows[position][6];
        Bitmap bmp;

        name.setText(rows[position][4]);
        // Hour and minute are joined without padding and parsed leniently. For example, "19" and
        // "30" give "19:30", which the output format turns into "07:30 PM". "7" and "5" give
        // "7:5", which is read as 07:05 and shown as "07:05 AM". The AM/PM marker comes from the
        // default locale.
        String timeText = rows[position][0]+":"+rows[position][2];
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = inputFormat.parse(timeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        String shownTime = outputFormat.format(date);
        time.setText(shownTime);

        DbHelper db = new DbHelper(context);
        // A reused tile keeps the last event's backgrounds, so every day is cleared first.
        for (TextView day : new TextView[]{sunday, monday, tuesday, wednesday, thursday, friday, saturday}) {
            day.setBackgroundDrawable(null);
        }
        // Each returned day row carries its day code in column 3, as a string from "1" to "7".
        dayDetails = db.getEventDaysOn(Integer.parseInt(rows[position][1]));
        if(dayDetails != null) {
            for (int i = 0; i < dayDetails.length; i++) {
                dayCode = dayDetails[i][3];
                // Codes 1 through 7 map to Sunday through Saturday in that order. A code outside
                // that range highlights nothing, and several rows may highlight several days.
                if (dayCode.equals("1")) {

                    sunday.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ed3237")));
                }
                if (dayCode.equals("2")) {
                    monday.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ed3237")));
                }
                if (dayCode.equals("3")) {
                    tuesday.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ed3237")));
                }
                if (dayCode.equals("4")) {
                    wednesday.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ed3237")));
                }
                if (dayCode.equals("5")) {
                    thursday.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ed3237")));
                }
                if (dayCode.equals("6")) {
                    friday.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ed3237")));
                }
                if (dayCode.equals("7")) {
                    saturday.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ed3237")));
                }
            }
        }

        bmp = loadImage(context,imageName);
        image.setImageBitmap(bmp);

        // "Y" selects icon_active and "N" selects icon_inactive. Any other value leaves whatever
        // icon the recycled tile already had.
        String eventStatus = rows[position][3];
        if (eventStatus.equals("Y")) {
            // The drawable is looked up by name at runtime through getIdentifier rather than
            // through a compile-time R constant.
            int imageId = context.getResources().getIdentifier("drawable/icon_active", "drawable", context.getPackageName());
            statusIcon.setImageResource(imageId);
        }
        else if (eventStatus.equals("N")) {
            int imageId = context.getResources().getIdentifier("drawable/icon_inactive", "drawable", context.getPackageName());
            statusIcon.setImageResource(imageId);
        }


        // Get view for row item
        return  convertView;

    }
}
