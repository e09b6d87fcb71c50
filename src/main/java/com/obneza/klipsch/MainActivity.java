/*
 * Entry screen: it shows the app's version name after a fixed label and sets up a drawer opened by
 * a settings icon. It then puts the first fragment in R.id.container. The intent extra item
 * chooses that fragment: the value search starts the intro at IntroOne, and any other value goes
 * straight to SearchDevicesFragment. Last, it asks PermissionsUtil for storage-write and
 * phone-state permissions.
 */
package com.obneza.klipsch;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    private TextView item_gate_version;
    private TextView item_powergate_version;
    private TextView item_speaker_version;
    private TextView item_app_version;
    private PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Stays empty if the package lookup fails, so the label then ends after the fixed text.
        String currentVersion = "";
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        item_gate_version = findViewById(R.id.item_gate_version);
        item_powergate_version = findViewById(R.id.item_powergate_version);
        item_speaker_version = findViewById(R.id.item_speaker_version);
        item_app_version = findViewById(R.id.item_app_version);

        item_app_version.setText("Klipsch Stream Utility " + currentVersion);

        navigationDrawer();

        if(getIntent().getStringExtra("item").equals("search")){
            IntroOne introOne= new IntroOne();
            // Added with no back stack entry, so Back from this first fragment leaves the
            // activity. Both branches use the tag IntroOneFrag.
            getFragmentManager().beginTransaction().add(R.id.container ,introOne,"IntroOneFrag").commit();

        }else {
            SearchDevicesFragment searchDevicesFragment = new SearchDevicesFragment();
            getFragmentManager().beginTransaction().add(R.id.container ,searchDevicesFragment,"IntroOneFrag").commit();

        }

        // Both callbacks are empty, so the screen carries on the same way whether the permissions
        // are granted or denied.
        listener = new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
            }
        };

        String permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String permission2 = Manifest.permission.READ_PHONE_STATE;
        String[] permissions = {permission1, permission2};
        PermissionsUtil.requestPermission(this, listener, permissions);
    }

    private void navigationDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) ;
        // With the indicator off, the settings drawable takes the drawer icon's place, and the
        // listener below opens or closes the drawer on each tap.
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
        // An open drawer takes the Back press first; only with the drawer closed does the activity
        // go back.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Any drawer item, whatever its id, only closes the drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
