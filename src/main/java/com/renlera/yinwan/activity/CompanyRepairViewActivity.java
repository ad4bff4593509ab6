/*
 * Shows one repair request in two parts that load independently: a detail header filled from the
 * "repair/view" call, and a fixed five-row progress timeline filled from the
 * "repair-record/search" call. onCreate builds placeholder timeline rows, shows the progress bar
 * and starts both tasks at once. Each task's onPostExecute sets its own flag, and the bar is
 * hidden once both flags are set; the detail task also hides it on its own success. The record
 * task replaces repairRecordList and stepSize, which MyListAdapter reads to colour rows, while the
 * detail task stores repairBean, which fillData and the praise click read.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridviewImageAdapter;
import com.renlera.yinwan.bean.RepairBean;
import com.renlera.yinwan.bean.RepairRecordBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.PhoneUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * 物业报修详情界面
 * 
 */
public class CompanyRepairViewActivity extends UIBaseActivity implements
		View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;

	private CircularImage ivUserImg;
	private TextView tvName, tvAddress, tvState, tvRepairType, tvAddtime,
			tvContent, tvRepairPlan;
	private GridView gvTopicImage;
	private ImageView ivOneImg;
	private ListView lvCommonList;
	private GridviewImageAdapter imageAdapter;
	private ImageView ivToPraise;// 赞

	private RepairBean repairBean;
	/**
	 * Must hold at least five entries, because MyListAdapter always reports five rows and indexes
	 * this list directly; findview's placeholders and the padding in the record task keep that
	 * true.
	 */
	private List<RepairRecordBean> repairRecordList = new ArrayList<RepairRecordBean>();
	private MyListAdapter mylistAdapter;
	private String repairId;
	/**
	 * Each task sets its flag on any non-null response, even one with a FAIL status, and the
	 * progress bar is hidden when both are true.
	 */
	private Boolean loadList = false, loadView = false;
	String[] step = { "业主已评价", "已回访", "报修已完成", "报修已确定", "报修已提交" };
	/**
	 * Number of records the server returned; the timeline colours rows from position 5 - stepSize
	 * downward, so 0 leaves every middle row grey.
	 */
	private int stepSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_repair_view_layout);
		repairId = getIntent().getStringExtra("RepairId");
		findview();
		progressbar.setVisibility(View.VISIBLE);
		new LoadRepairRecordListTask().execute();
		new LoadRepairViewTask().execute();
	}

	private void findview() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("报修详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		lvCommonList = (ListView) findViewById(R.id.lvCommonList);
		mylistAdapter = new MyListAdapter(this);
		lvCommonList.setAdapter(mylistAdapter);

		ivUserImg = (CircularImage) findViewById(R.id.ivUserImg);
		ivToPraise = (ImageView) findViewById(R.id.ivToPraise);
		ivToPraise.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvState = (TextView) findViewById(R.id.tvState);
		tvRepairType = (TextView) findViewById(R.id.tvRepairType);
		tvAddtime = (TextView) findViewById(R.id.tvAddtime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		gvTopicImage = (GridView) findViewById(R.id.gvTopicImage);
		ivOneImg = (ImageView) findViewById(R.id.ivOneImg);
		tvRepairPlan = (TextView) findViewById(R.id.tvRepairPlan);

		// Each placeholder is inserted at index 0, so the list ends reversed, with "报修已提交" at
		// position 0. getView overwrites titles by position anyway, so until records arrive only
		// the empty time and content strings matter.
		for (int i = 0; i < step.length; i++) {
			RepairRecordBean rb = new RepairRecordBean();
			rb.setTitle(step[i]);
			rb.setAddTime("");
			rb.setContent("");
			repairRecordList.add(0, rb);
		}
	}

	@Override
	public void fillData() {
		super.fillData();
		// Runs only after repairBean is parsed and non-null; the praise icon is switched only when
		// the request is already praised, and nothing switches it back.
		if (repairBean.getPraise()) {
			ivToPraise.setBackgroundResource(R.drawable.repair_isfavourite);
		}
		tvName.setText(repairBean.getUser().getNickname() + "  "
				+ PhoneUtil.scrambelPhone(repairBean.getPhone()));
		tvAddress.setText(repairBean.getLocation().getName()
				+ repairBean.getAddress());
		if (!StringUtil.isBlank(repairBean.getCategory() + "")) {
			tvRepairType.setText(repairBean.getType() + "/"
					+ repairBean.getCategory());
		} else {
			tvRepairType.setText(repairBean.getType());
		}
		tvAddtime.setText(repairBean.getAddTime());
		tvContent.setText(repairBean.getContent());

		final List<String> list = new ArrayList<String>();
		// img is a comma-separated list of image paths: "a,b,c" gives three entries and uses the
		// grid, while "a" uses the single ImageView.
		if (!StringUtil.isBlank(repairBean.getImg() + "")) {
			String[] imagelist = repairBean.getImg().split(",");
			Collections.addAll(list, imagelist);
			if (imagelist.length > 1) {
				gvTopicImage.setVisibility(View.VISIBLE);
				ivOneImg.setVisibility(View.GONE);
			} else {
				// With exactly one image, the path gets the "!middle.jpg" suffix for display.
				// Tapping it stores the whole list in the application cache under
				// "neighbourImgList", then opens ViewPagerActivity with no extras.
				ivOneImg.setVisibility(View.VISIBLE);
				gvTopicImage.setVisibility(View.GONE);
				((CommonApplication) getApplicationContext()).getImgLoader()
						.DisplayImage(list.get(0) + "!middle.jpg", ivOneImg);
				ivOneImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CommonApplication) getApplicationContext())
								.sethmCache("neighbourImgList", list);
						Intent intent = new Intent(CompanyRepairViewActivity.this, ViewPagerActivity.class);
						startActivity(intent);
					}
				});
			}
		} else {
			gvTopicImage.setVisibility(View.GONE);
			ivOneImg.setVisibility(View.GONE);
		}
		// The adapter is set and the grid height fixed in every branch, including the one where
		// the grid is hidden.
		imageAdapter = new GridviewImageAdapter(this, list);
		gvTopicImage.setAdapter(imageAdapter);
		setListViewHeight(gvTopicImage, list.size());

		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(repairBean.getUser().getPhoto() + "!icon.jpg",
						ivUserImg);

		// State codes -1 to 4 map to closed, confirming, dispatched, done, revisited and rated.
		// Any other number leaves tvState as it was, and a non-numeric state makes parseInt throw
		// NumberFormatException.
		switch (Integer.parseInt(repairBean.getState())) {
		case -1:
			tvState.setText("已关闭");
			break;
		case 0:
			tvState.setText("确认中");
			break;
		case 1:
			tvState.setText("已派工");
			break;
		case 2:
			tvState.setText("已完成");
			break;
		case 3:
			tvState.setText("已回访");
			break;
		case 4:
			tvState.setText("已评价");
			break;
		}
	}

	/**
	 * Fixes the grid height to the total of its rows by summing the measured heights of items 0 to
	 * rowCount - 1, one item per row.
	 */
	public void setListViewHeight(GridView gridView, int listSize) {
		if (imageAdapter != null) {
			int totalHeight = 0;
			int rowCount = 0;
			// Three per row is implied here: 3, 6 or 9 images fill whole rows (9 gives 3), and any
			// other count adds one row (4 gives 1 + 1 = 2, and 0 gives 1).
			if (listSize == 3 || listSize == 6 || listSize == 9) {
				rowCount = listSize / 3;

			} else {
				rowCount = listSize / 3 + 1;

			}

			for (int i = 0; i < rowCount; i++) {
				View listItem = imageAdapter.getView(i, null, gridView);
				// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// The cast requires the grid's layout params to be MarginLayoutParams; margins are
			// zeroed along with the new height.
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			gridView.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.ivToPraise:
			// Opening the praise list needs the id from the loaded bean, so taps do nothing until
			// the detail task has succeeded.
			if (repairBean == null) {
				break;
			}
			Intent intent = new Intent();
			intent.setClass(CompanyRepairViewActivity.this,
					CompanyRepairPraiseList.class);
			intent.putExtra("RepairId", repairBean.getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void setListViewHeight() {
		if (mylistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < mylistAdapter.getCount(); i++) {
				View listItem = mylistAdapter.getView(i, null, lvCommonList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Sizes the timeline to all five rows plus the dividers between them: rows of 80 px
			// with a 2 px divider give 5 × 80 + 4 × 2 = 408 px.
			ViewGroup.LayoutParams params = lvCommonList.getLayoutParams();
			params.height = totalHeight
					+ (lvCommonList.getDividerHeight() * (mylistAdapter
							.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lvCommonList.setLayoutParams(params);
		}
	}

	/**
	 * 请求查询报修记录接口
	 * 
	 */
	class LoadRepairRecordListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Asks for the repair's records sorted by addTime, descending. A SystemException from the
		 * call is printed and yields null, which onPostExecute reports as a load failure.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			BusinessHelper bh = new BusinessHelper();
			List<PostParameter> list = new ArrayList<PostParameter>();
			try {
				list.add(new PostParameter("query.repairId", repairId));
				list.add(new PostParameter("query.order", "addTime"));
				list.add(new PostParameter("query.desc", true));

				jsonObject = bh.call("repair-record/search", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				try {
					// Marked as loaded before the status check, so a FAIL status still counts
					// toward hiding the progress bar.
					loadList = true;
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<RepairRecordBean> temp = RepairRecordBean
								.constractList(result
										.getJSONArray("repairRecords"));
						// Blank rows are inserted at the front until five exist, so the records
						// fill the last stepSize positions, with the newest at position 5 -
						// stepSize. For example, two records give blanks at 0 to 2 and the records
						// at 3 and 4.
						repairRecordList = temp;
						stepSize = temp.size();
						if (repairRecordList.size() < 5) {
							int size = 5 - repairRecordList.size();
							for (int i1 = 0; i1 < size; i1++) {
								RepairRecordBean rb = new RepairRecordBean();
								rb.setTitle("");
								rb.setAddTime("");
								rb.setContent("");
								repairRecordList.add(0, rb);
							}
						}
						// The adapter still draws only positions 0 to 4, whatever stepSize is.
						tvRepairPlan.setText("报修动态(" + stepSize + "/5)");

						mylistAdapter.notifyDataSetChanged();
						setListViewHeight();

					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						lvCommonList.setVisibility(View.GONE);
					}

					if (loadList && loadView) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 请求获取报修详情接口
	 * 
	 */
	class LoadRepairViewTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Sends the repair id and the stored access token; as in the record task, a
		 * SystemException becomes a null result.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			BusinessHelper bh = new BusinessHelper();
			List<PostParameter> list = new ArrayList<PostParameter>();
			try {
				list.add(new PostParameter("id", repairId));
				list.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CompanyRepairViewActivity.this)));
				jsonObject = bh.call("repair/view", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				try {
					loadView = true;
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// fastjson maps the "repair" object onto RepairBean, and fillData runs
						// only when that yields a bean.
						repairBean = JSON.parseObject(result.getJSONObject(
								"repair").toString(), RepairBean.class);
						if (repairBean != null) {
							fillData();
						}
						// On success the bar is hidden right away, without waiting for the record
						// task.
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
					}

					if (loadList && loadView) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Draws the five-step timeline from repairRecordList and stepSize, with the rated step at
	 * position 0 and the submitted step at position 4.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are recycled through ViewHolder tags, so each branch below sets the icon
			// and text colour explicitly to clear a previous row's state.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_repair_view_item_layout, null);
				viewHolder = new ViewHolder();

				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvRepairContent = (TextView) convertView
						.findViewById(R.id.tvRepairContent);
				viewHolder.ivStart = (ImageView) convertView
						.findViewById(R.id.ivStart);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The top icon turns green only when five or more records exist.
			if (position == 0) {
				if (stepSize >= 5) {
					viewHolder.ivStart
							.setBackgroundResource(R.drawable.step_top_green_small);
				} else {
					viewHolder.ivStart
							.setBackgroundResource(R.drawable.step_top);
				}

			} else if (position == 4) {
				// The bottom step keeps the same icon whatever stepSize is.
				viewHolder.ivStart.setBackgroundResource(R.drawable.step1113);
			} else {
				// A middle row is green once it lies within the last stepSize positions: stepSize
				// 3 makes positions 2 and 3 green and position 1 grey.
				if (position >= 5 - stepSize) {
					viewHolder.ivStart
							.setBackground(getResources().getDrawable(
									R.drawable.step_mid_green_small));
				} else {
					viewHolder.ivStart.setBackground(getResources()
							.getDrawable(R.drawable.step_mid_grey));
				}
			}
			// Only the row holding the newest record gets green text; with stepSize 0 the index is
			// 5, so no row is highlighted.
			if (position == 5 - stepSize) {
				viewHolder.tvTitle.setTextColor(getResources().getColor(
						R.color.green));
				viewHolder.tvTime.setTextColor(getResources().getColor(
						R.color.green));
				viewHolder.tvRepairContent.setTextColor(getResources().getColor(
						R.color.green));
			} else {
				viewHolder.tvTitle.setTextColor(getResources().getColor(
						R.color.color_text_black));
				viewHolder.tvTime.setTextColor(getResources().getColor(
						R.color.color_text_black));
				viewHolder.tvRepairContent.setTextColor(getResources().getColor(
						R.color.color_text_black));
			}

			// Time and content come from the record at this position, while the title set here is
			// then replaced by the fixed label for that position.
			viewHolder.tvTitle.setText(repairRecordList.get(position).getTitle());
			viewHolder.tvTime.setText(repairRecordList.get(position).getAddTime());

			String st1 = repairRecordList.get(position).getContent()+"";
			viewHolder.tvRepairContent
					.setText(SmileUtils.getSmallSmiledText(mContext, st1));

			switch (position) {
			case 0:
				viewHolder.tvTitle.setText("业主已评价");
				break;
			case 1:
				viewHolder.tvTitle.setText("已回访");
				break;
			case 2:
				viewHolder.tvTitle.setText("报修已完成");
				break;
			case 3:
				viewHolder.tvTitle.setText("报修已确定");
				break;
			case 4:
				viewHolder.tvTitle.setText("报修已提交,确认中");
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's views in that row's tag.
	 */
	static class ViewHolder {
		TextView tvTitle, tvTime, tvRepairContent;
		ImageView ivStart;
	}
}
