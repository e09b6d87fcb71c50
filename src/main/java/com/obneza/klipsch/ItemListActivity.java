/*
 * Shows the devices found by a search as an expandable list grouped by model. onCreate reads the
 * device list passed under the extra listobj and sorts each device by product id into one of three
 * lists. It adds a group to the adapter only for a list that got at least one device, in the fixed
 * order Gate MCU, PowerGate, Speakers. Devices with any other product id are left out. The drawer
 * uses a settings icon to open and close, and picking any drawer item only closes it.
 */
package com.obneza.klipsch;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.obneza.klipsch.Adapters.ItemListAdapter;
import com.obneza.klipsch.GetSet.ItemListGetSet;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.util.ArrayList;
import java.util.List;

public class ItemListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    ItemListAdapter listAdapter;
    ExpandableListView expandableListView;
    List<PlayFiDevice> mPlayFiDeviceList = new ArrayList<PlayFiDevice>();
    private PlayFiDevice sPlayFiDevice;
    private static Class<PlayFiDevice> clspf;
    private String TAG = "ItemListActivity";
    ArrayList<ItemListGetSet> arrayList;
    ArrayList<PlayFiDevice> item_array1;
    ArrayList<PlayFiDevice> item_array2;
    ArrayList<PlayFiDevice> item_array3;
    ItemListAdapter.UpdateHandler mUpdateHandler;
   


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        navigationDrawer();

        expandableListView = findViewById(R.id.expanded_list);
        // The extra is cast to an ArrayList and looped over below, so the caller must put such a
        // list under listobj.
        mPlayFiDeviceList = (ArrayList<PlayFiDevice>) getIntent().getSerializableExtra("listobj");

        arrayList = new ArrayList<>();
        item_array1 = new ArrayList<>();
        item_array2 = new ArrayList<>();
        item_array3 = new ArrayList<>();

        // Each flag is set when its group gets a member, so a group with no devices is never added
        // to the adapter.
        boolean G =false;
        boolean PG =false;
        boolean SP =false;

        for(PlayFiDevice playFiDevice : mPlayFiDeviceList) {
            if( playFiDevice.getProductId().equalsIgnoreCase("Gate_BR")) {
                item_array1.add(playFiDevice);
                G = true;
            }
            else if(playFiDevice.getProductId().equalsIgnoreCase("Powergate_BR")) {
                item_array2.add(playFiDevice);
                PG = true;
            }else if(playFiDevice.getProductId().equalsIgnoreCase("R1_BR")) {
                item_array3.add(playFiDevice);
                SP = true;
            }


        }
        if(G)
            arrayList.add(new ItemListGetSet("Gate MCU", item_array1));
        if(PG)
            arrayList.add(new ItemListGetSet("PowerGate", item_array2));
        if(SP)
            arrayList.add(new ItemListGetSet("Speakers", item_array3));

        listAdapter = new ItemListAdapter(ItemListActivity.this, arrayList);
        // UpdateHandler is an inner class of the adapter, so the adapter has to exist first.
        mUpdateHandler = listAdapter.new UpdateHandler();
        expandableListView.setAdapter(listAdapter);
        // Clearing the received list leaves the groups intact, because they hold the same devices
        // in their own lists.
        mPlayFiDeviceList.clear();

        // Runs after setAdapter, so getGroupCount sees the groups just built.
        expandAllGroupAlways();
    }

    /**
     * Expands every group once; with zero groups the loop does nothing.
     */
    private void expandAllGroupAlways() {
        int groupCount = listAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }
    }

    private void navigationDrawer(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) ;
        // With the drawer indicator off, the toolbar shows the drawable set next. Taps on it go to
        // the listener below, which opens or closes the drawer itself.
        toggle.setDrawerIndicatorEnabled(false);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(),R.drawable.setting_icon,getTheme());
        toggle.setHomeAsUpIndicator(drawable);

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawer.isDrawerVisible(GravityCompat.START)){
                    drawer.closeDrawer(GravityCompat.START);
                }else
                    drawer.openDrawer(GravityCompat.START);
            }
        });
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no options items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Every item, whatever its id, only closes the drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
