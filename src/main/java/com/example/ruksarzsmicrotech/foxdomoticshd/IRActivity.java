package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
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

public class IRActivity extends android.support.v7.app.AppCompatActivity implements DeviceGridAdapter.Callback {
    GridView buttonGrid;
    List<List<String>> buttonRows;
    private DeviceGridAdapter buttonAdapter;
    String[][] buttonData;
    String channelId;
    String[] deviceInfo;
    String channelName;
    String channelInfo;
    String roomIdText=null;
    String[][] favouriteButtons;
    int favouriteId = 0;


    public List<List<String>> toRowList(String[][] twoDArray){
        List<List<String>> ret=new ArrayList<List<String>>(twoDArray.length);
        for(int row=0;row<twoDArray.length;row++){
            List<String> subList=new ArrayList<String>(twoDArray[0].length);
            for(int column=0;column<twoDArray[0].length;column++){
                subList.add(twoDArray[row][column]);
            }
            ret.add(subList);
        }
        return ret;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir);




        DbHelper db = new DbHelper(this);

        roomIdText = db.getCurrentHome().split(":")[0];
        channelInfo = db.getLoginSummary(Integer.parseInt(roomIdText));
        channelName = channelInfo.split(":")[0];

        String deviceInfoText = db.getStatus(Integer.parseInt(roomIdText));
        deviceInfo = deviceInfoText.split(":");

        channelId = getIntent().getStringExtra("CHID");

        getSupportActionBar().setBackgroundDrawable( new ColorDrawable(Color.parseColor("#242624")));

        TextView maintitletext = new TextView(this);

        buttonGrid = (GridView)findViewById(R.id.gridview);
        buttonData = db.getChannelByHomeAndId(roomIdText, channelId);

        if(buttonData != null) {
            maintitletext.setText(buttonData[0][11]);
        }
        maintitletext.setTextSize(20);
        maintitletext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        maintitletext.setTextColor(Color.parseColor("#eaeaea"));

        getSupportActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        getSupportActionBar().setCustomView(maintitletext);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        favouriteButtons = db.getIrRemotesByChannel(channelId);

        if(favouriteButtons != null) {

            buttonRows = toRowList(favouriteButtons);

            buttonAdapter = new DeviceGridAdapter(this, R.layout.ir_detailgrid, buttonRows, this, roomIdText,deviceInfo,channelName);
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

            DbHelper data = new DbHelper(this);

            favouriteId = data.countFavChannels(Integer.parseInt(channelId));

            if(favouriteId == 0){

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
