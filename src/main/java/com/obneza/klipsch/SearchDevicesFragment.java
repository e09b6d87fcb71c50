/*
 * Shows a pulsing search screen and asks Controller for PlayFi devices on every resume. Once a
 * non-empty list arrives, it places an icon for each known product type and then opens
 * ItemListActivity with the list. MyHandler receives each result and starts another search when
 * the list is empty. setimg adds icons at fixed pixel offsets, stacking icons of the same type by
 * a per-type counter that is reset once per result.
 */
package com.obneza.klipsch;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class SearchDevicesFragment extends Fragment {

    private PulsatorLayout mPulsator;
    private MyHandler mMyHandler;
    private List<PlayFiDevice> mDeviceList = new ArrayList<PlayFiDevice>();
    AbsoluteLayout layout;
    int gate = 0,pwgate=0,speaker=0;


    private Controller mController;

    public SearchDevicesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, final Bundle savedInstanceState) {
       final View view = inflater.inflate(R.layout.fragment_search_device,container,false);

        mPulsator = (PulsatorLayout)view.findViewById(R.id.pulsator);
        layout = (AbsoluteLayout) view.findViewById(R.id.abs_layout);

        mPulsator.setColor(Color.parseColor("#864F2C"));
        mPulsator.start();

        // This handler sits on the UI thread's looper and is used here to schedule the reveal
        // runnables.
        Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                int index = msg.what;


            }
        };

        // Reveal the layout's children one after another, two seconds apart
        for(int i = 1; i <= layout.getChildCount(); i++){
            final int index = i - 1;
            // The child count is read when the view is created, so icons that setimg adds later
            // are not scheduled. The first child appears after 2 seconds and the second after 4.
            handler.postDelayed(new Runnable(){

                @Override
                public void run()
                {
                    layout.getChildAt(index).setVisibility(View.VISIBLE);

                }
            },i*2000);


        }

        return view;
    }

    @Override
    public void onResume() {

        mController = Controller.getInstance();
        mMyHandler = new MyHandler();

        // Each resume starts a new search with a fresh handler; the list arrives later in
        // MyHandler.
        mController.searchdevice(getActivity(),mMyHandler);
        super.onResume();
    }

    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == Controller.MSG_DEVICE_LIST) {
                mDeviceList = (ArrayList<PlayFiDevice>) msg.obj;

                // An empty result starts another search, whose result comes here again.
                if(mDeviceList.size()==0){
                    mController.searchdevice(getActivity(),mMyHandler);
                    return;
                }

                // Product IDs are matched ignoring case; a device with any other ID gets no icon
                // but is still in the list passed on.
                for(PlayFiDevice playFiDevice : mDeviceList){

                    if(playFiDevice.getProductId().equalsIgnoreCase("Gate_BR")){
                        setimg(0);
                    }else if(playFiDevice.getProductId().equalsIgnoreCase("Powergate_BR")){
                        setimg(1);
                    }else if(playFiDevice.getProductId().equalsIgnoreCase("R1_BR")){
                        setimg(2);
                    }

                }
                // The counters go back to zero so the next result starts stacking from the first
                // slot.
                gate=0;
                pwgate=0;
                speaker=0;

                Intent i = new Intent(getActivity(),ItemListActivity.class);
                // The list is passed as a Serializable extra under the key listobj; finishing the
                // host activity afterwards leaves ItemListActivity in its place.
                i.putExtra("listobj", (Serializable) mDeviceList);
                startActivity(i);

                mDeviceList.clear();
                getActivity().finish();
            }
        }
    }

    public void setimg(int id) {


        ImageView iv = new ImageView(getActivity());
        switch (id) {

            case 0:
                iv.setBackgroundResource(R.drawable.search_product_1);
                gate++;

                break;
            case 1:
                iv.setBackgroundResource(R.drawable.search_product_2);
                pwgate++;
                break;
            case 2:
                iv.setBackgroundResource(R.drawable.search_product_3);
                speaker++;
                break;
        }
        // addView must come first because it gives the view AbsoluteLayout's default layout
        // params; before that call, getLayoutParams returns null and there would be nothing to
        // position below.
        layout.addView(iv);

        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) iv.getLayoutParams();

        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        switch (id) {

            case 0:
                // Only the last pass of each loop counts, so y follows the counter: the first Gate
                // icon sits at x 500, y 300 and the second at y 400. PowerGate icons stack
                // downward from x 200, y 300, and speaker icons stack upward from x 300, y 500.
                for (int i = 0; i <= gate; i++) {
                    params.x = 500;
                    params.y = i * 100 + 200;

                }
                break;
            case 1:
                for (int i = 0; i <= pwgate; i++) {
                    params.x = 200;
                    params.y = i * 100 + 200;
                }
                break;
            case 2:
                for (int i = 0; i <= speaker; i++) {
                    params.x = 300;
                    params.y = 600 - i * 100;
                }
                break;
        }

        iv.setLayoutParams(params);


    }
}
