/*
 * Fills four function tiles (top-left, top-right, bottom-left, bottom-right), each with an image,
 * a title, a content line and a click action. On view creation the tiles are filled from a cached
 * JSON string, parsed by fastjson into a FirstHomeBean that holds one FirstHomeFunctionBean per
 * slot. A local broadcast receiver then refills them from four Serializable extras. setFunctionUI
 * fills the slots in order and stops at the first null bean, so later slots keep their earlier
 * content and listener. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so there is one receiver for each view lifetime.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.FirstHomeBean;
import com.renlera.yinwan.bean.FirstHomeFunctionBean;
import com.renlera.yinwan.internet.SwitchFirstHomeFunction;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;

public class FirstHome_TopShow2Fragment extends Fragment{
	
	private Context mContext; //上下文
	
	/**
	 * Action a sender must use to refresh the tiles; the intent carries the beans under the extras
	 * ulHome, urHome, llHome and lrHome.
	 */
	public final static String SHOWTWO_UPDATE_DATA = "showtwo.update.data"; //广播接收者数值
	
	//ITEM
	private LinearLayout llTLClick1; //左上
	private ImageView ivTLIcon1;
	private TextView  tvTLTitle1;
	private TextView tvTLContent1;
	private LinearLayout llTLClick2; //右上
	private ImageView ivTLIcon2;
	private TextView tvTLTitle2;
	private TextView tvTLContent2;
	private LinearLayout llTLClick3; //左下
	private ImageView ivTLIcon3;
	private TextView tvTLTitle3;
	private TextView tvTLContent3;
	private LinearLayout llTLClick4; //右下
	private ImageView ivTLIcon4;
	private TextView tvTLTitle4;
	private TextView tvTLContent4;
	
	/**
	 * Set in registerBroadcast and cleared in onDestroyView, so a recreated view registers a fresh
	 * receiver rather than adding a second one.
	 */
	private BroadcastReceiver mUpdateReceiver; //首页数据刷新广播接收者
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's XML layout params are not resolved against
		// container.
		View view = inflater.inflate(R.layout.fragment_topshow2, null);
		// Must be assigned before init, which reads the cache and the image loader through
		// mContext.
		mContext = getActivity();
		init(view);
		// Registered after init, so cached data shows first and any later broadcast overwrites it.
		registerBroadcast(); //注册广播接收
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateReceiver);
			// Nulling the field means a repeated onDestroyView skips the unregister call.
			mUpdateReceiver = null;
		}
	}
	
	//初始化
	private void init(View view)
	{
		// IDs suffixed 1 to 4 are the top-left, top-right, bottom-left and bottom-right slots, in
		// that order.
		llTLClick1 = (LinearLayout) view.findViewById(R.id.llTLClick1);
		ivTLIcon1 = (ImageView) view.findViewById(R.id.ivTLIcon1);
		tvTLTitle1 = (TextView) view.findViewById(R.id.tvTLTitle1);
		tvTLContent1 = (TextView) view.findViewById(R.id.tvTLContent1);
		llTLClick2 = (LinearLayout) view.findViewById(R.id.llTLClick2);
		ivTLIcon2 = (ImageView) view.findViewById(R.id.ivTLIcon2);
		tvTLTitle2 = (TextView) view.findViewById(R.id.tvTLTitle2);
		tvTLContent2 = (TextView) view.findViewById(R.id.tvTLContent2);
		llTLClick3 = (LinearLayout) view.findViewById(R.id.llTLClick3);
		ivTLIcon3 = (ImageView) view.findViewById(R.id.ivTLIcon3);
		tvTLTitle3 = (TextView) view.findViewById(R.id.tvTLTitle3);
		tvTLContent3 = (TextView) view.findViewById(R.id.tvTLContent3);
		llTLClick4 = (LinearLayout) view.findViewById(R.id.llTLClick4);
		ivTLIcon4 = (ImageView) view.findViewById(R.id.ivTLIcon4);
		tvTLTitle4 = (TextView) view.findViewById(R.id.tvTLTitle4);
		tvTLContent4 = (TextView) view.findViewById(R.id.tvTLContent4);
		
		// When no cache exists (null), the tiles keep their layout defaults until a broadcast
		// arrives.
		String functionStr = SharedPrefUtil.getFirstHomeFunction(mContext); //获取首页缓存数据
		if(null != functionStr)
		{
			FirstHomeBean firstHomeBean = JSON.parseObject(functionStr, FirstHomeBean.class);
			FirstHomeFunctionBean ulFunctionBean = firstHomeBean.getUlHome();
			FirstHomeFunctionBean urFunctionBean = firstHomeBean.getUrHome();
			FirstHomeFunctionBean llFunctionBean = firstHomeBean.getLlHome();
			FirstHomeFunctionBean lrFunctionBean = firstHomeBean.getLrHome();
			setFunctionUI(ulFunctionBean, urFunctionBean, llFunctionBean,lrFunctionBean);
		}
	}
	
	/**接收首页数据刷新广播*/
	private void registerBroadcast() {
		// 注册广播
	    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());  
	    IntentFilter intentFilter = new IntentFilter(); 
        intentFilter.addAction(SHOWTWO_UPDATE_DATA); 
	    mUpdateReceiver = new BroadcastReceiver() { 
	    @Override 
	    public void onReceive(Context context, Intent intent)  { 
	        String action = intent.getAction(); 
		    if (action.equals(SHOWTWO_UPDATE_DATA))  { 
		    	// An absent extra comes back null; setFunctionUI then stops at that slot and
		    	// leaves the slots after it as they were.
		    	FirstHomeFunctionBean ulFunctionBean = (FirstHomeFunctionBean) intent.getSerializableExtra("ulHome"); 
		    	FirstHomeFunctionBean urFunctionBean = (FirstHomeFunctionBean) intent.getSerializableExtra("urHome"); 
		    	FirstHomeFunctionBean llFunctionBean = (FirstHomeFunctionBean) intent.getSerializableExtra("llHome"); 
		    	FirstHomeFunctionBean lrFunctionBean = (FirstHomeFunctionBean) intent.getSerializableExtra("lrHome"); 
		    	setFunctionUI(ulFunctionBean, urFunctionBean, llFunctionBean,lrFunctionBean);
		    	} } }; 
		    	// Only intents sent through the LocalBroadcastManager of this process reach this
		    	// receiver.
		    	broadcastManager.registerReceiver(mUpdateReceiver,intentFilter);
	}
	
	
	/**设置数据广播刷新（按左上、右上、左下、右下顺序，前一项为空时后续不再设置）*/
	private void setFunctionUI(final FirstHomeFunctionBean ulFunctionBean, final FirstHomeFunctionBean urFunctionBean, final FirstHomeFunctionBean llFunctionBean,final FirstHomeFunctionBean lrFunctionBean)
	{
		// The checks are nested, not independent. For example, with ul and ur set, ll null and lr
		// set, only slots 1 and 2 change, and slot 4 stays untouched.
		if (ulFunctionBean!= null) {
			((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(ulFunctionBean.getImg(), ivTLIcon1);
			tvTLTitle1.setText(ulFunctionBean.getTitle());
			tvTLContent1.setText(ulFunctionBean.getContent());
			// The listener captures this bean, so a click acts on the bean shown now; the next
			// refresh of the slot replaces the listener.
			llTLClick1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  
					// Only the constructor call is made; the new instance is not kept.
					new SwitchFirstHomeFunction(mContext,ulFunctionBean);
				}
			});  
			if (urFunctionBean!= null) {
				((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(urFunctionBean.getImg(), ivTLIcon2);
				tvTLTitle2.setText(urFunctionBean.getTitle());
				tvTLContent2.setText(urFunctionBean.getContent());
				llTLClick2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {  
						new SwitchFirstHomeFunction(mContext,urFunctionBean);
					}
				});  
				if (llFunctionBean!= null) {
					((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(llFunctionBean.getImg(), ivTLIcon3);
					tvTLTitle3.setText(llFunctionBean.getTitle());
					tvTLContent3.setText(llFunctionBean.getContent());
					llTLClick3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new SwitchFirstHomeFunction(mContext, llFunctionBean);
						}
					});  
					if (lrFunctionBean!= null) {
						((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(lrFunctionBean.getImg(), ivTLIcon4);
						tvTLTitle4.setText(lrFunctionBean.getTitle());
						tvTLContent4.setText(lrFunctionBean.getContent());
						llTLClick4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new SwitchFirstHomeFunction(mContext, lrFunctionBean);
							}
						});  
					}
				}
			}
		}
	}

}
