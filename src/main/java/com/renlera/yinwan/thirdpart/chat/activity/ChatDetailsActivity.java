/*
 * Shows the chat details screen for one user. It reads a UserBean from the "userBean" intent extra
 * and puts it in a member grid, followed by an add cell, and hides the group-only controls.
 * Tapping the add cell opens GroupPickContactsActivity. When ids come back, CreateGroupTask posts
 * them with the stored token and location to "group/save". On a success status the handler
 * dismisses the progress dialog and the activity finishes. A confirm dialog clears the local
 * conversation with this user through EMChatManager.
 */
package com.renlera.yinwan.thirdpart.chat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.NeighbourBodyInfoActivity;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.db.dao.UserDao;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.widget.ExpandGridView;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.UKImageLoader;
import com.renlera.yinwan.util.base.BaseFragmentActivity;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.view.CircularImage;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = "ChatDetailsActivity";
	private static final int REQUEST_CODE_EDIT_GROUPNAME = 5;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_PHOTO_SELECTED = 20;
	/**
	 * Request code used both when launching the contact picker and when matching its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;

	private ExpandGridView userGridview;
	/**
	 * Easemob id of the displayed user, used as the conversation key by clearHistory.
	 */
	private String id;

	private UserDao dao;
	private GridAdapter adapter;
	private RelativeLayout rlChangeName;
	private RelativeLayout rl_update_group_icon;
	private RelativeLayout clearAllHistory;
	private RelativeLayout rl_black_name;
	private Button exitBtn;
	private Button deleteBtn;
	private ProgressDialog progressDialog;
	private RelativeLayout rl_switch_block_groupmsg;

	private ImageView iv_switch_block_groupmsg;
	private ImageView iv_switch_unblock_groupmsg;
	private ImageView iv_group;
	private LinearLayout btnAddBlackUsers;
	private TextView tvGroupName;
	private UserBean userBean;
	/**
	 * Points at the live activity from onCreate until onDestroy sets it back to null.
	 */
	public static ChatDetailsActivity instance;
	private List<String> groupMem = new ArrayList<String>();
	/**
	 * Backing list shared with GridAdapter; initListData puts the single displayed user here, and
	 * the adapter adds one extra position for the add cell.
	 */
	private List<UserBean> adaptalist = new ArrayList<UserBean>();
	private String strGroupMem = "";
	/**
	 * Message code sent to the handler by CreateGroupTask when group creation succeeds.
	 */
	private static final int CODE_COM = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);

		// Created up front so onActivityResult can reuse it; showDialog replaces it with a new
		// instance before running an action.
		progressDialog = new ProgressDialog(this);

		instance = this;
		dao = new UserDao(instance);

		// Needs the content view set first, because it looks up every widget by id.
		findView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void findView() {
		super.findView();
		if (progressbar != null) {
			progressbar.setVisibility(View.GONE);
		}
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);

		clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);

		rlChangeName = (RelativeLayout) findViewById(R.id.rlChangeName);

		userGridview = (ExpandGridView) findViewById(R.id.gridview);

		rl_black_name = (RelativeLayout) findViewById(R.id.rl_black_name);
		rl_update_group_icon = (RelativeLayout) findViewById(R.id.rl_update_group_icon);
		iv_group = (ImageView) findViewById(R.id.iv_group);
		findViewById(R.id.rl_black_name).setOnClickListener(this);
		findViewById(R.id.rl_update_group_icon).setOnClickListener(this);

		// The adapter must exist before initListData runs, since that calls notifyDataSetChanged
		// on it.
		adapter = new GridAdapter(this, R.layout.grid, adaptalist);
		userGridview.setAdapter(adapter);

		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);

		btnAddBlackUsers = (LinearLayout) findViewById(R.id.liBlackUsers);
		btnAddBlackUsers.setVisibility(View.VISIBLE);

		rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
		iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);

		rl_switch_block_groupmsg.setOnClickListener(this);

		btnAddBlackUsers.setOnClickListener(this);
		// Rename, icon, exit and dismiss controls are hidden because the screen shows a single
		// user rather than a group.
		rlChangeName.setVisibility(View.GONE);
		rl_update_group_icon.setVisibility(View.GONE);
		exitBtn.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.GONE);

		// The "userBean" extra must be present, since getEasemobId is called on it directly.
		userBean = (UserBean) getIntent().getSerializableExtra("userBean");
		id = userBean.getEasemobId();
		initListData();
		Log.i(TAG, strGroupMem);
		tvGroupName.setText("聊天信息");

		// A down touch while the adapter is in delete mode only leaves that mode and consumes the
		// event. Otherwise it returns false so the grid still handles cell clicks.
		userGridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (adapter.isInDeleteMode) {
						adapter.isInDeleteMode = false;
						adapter.notifyDataSetChanged();
						return true;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		clearAllHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 1 makes the dialog's confirm button call clearHistory.
				showDialog("确定清空此群的聊天记录吗？", 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				final String[] newmembers = data.getStringArrayExtra("newmembers");
				// An empty selection skips group creation and shows no progress dialog.
				if (newmembers.length > 0) {
					// 创建群
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(this);
						progressDialog.setCanceledOnTouchOutside(false);
					}
					progressDialog.setMessage("请稍后...");
					progressDialog.show();
					// The whole result intent goes to the task, which reads "newmembers" from it
					// again.
					new CreateGroupTask().execute(data);
				}

				break;
			default:
				break;
			}
		}

	}

	public void exitGroup(View view) {
		// State 3, like state 2 below, reaches the default branch of the confirm handler in
		// showDialog, so confirming only dismisses the dialog.
		showDialog("确定退出此群吗？", 3);
	}

	public void exitDeleteGroup(View view) {
		showDialog("确定解散此群吗？", 2);
	}

	public void clearHistory() {
		// Clears the local conversation keyed by the displayed user's Easemob id, then dismisses
		// whatever progress dialog the field holds.
		EMChatManager.getInstance().clearConversation(id);
		progressDialog.dismiss();
	}

	public void back(View view) {
		// Both back paths set RESULT_OK, so the caller sees the same result however the screen is
		// left.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * The state number picks the action run on confirm. The "取消" button is attached as the
	 * positive button and only dismisses. The "确定" button is the negative one and runs the action.
	 */
	public void showDialog(String message, final int state) {
		com.renlera.yinwan.view.CommonDialog.Builder builder = new com.renlera.yinwan.view.CommonDialog.Builder(
				ChatDetailsActivity.this);
		builder.setTitle("提示");
		builder.setMessage(message);

		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A fresh dialog replaces the field before the action, so clearHistory dismisses
				// this new instance.
				progressDialog = new ProgressDialog(ChatDetailsActivity.this);
				switch (state) {
				case 1:// 清空群聊天记录
					progressDialog.setMessage("正在清空群消息...");
					clearHistory();
					break;
				default:
					break;
				}

				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 群组成员gridadapter
	 */
	private class GridAdapter extends ArrayAdapter<UserBean> {
		/**
		 * Layout resource inflated for every grid cell.
		 */
		private int res;
		/**
		 * Only the grid's touch listener in this activity turns this off; while it is on, a down
		 * touch is consumed.
		 */
		public boolean isInDeleteMode;
		private List<UserBean> objects;

		public GridAdapter(Context context, int textViewResourceId, List<UserBean> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			res = textViewResourceId;
			isInDeleteMode = false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call and ignores convertView, so each cell is built
			// fresh.
			View view = LayoutInflater.from(getContext()).inflate(res, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);

			LinearLayout liBlackList = (LinearLayout) view.findViewById(R.id.llBlackList);
			CircularImage ivHead = (CircularImage) view.findViewById(R.id.ivHead);

			ImageView badgeDelete = (ImageView) view.findViewById(R.id.badge_delete);
			badgeDelete.setVisibility(View.INVISIBLE);
			// The last position is the add cell because getCount adds one. With one user, the
			// count is 2: position 0 shows the user and position 1 the add button.
			if (position == getCount() - 1) {
				tvName.setVisibility(View.INVISIBLE);
				ivHead.setImageResource(R.drawable.add01);
				ivHead.setBackgroundResource(R.drawable.item_bg);
				ivHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EMLog.d(TAG, "添加按钮被点击");
						startActivityForResult(new Intent(ChatDetailsActivity.this, GroupPickContactsActivity.class), REQUEST_CODE_ADD_USER);

					}
				});
			} else { // member
				final UserBean userBean = getItem(position);
				final String username = userBean.getNickname();
				tvName.setText(username);
				view.setVisibility(View.VISIBLE);
				tvName.setVisibility(View.VISIBLE);
				// A non-null photo URL gets the "!icon.jpg" suffix appended; a null photo passes
				// null to the loader.
				UKImageLoader.loadImage(ivHead, (objects.get(position).getPhoto() == null) ? null : objects.get(position).getPhoto() + "!icon.jpg");
				ivHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the user's profile with the same bean passed as the "bodyInfo"
						// extra.
						startActivity(new Intent(ChatDetailsActivity.this, NeighbourBodyInfoActivity.class).putExtra("bodyInfo", userBean));

					}
				});
			}

			return view;
		}

		@Override
		public int getCount() {
			// The extra slot is the add cell drawn at the last position.
			return super.getCount() + 1;
		}

	}

	private void initListData() {
		// Adds the displayed user to the shared list and refreshes the grid, which then has two
		// cells.
		adaptalist.add(userBean);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 移入黑名单
	 * 
	 * @param username
	 */
	private void addUserToBlacklist(String username) {
		try {
			// Shows a toast for success or failure; EaseMobException is caught and not rethrown.
			EMContactManager.getInstance().addUserToBlackList(username, true);
			Toast.makeText(getApplicationContext(), "移入黑名单成功", Toast.LENGTH_SHORT).show();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "移入黑名单失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the group-creation request off the UI thread and returns the server's JSON reply, or
	 * null when the call throws SystemException.
	 */
	class CreateGroupTask extends AsyncTask<Intent, Void, JSONObject> {

		private Intent data;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Intent... params) {
			JSONObject object = null;
			try {
				data = params[0];
				// New groups always get this fixed name and an empty description.
				String groupName = "未命名";
				String desc = "";
				String[] members = null;
				if (data != null) {
					members = data.getStringArrayExtra("newmembers");
				}
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				String member = null;
				// Joins the ids with commas, for example ["a","b","c"] becomes "a,b,c". With no
				// extra, userIds is omitted; an empty array would send a null value, but
				// onActivityResult only starts the task when at least one id was picked.
				if (members != null) {
					for (int i = 0; i < members.length; i++) {
						if (i == 0) {
							member = members[i];
						} else {
							member = member + "," + members[i];
						}
					}
					parameters.add(new PostParameter("userIds", member));
				}
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(ChatDetailsActivity.this)));
				parameters.add(new PostParameter("group.location.id", SharedPrefUtil.getLocationId(ChatDetailsActivity.this)));
				parameters.add(new PostParameter("group.open", true));
				// The group is sent as open, with a maximum of 100 members.
				parameters.add(new PostParameter("group.maxNumber", 100));
				parameters.add(new PostParameter("group.description", desc));
				parameters.add(new PostParameter("group.name", groupName));

				// If the call throws SystemException, object stays null and the task returns null.
				object = new BusinessHelper().call("group/save", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			com.litesuits.android.log.Log.i(result);

			// A null result, a FAIL status or a JSON parse error each dismiss the progress dialog
			// and keep the activity open. Only SUCCESS finishes it.
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The message is queued before finish is called, so the handler
								// dismisses the dialog from the message queue after the finish
								// request.
								handler.sendEmptyMessage(CODE_COM);
								finish();
							}
						});

					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
		}

	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CODE_COM:
				// Both checks are guarded: the dialog may not be showing, and progressbar comes
				// from the base class and may be null.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (progressbar != null) {
					progressbar.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};
}
