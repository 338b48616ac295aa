/*
 * Shows, in a grid, the favourite channels for the channel id in the intent extra "CHID", filtered
 * by a category spinner placed in the action bar. onCreate reads the current home, login summary
 * and status from DbHelper. It fills the spinner with "ALL" plus each category name, and each
 * spinner selection reloads the grid. Rows from DbHelper are turned into nested lists by toList
 * and handed to FavChannelAdapter along with the home id, status fields and email. The activity
 * itself is passed as the adapter's callback.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.List;

public class FavChannel_Activity extends AppCompatActivity implements DeviceGridAdapter.Callback {

    GridView channelGrid;
    Spinner categorySpinner;
    String homeId=null;
    String[][] categoryData;
    String loginSummary;
    String[] statusParts;
    String email;
    List<List<String>> channelList;
    private FavChannelAdapter adapter;
    String[][] channelData;
    String categoryId;
    String filterName;
    String channelId;

    // converts a 2D array into a list of row lists
    public List<List<String>> toList(String table[][])
    {
        // The column count comes from row 0, so every row must be at least that wide; an empty
        // table returns an empty list. Example: a 2x3 array gives two lists of three strings each.
        int rows = table.length;
        List<List<String>> list = new ArrayList<>(rows);


        for (int r=0; r<rows; r++) {
            int cols = table[0].length;
            list.add(new ArrayList(cols));

            for (int c = 0; c < cols; c++)
                list.get(r).add(table[r][c]);
        }
        return list;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favchannel);
        DbHelper db=new DbHelper(this);
        String currentHome=db.getCurrentHome();
        String[] homeParts=currentHome.split(":");
        homeId=homeParts[0];
        // The first ':' field of the login summary is taken as the email passed to the adapter.
        loginSummary=db.getLoginSummary(Integer.parseInt(homeId));
        String[] loginParts = loginSummary.split(":");
        channelGrid = findViewById(R.id.gridview);
        email=loginParts[0];
        // The ':'-separated status fields are passed whole to each adapter built below.
        statusParts = db.getStatus(Integer.parseInt(homeId)).split(":");
        channelId=getIntent().getStringExtra("CHID");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#242624")));
        categorySpinner = new Spinner(this);

        // "ALL" always sits at position 0; categories follow in the order getChannelCategories
        // returns them, with column 1 used as the name.
        List<String> list = new ArrayList<String>();
        list.add("ALL");
        categoryData = db.getChannelCategories(Integer.parseInt(homeId));
        if (categoryData != null) {
            for (int i = 0; i < categoryData.length; i++) {
                list.add(categoryData[i][1]);
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, list);
        categorySpinner.setAdapter(dataAdapter);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(categorySpinner);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Each selection builds a new adapter for the grid; the spinner also reports its initial
        // selection, which fills the grid the first time.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (categorySpinner.getSelectedItem().toString() == "ALL"){
                    filterName="ALL";
                    channelData = db.getFavChannelsById(channelId);

                }else {
                    // Any other name is looked up to get the category id, its first ':' field,
                    // which must parse as an int.
                    String category=db.getChannelCategoryByName(categorySpinner.getSelectedItem().toString());
                    filterName="";
                    String[] categoryParts = category.split(":");
                    categoryId=categoryParts[0];
                    channelData = db.getFavChannelsByCategory(channelId, Integer.parseInt(categoryId));
                }
                // When nothing matches, the grid is emptied.
                if (channelData!=null) {
                    channelList = toList(channelData);
                    adapter = new FavChannelAdapter(FavChannel_Activity.this,
                            R.layout.favchannel_detail, channelList, FavChannel_Activity.this,homeId,statusParts,email);
                    channelGrid.setAdapter(adapter);

                } else {
                    channelGrid.setAdapter(null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?>parent,View v,int position,long id)
            {

            }
        });
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }
}
