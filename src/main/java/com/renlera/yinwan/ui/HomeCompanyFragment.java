/*
 * Shows company_layout as a fragment, inflating it with no parent and adding no behaviour of its
 * own.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlera.yinwan.R;

/**
 * 首页的公司业务
 * 
 */
public class HomeCompanyFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.company_layout, null);
	}
}
