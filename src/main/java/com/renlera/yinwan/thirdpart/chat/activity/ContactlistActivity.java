/*
 * Shows the location's address book as a contact list. On creation a background task fetches the
 * entries from the server. filledData turns each entry into a User with a type label and an index
 * letter, and the result is shown through ContactAdapter with a SideBar. Tapping a row opens the
 * new-friends screen, the groups screen or a chat, depending on the row's username. The context
 * menu deletes or blacklists a contact on a worker thread, which posts its UI updates back through
 * runOnUiThread. addresslistList keeps the last fetched entries, and contactList is rebuilt from
 * it by getContactList.
 */
package com.renlera.yinwan.thirdpart.chat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddressListBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.adapter.ContactAdapter;
import com.renlera.yinwan.thirdpart.chat.db.InviteMessgeDao;
import com.renlera.yinwan.thirdpart.chat.db.UserDao;
import com.renlera.yinwan.thirdpart.chat.domain.User;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CharacterParser;
import com.renlera.yinwan.util.ContactComparator;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.SideBar;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactlistActivity extends UIBaseActivity {
	@SuppressWarnings("unused")
	private boolean hidden;
	private ListView lvContact;
	private SideBar sidebar;
	private ContactAdapter adapter;
	/**
	 * This is the list instance handed to the adapter in findView. getContactList clears and
	 * refills it in place rather than reassigning it.
	 */
	private List<User> contactList;
	private InputMethodManager inputMethodManager;
	private CharacterParser characterParser;
	private ContactComparator contactComparator;
	private Context mContext = this;
	/**
	 * Raw server entries. They are replaced only when a load returns SUCCESS, and refresh rebuilds
	 * the list from them without a network call.
	 */
	private List<AddressListBean> addresslistList = new ArrayList<AddressListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_layout);
		findView();
		// findView must run first, because the task's onPostExecute uses adapter and contactList.
		new LoadAdressListListTask().execute();
	}

	public void findView() {
		super.findView();
		characterParser = CharacterParser.getInstance();
		lvContact = (ListView) findViewById(R.id.lvContact);
		sidebar=(SideBar) findViewById(R.id.sidebar);
		sidebar.setListView(lvContact);
		contactList = new ArrayList<User>();
		adapter = new ContactAdapter(mContext, R.layout.row_contact,
				contactList, sidebar);
		lvContact.setAdapter(adapter);

		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String username = adapter.getItem(position).getUsername();
				// The two reserved usernames are checked before the generic case; any other
				// username opens a chat with that username passed as "userId".
				if (Constants.NEW_FRIENDS_USERNAME.equals(username)) {
					// Clears the unread count kept in the application's shared contact map before
					// the new-friends screen opens.
					CommonApplication.getInstance().getContactList().get(Constants.NEW_FRIENDS_USERNAME)
							.setUnreadMsgCount(0);
					startActivity(new Intent(mContext, NewFriendsMsgActivity.class));
				} else if (Constants.GROUP_USERNAME.equals(username)) {
					startActivity(new Intent(mContext, GroupsActivity.class));
				}
				else {
					startActivity(new Intent(mContext, ChatActivity.class)
							.putExtra("userId", adapter.getItem(position)
									.getUsername()));
				}

			}
		});

		// Returning false leaves the touch unconsumed, so the list still scrolls and delivers item
		// clicks.
		lvContact.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.delete_contact) {
			// The row comes from AdapterContextMenuInfo.position, so the menu must have been
			// opened from this list. The invite-message delete below runs at once on the UI
			// thread, whether or not the background contact delete later succeeds.
			User tobeDeleteUser = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo()).position);
			// 删除此联系人
			deleteContact(tobeDeleteUser);
			// 删除相关的邀请消息
			InviteMessgeDao dao = new InviteMessgeDao(mContext);
			dao.deleteMessage(tobeDeleteUser.getUsername());
			handled = true;
		} else if (item.getItemId() == R.id.add_to_blacklist) {
			User user = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo()).position);
			moveToBlacklist(user.getUsername());
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * 删除联系人
	 * 
	 * @param tobeDeleteUser
	 */
	public void deleteContact(final User tobeDeleteUser) {
		// The dialog is dismissed on both the success and the failure path, and touching outside
		// it does not close it.
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The server delete runs first. The local database row and the in-memory map
					// entry are removed only if it does not throw.
					EMContactManager.getInstance().deleteContact(
							tobeDeleteUser.getUsername());
					// 删除db和内存中此好友的数据
					UserDao dao = new UserDao(mContext);
					dao.deleteContact(tobeDeleteUser.getUsername());
					CommonApplication.getInstance().getContactList().remove(tobeDeleteUser.getUsername());
					// Adapter changes must run on the UI thread, so the removal is posted there
					// from the worker.
					runOnUiThread(new Runnable() {
						public void run() {
							adapter.remove(tobeDeleteUser);
							adapter.notifyDataSetChanged();
							pd.dismiss();
						}
					});

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (pd != null) {
								pd.dismiss();
								Toast.makeText(mContext,
										"删除失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					});

				}

			}
		}).start();

	}

	/**
	 * 把user移入到黑名单
	 */
	private void moveToBlacklist(final String username) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在移入黑名单...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 加入到黑名单
					EMContactManager.getInstance().addUserToBlackList(username,
							true);
					runOnUiThread(new Runnable() {
						public void run() {
							if (pd != null) {
								pd.dismiss();
								Toast.makeText(mContext, "移入黑名单成功",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							if (pd != null) {
								pd.dismiss();
								Toast.makeText(mContext, "移入黑名单失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

			}
		}).start();

	}

	// 刷新ui
	public void refresh() {
		try {
			getContactList();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the adapter's list from the cached server entries; the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	private void getContactList() {
		// 由通讯录数据生成联系人列表
		contactList.clear();
		contactList.addAll(filledData(addresslistList));

	}

	/**
	 * Builds one User per entry, in input order and unsorted. An empty input gives an empty list.
	 */
	public List<User> filledData(List<AddressListBean> addresslistList) {
		List<User> mContactList = new ArrayList<User>();
		for (int i = 0; i < addresslistList.size(); i++) {

			User contactModel = new User();

			// 设置联系人头像和名字
			contactModel.setImg(addresslistList.get(i).getPhoto());

			contactModel.setUsername(addresslistList.get(i).getNickname());

			// 设置联系人类型
			String tempType = "业主";
			// Type codes map to labels 1 to 4. Any other code keeps the default label, which
			// equals the label for code 2.
			switch (addresslistList.get(i).getType()) {
			case 1:
				tempType = "生活顾问";
				break;
			case 2:
				tempType = "业主";
				break;
			case 3:
				tempType = "物业";
				break;
			case 4:
				tempType = "商户";
				break;

			default:
				break;
			}
			contactModel.setType(tempType);
			
			// 设置名字首字母拼音
			String sortString = characterParser
					.getSelling(addresslistList.get(i).getNickname())
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				contactModel.setSortLetters(sortString.toUpperCase());
			} else {
				contactModel.setSortLetters("#");
			}
			mContactList.add(contactModel);
		}
		return mContactList;
	}

	class LoadAdressListListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// A SystemException leaves object null. onPostExecute then does nothing.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));

				object = new BusinessHelper().call("user-location/user",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {// 判断网络是否连通
				try {
					// A missing "status" or "addressList" key throws JSONException, which shows
					// the load-failure toast.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<AddressListBean> temp = AddressListBean
								.constractList(
										result.getJSONArray("addressList"),
										mContext);
						addresslistList.clear();
						addresslistList.addAll(temp);
						getContactList();
						adapter.notifyDataSetChanged();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// A FAIL status leaves addresslistList and the displayed list unchanged.
						fillData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
	}

}
