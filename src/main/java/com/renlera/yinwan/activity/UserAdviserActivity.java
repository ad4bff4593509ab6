/*
 * Shows the life advisers for the user's stored location, one at a time, on two alternating card
 * panels, with a horizontal picker strip above them. onCreate starts LoadAdviserListTask, which
 * fetches the list, fills advisersList and sets up the strip. After that, strip taps, horizontal
 * flings and the initial load all set currentIndex and call updateAdviserInfo, which swaps the
 * visible card. The call and chat buttons on either card act on the adviser at currentIndex, so
 * that field must stay in step with the card being shown.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AdviserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.HorizontalScrollViewAdapter;
import com.renlera.yinwan.view.MyHorizontalScrollView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdviserActivity extends UIBaseActivity implements
		View.OnClickListener {

	/**
	 * Held as a field so the anonymous listeners and the inner task can reach the Activity as a
	 * Context.
	 */
	private Context mContext = this;
	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private MyHorizontalScrollView hsvChoose;
	private HorizontalScrollViewAdapter chooseAdapter;

	private TextView tvReminder;
	private LinearLayout progressbarLayout;
	/**
	 * Stays null until a successful load, and the click and swipe handlers check for that null.
	 */
	private List<AdviserBean> advisersList;
	
	private String tag = "UserAdviserActivity";
	// ----------------右侧控件--------------------
	private RelativeLayout rlUser;
	private TextView tvName;
	private TextView tvHoursing;
	private TextView tvIntroduce;
	private CircularImage ciIcon;
	private LinearLayout llCall;
	private LinearLayout llIM;
	
	// -----------左侧控件---------------------
	private RelativeLayout rlUser1;
	private TextView tvName1;
	private TextView tvHoursing1;
	private TextView tvIntroduce1;
	private CircularImage ciIcon1;
	private LinearLayout llCall1;
	private LinearLayout llIM1;
	
	/**
	 * Position in advisersList of the adviser now on screen.
	 */
	private int currentIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useradviser);
		
		// Built before findView, because the touch listeners registered there call into this
		// detector.
		gestureDetector = new GestureDetector(mContext, onGestureListener);
		findView();
		// The data arrives later in onPostExecute; until then the progress bar set up in findView
		// stays visible.
		new LoadAdviserListTask(mContext).execute();
	}

	@Override
	public void findView() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setVisibility(View.VISIBLE);
		tvmoreleft.setText("业主生活顾问");

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvReminder = (TextView) findViewById(R.id.tvReminder);

		progressbarLayout = (LinearLayout) findViewById(R.id.progressbar);
		// Hidden again in onPostExecute whatever the load result.
		progressbarLayout.setVisibility(View.VISIBLE);

		rlUser = (RelativeLayout) findViewById(R.id.rlUser);
		// rlUser starts visible and rlUser1 hidden, and updateAdviserInfo relies on this to pick
		// which panel to swap to.
		rlUser.setVisibility(View.VISIBLE);
		// Returns true to consume every event, so the detector sees the whole down, move, up
		// sequence that a fling needs.
		rlUser.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			gestureDetector.onTouchEvent(event);
    			return true;
    		}
    	});
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvHoursing = (TextView) findViewById(R.id.tvHoursing);
		tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);
		ciIcon = (CircularImage) findViewById(R.id.ciUserIcon);
		llCall = (LinearLayout) findViewById(R.id.llCall);
		llCall.setOnClickListener(this);
		llIM = (LinearLayout) findViewById(R.id.llIM);
		llIM.setOnClickListener(this);
		
		rlUser1 = (RelativeLayout) findViewById(R.id.rlUser1);
		rlUser1.setVisibility(View.GONE);
		rlUser1.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			gestureDetector.onTouchEvent(event);
    			return true;
    		}
    	});
		
		tvName1 = (TextView) findViewById(R.id.tvName1);
		tvHoursing1 = (TextView) findViewById(R.id.tvHoursing1);
		tvIntroduce1 = (TextView) findViewById(R.id.tvIntroduce1);
		ciIcon1 = (CircularImage) findViewById(R.id.ciUserIcon1);
		llCall1 = (LinearLayout) findViewById(R.id.llCall1);
		llCall1.setOnClickListener(this);
		llIM1 = (LinearLayout) findViewById(R.id.llIM1);
		llIM1.setOnClickListener(this);
	}

	/**
	 * Runs the network request off the UI thread and builds the UI from the reply on the UI
	 * thread.
	 */
	class LoadAdviserListTask extends AsyncTask<String, Void, JSONObject> {
		private Context mContext;

		public LoadAdviserListTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postParam = new ArrayList<PostParameter>();
				// 查询该小区的
				String locationId = SharedPrefUtil.getLocationId(mContext);
				postParam.add(new PostParameter("query.locationId", locationId));

				BusinessHelper bll = new BusinessHelper();
				result = bll.call("steward-location/search", postParam);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressbarLayout.setVisibility(View.GONE);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						tvReminder.setVisibility(View.GONE);
						// AdviserBean.constractList can throw SystemException, which is caught
						// below and shown like a JSON error.
						advisersList = AdviserBean.constractList(result
								.getJSONArray("stewardLocations"));

						// hsvChoose is only assigned here, so the swipe handlers can only reach it
						// once a list of two or more has loaded.
						hsvChoose = (MyHorizontalScrollView) findViewById(R.id.hsvChoose);
						chooseAdapter = new HorizontalScrollViewAdapter(
								mContext, advisersList);
						hsvChoose
								.setOnInitedListener(new MyHorizontalScrollView.InitFinishedListener() {

									@Override
									public void onInitFinished(View viewIndicator) {
										Log.d(tag, "初始化完成，加载第一个");
										currentIndex = 0;
										// Guards against an empty list, where get(0) would throw.
										if (advisersList.size() > 0) {
											Animation showAnim = AnimationUtils
													.loadAnimation(mContext, R.anim.useradviser_click_anim);
											updateAdviserInfo(0, null, showAnim);
										}
									}
								});
						hsvChoose
								.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

									@Override
									public void onClick(View view, int position) {
										// Tapping a strip item jumps straight to that index, with
										// no outgoing-card animation.
										currentIndex = position;
										Animation showAnim = AnimationUtils
												.loadAnimation(mContext, R.anim.useradviser_click_anim);
										updateAdviserInfo(position, null,
												showAnim);
									}
								});
						// Both listeners are registered before initDatas, so they are already in
						// place for anything initDatas triggers.
						hsvChoose.initDatas(chooseAdapter);
					} else {
						// A reply with a non-success status shows the server's msg text instead of
						// the list.
						tvReminder.setVisibility(View.VISIBLE);
						tvReminder.setText(result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tvReminder.setVisibility(View.VISIBLE);
					tvReminder.setText("数据加载失败");
				} catch (SystemException e) {
					e.printStackTrace();
					tvReminder.setVisibility(View.VISIBLE);
					tvReminder.setText("数据加载失败");
				}
			} else {
				tvReminder.setVisibility(View.VISIBLE);
				tvReminder.setText("数据加载失败");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every button except back needs a loaded list and an index inside it, so a click during
		// loading is ignored.
		if (v.getId() != R.id.llmoreback
				&& (advisersList == null || currentIndex >= advisersList.size())) {
			return;
		}
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		// llCall and llCall1 are the same button on the two alternating cards, and both use
		// currentIndex.
		case R.id.llCall:
			if (!StringUtil.isBlank(advisersList.get(currentIndex).getSteward()
					.getMobile())) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				Intent intent = new Intent();
				// 为Intent设置Action属性
				intent.setAction(Intent.ACTION_DIAL);
				// 为Intent设置Data属性
				intent.setData(Uri.parse("tel:"
						+ advisersList.get(currentIndex).getSteward()
								.getMobile()));
				// 把Intent传递给startActivity函数
				startActivity(intent);
			} else {
				ToastUtil.showShort(mContext, "未获取到该顾问的电话号码");
			}
			break;
		case R.id.llIM:
			// Users who are not logged in are sent to LoginActivity instead of the chat.
			if (SharedPrefUtil.checkLogin(mContext)) {
				if (!StringUtil.isBlank(advisersList.get(currentIndex)
						.getSteward().getUser().getEasemobId())) {
					// The chat screen gets the adviser's getEasemobId value as userId, and the
					// display name and photo as extras.
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("userId", advisersList.get(currentIndex)
							.getSteward().getUser().getEasemobId());
					// nickName：聊天页面显示的昵称
					intent.putExtra("nickName", advisersList.get(currentIndex)
							.getSteward().getRealname());
					intent.putExtra("photo", advisersList.get(currentIndex)
							.getSteward().getUser().getPhoto());
					intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
					mContext.startActivity(intent);
				} else {
					ToastUtil.showShort(mContext, "未获取到该顾问的联系信息！");
				}
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;
		case R.id.llCall1:
			if (!StringUtil.isBlank(advisersList.get(currentIndex).getSteward()
					.getMobile())) {
				Intent intent = new Intent();
				// 为Intent设置Action属性
				intent.setAction(Intent.ACTION_DIAL);
				// 为Intent设置Data属性
				intent.setData(Uri.parse("tel:"
						+ advisersList.get(currentIndex).getSteward()
								.getMobile()));
				// 把Intent传递给startActivity函数
				startActivity(intent);
			} else {
				ToastUtil.showShort(mContext, "未获取到该顾问的电话号码");
			}
			break;
		case R.id.llIM1:
			// Same flow as llIM, written with an early break for the not-logged-in case.
			if (!SharedPrefUtil.checkLogin(mContext)) {
				startActivity(new Intent(mContext, LoginActivity.class));
				break;
			}
			if (!StringUtil.isBlank(advisersList.get(currentIndex).getSteward()
					.getUser().getEasemobId())) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("userId", advisersList.get(currentIndex)
						.getSteward().getUser().getEasemobId());
				// nickName：聊天页面显示的昵称
				intent.putExtra("nickName", advisersList.get(currentIndex)
						.getSteward().getRealname());
				intent.putExtra("photo", advisersList.get(currentIndex)
						.getSteward().getUser().getPhoto());
				intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
				mContext.startActivity(intent);
			} else {
				ToastUtil.showShort(mContext, "未获取到该顾问的联系信息！");
			}
			break;
		default:
			break;
		}
	}

	private GestureDetector gestureDetector;
	final int RIGHT = 0;
	final int LEFT = 1;

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only the horizontal distance between the down and up events counts; velocity is
			// ignored.
			float x = e2.getX() - e1.getX();

			// The threshold is more than 200 pixels. For example, a drag from x=100 to x=350 gives
			// 250, so it goes RIGHT and shows the previous adviser. Shorter flings do nothing.
			if (x > 0 && x>200) {
				doResult(RIGHT);
			} else if (x < 0 && x<-200) {
				doResult(LEFT);
			}
			return true;
		}
	};

	/**
	 * 处理滑动
	 * @param action 滑动方向
	 */
	public void doResult(int action) {
		// A RIGHT swipe moves back through the list and a LEFT swipe moves forward, like turning
		// pages.
		switch (action) {

		case RIGHT:
			rightChange();
			break;
		case LEFT:
			leftChange();
			break;
		}
	}
	
	private void leftChange() {
		// Swiping needs at least two advisers. The index stops at the last entry here and at 0 in
		// rightChange, so it never goes out of range.
		if (advisersList != null && advisersList.size() >= 2) {
			if(currentIndex!=advisersList.size()-1){
				currentIndex += 1;
				// Keeps the picker strip on the same index that the swipe moved to.
				hsvChoose.changeCurrentBG(currentIndex,true);
				Animation showAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_in_from_right);
				Animation goneAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_out_to_left);
				updateAdviserInfo(currentIndex, goneAnim, showAnim);
			}
		}
	}

	private void rightChange() {
		if (advisersList != null && advisersList.size() >= 2) {
			if(currentIndex!=0){
				currentIndex -= 1;
				hsvChoose.changeCurrentBG(currentIndex,true);
				Animation showAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_in_from_left);
				Animation goneAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_out_to_right);
				updateAdviserInfo(currentIndex, goneAnim, showAnim);
			}
		}
	}
	
	

	/**
	 * Double-buffered display: the card now visible is hidden and the other one is filled and
	 * shown. Each call therefore swaps panels, so the slide-out and slide-in animations play on
	 * different views. A null animation skips that half.
	 */
	private void updateAdviserInfo(int index, Animation goneAnim,
			Animation showAnim) {
		if (advisersList != null || advisersList.size() >= index) {
			// The first update after loading finds rlUser visible, so the first adviser appears on
			// rlUser1.
			if (rlUser.getVisibility() == View.VISIBLE) {
				rlUser.setVisibility(View.GONE);
				if (goneAnim != null) {
					rlUser.startAnimation(goneAnim);
				}
				rlUser1.setVisibility(View.VISIBLE);
				if (showAnim != null) {
					rlUser1.startAnimation(showAnim);
				}
				tvName1
						.setText(advisersList.get(index).getSteward()
								.getRealname());
				tvHoursing1.setText(advisersList.get(index)
						.getLocation().getName());
				tvIntroduce1.setText(advisersList.get(index)
						.getSteward().getDescription());
				((CommonApplication) mContext.getApplicationContext())
						.getImgLoader().DisplayImage(
								advisersList.get(index)
										.getSteward().getUser().getPhoto(),
								ciIcon1);
			} else {
				rlUser1.setVisibility(View.GONE);
				if (goneAnim != null) {
					rlUser1.startAnimation(goneAnim);
				}
				rlUser.setVisibility(View.VISIBLE);
				if (showAnim != null) {
					rlUser.startAnimation(showAnim);
				}
				tvName.setText(advisersList.get(index).getSteward()
						.getRealname());
				tvHoursing.setText(advisersList.get(index)
						.getLocation().getName());
				tvIntroduce.setText(advisersList
						.get(index).getSteward().getDescription());
				((CommonApplication) mContext.getApplicationContext())
						.getImgLoader().DisplayImage(
								advisersList.get(index)
										.getSteward().getUser().getPhoto(),
								ciIcon);
			}
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the cards also go to the fling detector, so swipes work across the whole
        // screen.
        return gestureDetector.onTouchEvent(event);
    }

}
