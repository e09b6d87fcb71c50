/*
 * First intro screen: it inflates its layout, and a tap on continue replaces the contents of
 * R.id.container with IntroTwo. The transaction goes on the back stack, so Back returns to this
 * screen.
 */
package com.obneza.klipsch;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class IntroOne extends Fragment implements View.OnClickListener {
    Button btn_continue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro1, container, false);
        btn_continue = view.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the continue button uses this fragment as its listener, so other ids do nothing.
        switch (view.getId()) {
            case R.id.btn_continue:
                IntroTwo introTwo = new IntroTwo();
                getFragmentManager().beginTransaction().replace(R.id.container, introTwo, "IntroTwoFrag").addToBackStack(null).commit();
                break;
        }
    }
}
