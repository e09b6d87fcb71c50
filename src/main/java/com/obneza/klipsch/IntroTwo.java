/*
 * Second intro screen: continue replaces the container's fragment with SearchDevicesFragment under
 * the tag SearchDevicesFrag, and the back stack entry lets Back return here.
 */
package com.obneza.klipsch;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class IntroTwo extends Fragment implements View.OnClickListener {
    Button button_continue;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro2,container,false);
        button_continue = view.findViewById(R.id.btn_continue);
        button_continue.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
          // Only btn_continue registers this listener; any other id matches no case and nothing
          // happens.
          switch (view.getId()){
              case R.id.btn_continue:
                  SearchDevicesFragment searchDevicesFragment = new SearchDevicesFragment();
                  getFragmentManager().beginTransaction().replace(R.id.container ,searchDevicesFragment,"SearchDevicesFrag").addToBackStack(null).commit();

                  break;

          }
    }
}
