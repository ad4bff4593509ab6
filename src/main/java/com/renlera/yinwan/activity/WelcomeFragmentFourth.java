/*
 * Last welcome page. Its button sends a first-time user to city selection, and in either case
 * closes the hosting activity so the welcome flow ends.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.SharedPrefUtil;

public class WelcomeFragmentFourth extends Fragment  {
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);
		 View view = inflater.inflate(R.layout.wel_4, container, false);
		 
		 view.findViewById(R.id.btnWelCome).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// finish runs in both branches, so pressing Back never returns to the welcome
					// pages.
					if(SharedPrefUtil.isFistLogin(getActivity())){
						startActivity(new Intent(getActivity(), CityChangeActivity.class));
						getActivity().finish();
					}else{
						getActivity().finish();
					}
				}
			});
		 
		 return view;
	 }
}
