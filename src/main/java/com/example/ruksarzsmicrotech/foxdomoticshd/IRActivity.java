/*
 * Shows the IR remote buttons stored for one channel in a grid, titled with a field of that
 * channel's record. It reads the current home, the login email and a colon-separated status record
 * from DbHelper and passes them, with the button rows, to DeviceGridAdapter, giving the activity
 * itself as the adapter's callback. The channel id arrives as the "CHID" extra and is reused by
 * the favourites menu, which opens FavChannel_Activity only when the channel has at least one
 * favourite.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.List;

public class IRActivity extends AppCompatActivity implements DeviceGridAdapter.Callback {
    GridView buttonGrid;
    List<List<String>> buttonRows;
    private DeviceGridAdapter buttonAdapter;
    String[][] channelRows;
    String channelId;
    String[] statusParts;
    String email;
    String loginSummary;
    String homeId=null;
    String[][] remoteButtons;
    int favouriteCount = 0;


    /**
     * Copies a 2-D array into nested lists, sizing every row by the first row's length; e.g. a 2×3
     * array gives two lists of three. Each row must be at least as long as row 0, and an empty
     * array gives an empty list.
     */
    public List<List<String>> toRowList(String[][] rows){
        List<List<String>> rowList=new ArrayList<List<String>>(rows.length);
        for(int row=0;row<rows.length;row++){
            List<String> rowValues=new ArrayList<String>(rows[0].length);
            for(int column=0;column<rows[0].length;column++){
                rowValues.add(rows[row][column]);
            }
            rowList.add(rowValues);
        }
        return rowList;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir);




        DbHelper db = new DbHelper(this);

        // The home id is the first colon-separated field of the current-home record and must parse
        // as an integer for the next two lookups.
        homeId = db.getCurrentHome().split(":")[0];
        loginSummary = db.getLoginSummary(Integer.parseInt(homeId));
        // The email is the first colon-separated field of the login summary.
        email = loginSummary.split(":")[0];

        String status = db.getStatus(Integer.parseInt(homeId));
        statusParts = status.split(":");

        channelId = getIntent().getStringExtra("CHID");

        getSupportActionBar().setBackgroundDrawable( new ColorDrawable(Color.parseColor("#242624")));

        TextView title = new TextView(this);

        buttonGrid = findViewById(R.id.gridview);
        // Field 11 of the first matching row becomes the title; with no match the title stays
        // empty.
        channelRows = db.getChannelByHomeAndId(homeId, channelId);

        if(channelRows != null) {
            title.setText(channelRows[0][11]);
        }
        title.setTextSize(20);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setTextColor(Color.parseColor("#eaeaea"));

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the channel has no remotes the grid gets no adapter and stays empty.
        remoteButtons = db.getIrRemotesByChannel(channelId);

        if(remoteButtons != null) {

            buttonRows = toRowList(remoteButtons);

            buttonAdapter = new DeviceGridAdapter(this, R.layout.ir_detailgrid, buttonRows, this, homeId,statusParts,email);
            buttonGrid.setAdapter(buttonAdapter);
        }

        buttonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.channel_favmenu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

        } else if (id == R.id.send_fav) {

            DbHelper db = new DbHelper(this);

            // Counts favourites for this channel; the id from the intent must parse as an integer.
            favouriteCount = db.countFavChannels(Integer.parseInt(channelId));

            if(favouriteCount == 0){

                Toast.makeText(this, "No favourite set", Toast.LENGTH_LONG).show();

            }else{

                Intent intent = new Intent(IRActivity.this, FavChannel_Activity.class);
                intent.putExtra("CHID", channelId);
                startActivity(intent);
            }

        }

        return true;
    }

}
