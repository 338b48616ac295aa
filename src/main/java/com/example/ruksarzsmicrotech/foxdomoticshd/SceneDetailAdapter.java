/*
 * Binds each scene row to a view. Column 1 is shown as the scene name. Column 2 names an image
 * file in the app's private storage, which is decoded and shown. Views are inflated once and then
 * reused through convertView.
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

@SuppressWarnings("deprecation")
public class SceneDetailAdapter extends BaseAdapter {
	private String[][] rows;
	private Context context;
	
	public SceneDetailAdapter(Context context, String[][] rows) {
		super();
		
		this.rows = rows; 
		this.context = context;
	     
	}

    /**
     * Returns the decoded bitmap, or null after logging when the file cannot be opened or read.
     */
    public Bitmap loadImage(Context context,String imgName){
        Bitmap bitmap=null;
        FileInputStream fis = null ;
        try {
            fis = context.openFileInput(imgName);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();

        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;


    }

	@Override
	public int getCount() {
		// One view is created for each row of the array given to the constructor.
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
	public View getView(int position, View convertView,
			ViewGroup parent) {		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scene_detail, null);

		}	
		
        TextView txtSceneName = convertView.findViewById(R.id.txtscenename);

        txtSceneName.setText(rows[position][1]);

        // A row with fewer than three entries throws here. The image is reloaded from storage each
        // time the view is bound.
        String imgName=rows[position][2];

          {
            ImageView image=convertView.findViewById(R.id.imageView1);
            image.setImageBitmap(loadImage(context, imgName));
               
        }
        return convertView;
	}
	
}
