/*
 * Inflates home_mine_layout without attaching it to a parent and returns it as the fragment's
 * whole view, with no other logic.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlera.yinwan.R;

public class HomeMineFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup p, Bundle s) {
		return inflater.inflate(R.layout.home_mine_layout, null);
	}

}
