/*
 * Backs an expandable list whose groups are device categories and whose children are PlayFi
 * devices, each row showing a name, a firmware version and an upgrade button. getChildView reads
 * each device's MCU version through reflection in getmcuversion, then uses the group's threshold
 * check to label the button. A tap runs UpgradeClickListener, which hides every bound button,
 * stores the tapped row's views in the adapter-wide active fields and starts the update through
 * Controller. Controller then reports to UpdateHandler, which draws progress into those active
 * views. When the update finishes, UpdateHandler restores the buttons and opens showDialog.
 */
package com.obneza.klipsch.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obneza.klipsch.Controller;
import com.obneza.klipsch.GetSet.ItemListGetSet;
import com.obneza.klipsch.MainActivity;
import com.obneza.klipsch.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ItemListAdapter extends BaseExpandableListAdapter {

    Activity activity;
    ArrayList<ItemListGetSet>   arrayList;
    /**
     * These are scratch holders that every getChildView and getGroupView call overwrites; they
     * hold only the row currently being bound.
     */
    ChildViewHolder childViewHolder;
    GroupViewHolder groupViewHolder;
    /**
     * A fresh UpdateHandler replaces this on every child bind, and each row's listener keeps the
     * instance that was current when the row was bound.
     */
    UpdateHandler mUpdateHandler;

    /**
     * Holds every upgrade button bound so far, appended on each getChildView call, so a recycled
     * button can appear more than once. The click listener and UpdateHandler walk this list to
     * hide and restore all buttons together.
     */
    private ArrayList<Button> btnlist = new ArrayList<>();
    /**
     * Holds the views of the row whose update is running; UpgradeClickListener.onClick sets them
     * and UpdateHandler reads them.
     */
    private ProgressBar mActiveProgressBar;
    private TextView mActiveTextView;
    private Button mActiveButton;

    private String TAG = "ItemListActivity";

    /**
     * Public and static, so all adapter instances share it; a device whose name matches an entry
     * here is labelled "Updated" when its row binds.
     */
    public static ArrayList<PlayFiDevice> updated = new ArrayList<>();

    public ItemListAdapter(Activity activity,ArrayList<ItemListGetSet> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
    }

    /**
     * Shows a dialog after an update finishes; it cannot be cancelled, so the user must choose
     * between searching again and closing the app.
     */
    public void showDialog(){
        final Dialog dialog1 = new Dialog(activity);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.setContentView(R.layout.layout_dialog);

        Button btn_search_again = (Button) dialog1.findViewById(R.id.btn_search_again);
        Button btn_close_app = (Button) dialog1.findViewById(R.id.btn_close_app);

        btn_search_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Starts MainActivity with the extra item=search_again and finishes this activity,
                // so the search screen replaces the list.
                Intent i = new Intent(activity, MainActivity.class);
                i.putExtra("item","search_again");
                activity.startActivity(i);
                activity.finish();
            }
        });

        btn_close_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                activity.finish();
                // Ends the whole process after finishing the activity.
                System.exit(0);

            }
        });


        dialog1.show();
    }

    @Override
    public int getGroupCount() {
        return arrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
       return arrayList.get(groupPosition).getItemArrayList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return arrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
            return arrayList.get(groupPosition).getItemArrayList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated and given a holder here; a recycled view brings its holder back
        // through its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_group_item, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.group_name = (TextView) view.findViewById(R.id.group_name);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        groupViewHolder.group_name.setText(arrayList.get(groupPosition).getGroup_name());
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_child_item, null);
            childViewHolder = new ChildViewHolder();

            childViewHolder.item_progress = (TextView) view.findViewById(R.id.progress);
            childViewHolder.item_progressbar = (ProgressBar) view.findViewById(R.id.pb);
            childViewHolder.item_btnupgrade = (Button) view.findViewById(R.id.btn_upgrade);
            childViewHolder.item_image = (ImageView) view.findViewById(R.id.item_image);
            childViewHolder.item_name = (TextView) view.findViewById(R.id.item_name);
            childViewHolder.item_version = (TextView) view.findViewById(R.id.item_version);
            // Keeps the button's first background so that later binds can restore it after a gray
            // "Updated" state.
            childViewHolder.item_btnbackground = childViewHolder.item_btnupgrade.getBackground();

            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }

        PlayFiDevice mPlayFiDevice = arrayList.get(groupPosition).getItemArrayList().get(childPosition);
        final Controller mController;
        mController = Controller.getInstance();
        mController.getversion(mPlayFiDevice);
        // Creates a new handler on every bind, tied to the looper of the thread running
        // getChildView, so its messages are handled on that thread.
        mUpdateHandler = new UpdateHandler();

        // A recycled row gets the button's own background back before the gray of "Updated".
        childViewHolder.item_btnupgrade.setBackgroundDrawable(childViewHolder.item_btnbackground);
        // The group name selects the threshold check and the product image; a group with any other
        // name leaves the button text and image as the recycled view had them.
        if(arrayList.get(groupPosition).getGroup_name().equals("Gate MCU")){

            // A device whose version cannot be read arrives as "0.000", and all three checks
            // report that value as needing an update.
            if(needupdategate(getmcuversion(mPlayFiDevice))){
                childViewHolder.item_btnupgrade.setText("Update Needed");
            }else {
                childViewHolder.item_btnupgrade.setText("Updated");
                childViewHolder.item_btnupgrade.setBackgroundColor(Color.GRAY);
            }

            childViewHolder.item_image.setImageResource(R.drawable.search_product_1);

        }else if(arrayList.get(groupPosition).getGroup_name().equals("PowerGate")){

            if(needupdatepwgate(getmcuversion(mPlayFiDevice))){
                childViewHolder.item_btnupgrade.setText("Update Needed");
            }else {
                childViewHolder.item_btnupgrade.setText("Updated");
                childViewHolder.item_btnupgrade.setBackgroundColor(Color.GRAY);
            }

            childViewHolder.item_image.setImageResource(R.drawable.search_product_2);

        }else if(arrayList.get(groupPosition).getGroup_name().equals("Speakers")){
            if(needupdatespeaker(getmcuversion(mPlayFiDevice))){
                childViewHolder.item_btnupgrade.setText("Update Needed");
            }else {
                childViewHolder.item_btnupgrade.setText("Updated");
                childViewHolder.item_btnupgrade.setBackgroundColor(Color.GRAY);
            }

            childViewHolder.item_image.setImageResource(R.drawable.search_product_3);

        }

        // Only the text changes here: a matching device reads "Updated" but keeps the background
        // chosen above. Matching is by device name, so two devices with the same name both match.
        if(updated.size() > 0) {
            for (PlayFiDevice mdevice : updated) {
                if (mdevice.getName().equals(mPlayFiDevice.getName())) {
                    childViewHolder.item_btnupgrade.setText("Updated");
                    Log.i(TAG,mdevice.getName()+"Updated");
                }
            }
        }


        btnlist.add(childViewHolder.item_btnupgrade);


        childViewHolder.item_name.setText(arrayList.get(groupPosition).getItemArrayList().get(childPosition).getName());

        String version1 = getmcuversion(mPlayFiDevice);
        // Drops the character at index 3, so "0.000" displays as "0.00". A version shorter than
        // three characters makes substring throw.
        childViewHolder.item_version.setText("FW version v: "+version1.substring(0,2)+version1.substring(3));

        // Each bind sets a new listener carrying this row's device, its progress views and the
        // handler created above.
        childViewHolder.item_btnupgrade.setOnClickListener(new UpgradeClickListener(mPlayFiDevice,
                childViewHolder.item_progressbar,childViewHolder.item_progress,mController,mUpdateHandler));

        return view;
    }

    /**
     * True when the version is below 1.32, majors compared first, then minors, as integers:
     * "1.20" and "0.40" are true, "1.40" is false. Input without a dot or with non-numeric parts
     * throws.
     */
    public boolean needupdategate(String version){
        String newest = "1.32";

        String[] tokens = version.split("\\.");
        String[] newestTokens = newest.split("\\.");

        int major =  Integer.parseInt( tokens[0]);
        int minor = Integer.parseInt( tokens[1]);
        int newestMajor = Integer.parseInt( newestTokens[0]);
        int newestMinor = Integer.parseInt( newestTokens[1]);


        if(major < newestMajor || (major == newestMajor && minor < newestMinor)){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Same rule with threshold 1.45: "1.5" is true, because minor 5 < 45, and so is "0.50".
     */
    public boolean needupdatepwgate(String version){

        String newest = "1.45";

        String[] tokens = version.split("\\.");

        String[] newestTokens = newest.split("\\.");

        int major =  Integer.parseInt( tokens[0]);
        int minor = Integer.parseInt( tokens[1]);

        int newestMajor =  Integer.parseInt( newestTokens[0]);
        int newestMinor = Integer.parseInt( newestTokens[1]);

        if((major < newestMajor || (major == newestMajor && minor < newestMinor)) ) {
            return true;

        }else{
            return false;
        }

    }


    /**
     * True only when the major is at most 0 and the minor is below 38, each test made separately:
     * "0.20" and "0.000" are true, while "0.40" and "1.20" are false. Input without a dot or with
     * non-numeric parts throws.
     */
    public boolean needupdatespeaker(String version){
        String newest = "0.38";

        Log.d(TAG,version);
        String[] tokens = version.split("\\.");

        String[] newestTokens = newest.split("\\.");

        int major =  Integer.parseInt( tokens[0]);
        Log.e(TAG,"majorversion ："+major);
        int minor = Integer.parseInt( tokens[1]);
        Log.e(TAG,"minorversion ："+minor);

        int newestMajor =  Integer.parseInt( newestTokens[0]);
        int newestMinor = Integer.parseInt( newestTokens[1]);

        if((major <= newestMajor) && (minor < newestMinor)) {
            return true;
        }else {
            return false;
        }

    }

    /**
     * One listener is built per bind and holds that row's views, so a tap can make them the active
     * views for UpdateHandler.
     */
    class UpgradeClickListener implements View.OnClickListener {

        private PlayFiDevice mPlayFiDevice;
        private ProgressBar mProgressBar;
        private TextView mTextView;
        private Controller mController;
        private UpdateHandler mUpdateHandler;


        public UpgradeClickListener(PlayFiDevice playFiDevice, ProgressBar progressBar,
                    TextView tv,Controller controller,UpdateHandler updateHandler) {
            this.mPlayFiDevice = playFiDevice;
            this.mProgressBar = progressBar;
            this.mController = controller;
            this.mTextView = tv;

            this.mUpdateHandler = updateHandler;

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_upgrade) {

                // Hides and disables every bound button so that no other upgrade can be tapped
                // while one runs; the finish case in UpdateHandler brings them back.
                for(Button button : btnlist){
                    button.setClickable(false);
                    button.setVisibility(View.GONE);
                }

                // These adapter-wide fields point UpdateHandler at the active row's views. The
                // handler needs a click first, or they are still null.
                mActiveProgressBar = mProgressBar;
                mActiveProgressBar.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.VISIBLE);
                mActiveTextView = mTextView;
                v.setVisibility(View.GONE);
                mActiveButton = (Button) v;


                    // Controller reports progress and the result by sending messages to this row's
                    // UpdateHandler.
                    mController.startupdate(mPlayFiDevice, mUpdateHandler, activity);

            }

        }
    }

    public String getversion (Controller mController,PlayFiDevice mPlayFiDevice){

        mController.getversion(mPlayFiDevice).split("");

        return "";
    }

    // Reads the MCU firmware version from the SDK's private fields via reflection
    public String getmcuversion(PlayFiDevice playFiDevice){
        String version ="";
        Field field;

        try {
            // Both names must match the SDK's private fields. Any failure, such as a missing field
            // or an empty list, is logged. Only the first network device is read.
            field = PlayFiDevice.class.getDeclaredField("mListOfNetworkDevices");
            field.setAccessible(true);
            ArrayList<Object> list = (ArrayList<Object>) field.get(playFiDevice);

            // getDeclaredField looks only at fields declared on the element's own runtime class,
            // not at inherited ones.
            Field field1 = list.get(0).getClass().getDeclaredField("mMcuversion");
            field1.setAccessible(true);
            version = (String) field1.get(list.get(0));
            Log.e(TAG, "version" + version);
        }catch (Exception e){
            Log.e(TAG, "Exception" + e.getMessage());
        }
        // No version reads as 0.000, as the SDK reads a version it cannot parse as 0.0.
        return TextUtils.isEmpty(version) ? "0.000" : version;
    }


    /**
     * Codes 1, 2 and 3 drive the active row's views, code 100 shows an error toast, and 11 and any
     * other code are ignored.
     */
    public class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    Toast.makeText(activity, "Some thing goes wrong when transfer files,please restart APP .", Toast.LENGTH_LONG).show();
                    break;

                case 1:
                    mActiveProgressBar.setVisibility(View.VISIBLE);
                    mActiveTextView.setVisibility(View.VISIBLE);

                    break;

                case 2:
                    // arg1 is the progress and arg2 the total, so arg2 must be non-zero for the
                    // percentage. With arg1 30 and arg2 120, integer math gives 3000 / 120 = 25,
                    // shown as "25%".
                    mActiveProgressBar.setMax(msg.arg2);
                    mActiveProgressBar.setProgress(msg.arg1);
                    mActiveTextView.setText(msg.arg1 * 100 / msg.arg2 + "%");

                    break;

                case 3:
                    // On finish, the active row returns to a gray "Updated" button, all bound
                    // buttons come back, and the dialog opens.
                    mActiveProgressBar.setVisibility(View.GONE);
                    mActiveTextView.setVisibility(View.GONE);
                    mActiveButton.setVisibility(View.VISIBLE);
                    mActiveButton.setText("Updated");
                    mActiveButton.setBackgroundColor(Color.GRAY);

                    for(Button button : btnlist){
                        button.setClickable(true);
                        button.setVisibility(View.VISIBLE);
                    }
                    showDialog();

                    break;
                case 11:
                    break;

                default:
                    break;
            }
        }
    }

    public final class ChildViewHolder {

        TextView item_name, item_version,item_progress;
        ProgressBar item_progressbar;
        ImageView item_image;
        Button item_btnupgrade;
        Drawable item_btnbackground;

    }

    public final class GroupViewHolder {
        TextView group_name;
    }

}
