/*
 * Shows up to eight function entries in a GridView. They come first from a cached JSON array,
 * parsed with FirstHomeFunctionBean.constractList, and later from local broadcasts that carry a
 * Serializable list. setFunctionUI keeps exactly the first eight items when there are at least
 * eight, and shows an empty grid for fewer items or for null. The receiver is unregistered in
 * onDestroyView before the superclass call.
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

/**我的整体模块*/
public class FourthHomeFunction1Fragment extends Fragment{
	
	private Context mContext; //上下文
	/**
	 * The broadcast must carry the list under the extra "HomeMineFunction".
	 */
	public final static String HOMEMINEFUNCTION_UPDATE_DATA = "homemine.function.update.data"; //广播接收者数值
	private GridView gvFunction; //GRIDVIEW
	private BroadcastReceiver mUpdateReceiver; //广播接收者
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_functions, null);
		mContext = getActivity();
		init(view);
		registerBroadcast(); //注册广播接收
		return view;
	}
	
	@Override
	public void onDestroyView() {
		if (mUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateReceiver);
			mUpdateReceiver = null;
		}
		super.onDestroyView();
	}
	
	//初始化
	private void init(View view)
	{
		gvFunction = (GridView) view.findViewById(R.id.gvFunction);
		String functionStr = SharedPrefUtil.getMineHomeFunction(mContext); //获取缓存
		// With a blank cache the grid gets no adapter until a broadcast arrives.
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
	
	/**接收首页数据刷新广播*/
	private void registerBroadcast() {
		// 注册广播
	    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());  
	    IntentFilter intentFilter = new IntentFilter(); 
        intentFilter.addAction(HOMEMINEFUNCTION_UPDATE_DATA); 
	    mUpdateReceiver = new BroadcastReceiver() { 
	    @Override 
	    public void onReceive(Context context, Intent intent)  { 
	        String action = intent.getAction(); 
		    if (action.equals(HOMEMINEFUNCTION_UPDATE_DATA))  { 
		    	// Unchecked cast; a missing extra yields null, which setFunctionUI turns into an
		    	// empty grid.
		    	List<FirstHomeFunctionBean> functionList = (List<FirstHomeFunctionBean>) intent.getSerializableExtra("HomeMineFunction"); 
			    setFunctionUI(gvFunction, functionList);
		    	} } }; 
		    	broadcastManager.registerReceiver(mUpdateReceiver,intentFilter);
		    	}
	
	
	/**设置广播刷新数据方法*/
	private void setFunctionUI(GridView gvFunction,List<FirstHomeFunctionBean> functionList)
	{
		List<FirstHomeFunctionBean> tempList = new ArrayList<FirstHomeFunctionBean>();
		if (functionList!=null) {
			// For example, 10 items show the first 8, while 7 items show none and the grid is
			// emptied.
			if (functionList.size()>=8) {
				for (int i = 0; i < 8; i++) {
					tempList.add(functionList.get(i));
				}
			}
		}
		// A new adapter is built on each call, replacing whatever the grid showed before.
		FirstHomeFunctionAdapter upFunctionAdapter = new FirstHomeFunctionAdapter(mContext, tempList);
		gvFunction.setAdapter(upFunctionAdapter);
		// Called after setAdapter so that the height is computed from the new items.
		Utils.setListViewHeightBasedOnChildren(gvFunction);
	}

}
