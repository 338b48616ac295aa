/*
 * Binds each room row to a grid cell. Column 1 of the row is shown as the room name. Column 0 is
 * parsed as an integer room id and used to ask the database how many devices the room holds.
 * Column 2 names an image file in the app's private storage, which is decoded and shown. Cells are
 * inflated once and then reused through convertView.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amitekhd.R;

import java.io.FileInputStream;

public class RoomDetailAdapter extends BaseAdapter {
    private String[][] rows;
    private Context context;
    int deviceCount = 0;

    public RoomDetailAdapter(Context context, String[][] rows) {
        super();

        this.rows = rows;
        this.context = context;

    }

    /**
     * Opens the named file from the app's private file storage and decodes it. Any failure, such
     * as a missing file, is logged and yields null, which getView passes straight to the
     * ImageView.
     */
    public Bitmap loadImage(Context context, String imageName) {
        Bitmap bitmap = null;
        FileInputStream stream = null;
        try {
            stream = context.openFileInput(imageName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.room_detail, null);

        }

        TextView txtRoomName = convertView.findViewById(R.id.txtroomname);
        TextView txtDeviceCount = convertView.findViewById(R.id.txtdevicecount);

        String imageName = rows[position][2].toString();
        txtRoomName.setText(rows[position][1].toString());
        DbHelper db = new DbHelper(
                context);
        // Column 0 must be a numeric string, or parseInt throws. A new DbHelper is built for every
        // cell that is bound.
        deviceCount=db.countDevicesInRoom(Integer.parseInt(rows[position][0].toString()));
        // With 3 devices the label reads "3 Device"; the word is never pluralised.
        txtDeviceCount.setText(deviceCount+" "+"Device");
        ImageView roomImage = convertView.findViewById(R.id.imageView1);
        roomImage.setImageBitmap(loadImage(context, imageName));
        return convertView;
    }

}
