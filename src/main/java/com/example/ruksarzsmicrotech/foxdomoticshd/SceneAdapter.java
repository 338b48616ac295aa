/*
 * Shows scene tiles, each row giving the scene name at index 1 and an image file name at index 2;
 * the image is read from the app's private storage.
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

public class SceneAdapter extends BaseAdapter {
    private Context context;
    private String[][] rows;
    public SceneAdapter(Context context, String[][] rows) {
        this.rows=rows;
        this.context=context;
    }

    /**
     * Any failure to open or decode the file is logged and returns null, which leaves the tile's
     * image empty.
     */
    public Bitmap loadImage(Context context, String fileName) {
        Bitmap bitmap = null;
        FileInputStream fis;
        try {
            fis = context.openFileInput(fileName);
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
        return rows.length;
    }
    @Override
    public Object getItem(int i) {
        // Items are not exposed: getItem returns null, and every id is 0.
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView sceneName;
        // A recycled view is rebound with both its name and its image, so nothing from an earlier
        // scene remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.innerscene_detail, null);
        }
        sceneName = convertView.findViewById(R.id.txtscenename);
        sceneName.setText(this.rows[i][1]);

        String imgName = rows[i][2];
        ImageView image = convertView.findViewById(R.id.imageView1);
        image.setImageBitmap(loadImage(context, imgName));
        return convertView;
    }
}
