/*
 * Shows a grid of the function entries that come after the first eight. The list is loaded from a
 * JSON string in shared preferences when the view is built, and it is redrawn whenever a local
 * broadcast carries a new list. Both paths feed setFunctionUI, which drops the first eight
 * entries, pads the rest with nulls to a multiple of four, and sets a new adapter. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so updates only arrive while the
 * view exists.
 */
package com.renlera.yinwan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FirstHomeFunctionAdapter;
import com.renlera.yinwan.bean.FirstHomeFunctionBean;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FourthHomeFunction2Fragment extends Fragment {

	public static final String HOMEMINEFUNCTION_UPDATE_DATA = "homemine.function.update.data";
	private Context mContext;
	
	private GridView gvFunction;
	private BroadcastReceiver mUpdateReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_functions, null);
		mContext = getActivity();
		init(view);
		registerBroadcast();
		return view;
	}
	
	private void init(View view){
		gvFunction = (GridView) view.findViewById(R.id.gvFunction);
		
		// If nothing is stored, or parsing throws, the error is only printed and the grid keeps no
		// adapter until a broadcast arrives.
		String functionStr = SharedPrefUtil.getMineHomeFunction(mContext);
		if (!StringUtil.isBlank(functionStr)) {
			try {
				JSONArray jsonArray = new JSONArray(functionStr);
				List<FirstHomeFunctionBean> functionList = FirstHomeFunctionBean.constractList(jsonArray);
				setFunctionUI(gvFunction, functionList);
			} catch (SystemException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void registerBroadcast(){
		//局部—注册接收广播
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(HOMEMINEFUNCTION_UPDATE_DATA);
		mUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(HOMEMINEFUNCTION_UPDATE_DATA)){
					// The list arrives as a serializable extra. If it is missing, setFunctionUI
					// gets null and shows an empty grid.
					List<FirstHomeFunctionBean> functionList = (List<FirstHomeFunctionBean>) intent.getSerializableExtra("HomeMineFunction");
					setFunctionUI(gvFunction, functionList);
				}
			}
		};
		broadcastManager.registerReceiver(mUpdateReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		if (mUpdateReceiver != null) {
			// Uses the context captured in onCreateView and clears the field, so a second call
			// does nothing.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateReceiver);
			mUpdateReceiver = null;
		}
		super.onDestroyView();
	}
	
	private void setFunctionUI(GridView gvFunction,List<FirstHomeFunctionBean> functionList){
		List<FirstHomeFunctionBean> tempList = new ArrayList<>();
		// With 11 entries only indices 8 to 10 are kept, which is 3 items. With 8 or fewer, or
		// null, the list stays empty.
		if(functionList!=null && functionList.size()>8){
			for(int i=8;i<functionList.size();i++){
				tempList.add(functionList.get(i));
			}
		}
		FirstHomeFunctionAdapter upFunctionAdapter = new FirstHomeFunctionAdapter(mContext, fillNullData(tempList));
		gvFunction.setAdapter(upFunctionAdapter);
		// The height is recomputed after the new adapter is set, so it follows the new item count.
		Utils.setListViewHeightBasedOnChildren(gvFunction);
 	}
	
	/**
	 * Changes the given list in place and returns it. Size 3 gives temp 0 and total 4, so one null
	 * is added. Size 5 gets three nulls, reaching 8. An empty list stays empty.
	 */
	private List<FirstHomeFunctionBean> fillNullData(List<FirstHomeFunctionBean> serveList) {
		int size = serveList.size();
		// 空白填充
		if (size % 4 != 0) {
			int temp = size / 4;
			int total = (temp + 1) * 4;
			for (int i = size; i < total; i++) {
				serveList.add(null);
			}
		}
		return serveList;
	}
	
}
