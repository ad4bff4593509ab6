/*
 * Lets the user pick a topic tag for a neighbourhood post and returns it to the caller. The list
 * first shows tag types cached in preferences as a Base64-encoded serialized list.
 * LoadTopicListTask then fetches "topic/type" and replaces topictypelist with the server list plus
 * a leading "全部" entry. MyListAdapter reads topictypelist directly, so each replacement is
 * followed by notifyDataSetChanged. The tag passed in as the "type" extra gets a check icon, and
 * tapping a row sends its name back as "typeName" and finishes.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.TopicTypeBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邻里圈添加标签页
 * 
 * 
 */
public class NeighbourAddTypeActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView lvaddType;
	private MyListAdapter myListAdapter;
	/**
	 * Assigned in onCreate before findView, which registers it as the list's item listener; it
	 * stays null until then.
	 */
	private NeighbourAddTypeActivity myContext = null;
	private List<TopicTypeBean> topictypelist = new ArrayList<TopicTypeBean>();
	/**
	 * Name of the currently chosen tag, taken from the "type" extra; rows whose displayed text
	 * equals it show the icon. It is null when the extra is absent.
	 */
	private String TypeName="";
	/**
	 * Passed to setResult as the result code in place of RESULT_OK, so the calling screen has to
	 * match this value.
	 */
	private static final int TOPICTYPE = 1021;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbour_addtype_list_layout);
		TypeName =getIntent().getStringExtra("type");
		// Must come before findView, otherwise setOnItemClickListener would receive null and taps
		// would go unhandled.
		myContext = this;
		findView();

		new LoadTopicListTask().execute();
	}

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;

	@Override
	public void findView() {
		super.findView();
		// Runs before the adapter is attached so the cached types show without waiting for the
		// network.
		readTopicTypes("topicType");
		myListAdapter = new MyListAdapter(this);
		lvaddType = (ListView) findViewById(R.id.lvaddType);
		lvaddType.setAdapter(myListAdapter);
		lvaddType.setOnItemClickListener(myContext);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("添加标签");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		myListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		}
	}
	
	/**
	 * item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent acIntent = new Intent();
		// Returns the stored name, so after a server load the first row sends "全部" even though it
		// is displayed as "无".
		acIntent.putExtra("typeName", topictypelist.get(position).getName());
		setResult(TOPICTYPE, acIntent);
		finish();
	}
	
	/**
	 * 读取缓存数据换成数据
	 */
	@SuppressWarnings("unchecked")
	public void readTopicTypes(String key) {

		// Reads the value under key from the private "base64" preferences file. Decoding and
		// deserialization errors are printed, and topictypelist keeps its previous contents.
		SharedPreferences sp = getSharedPreferences("base64", Activity.MODE_PRIVATE);
		String topicTypeBase64 = sp.getString(key, "");

		if (topicTypeBase64 != "") {

			byte[] base64 = Base64.decodeBase64(topicTypeBase64.getBytes());

			ByteArrayInputStream bais = new ByteArrayInputStream(base64);

			ObjectInputStream bis;
			try {
				bis = new ObjectInputStream(bais);
				try {
					topictypelist = (List<TopicTypeBean>) bis.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}


	class LoadTopicListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> postParameters = new ArrayList<PostParameter>();
				jsonObject = new BusinessHelper().call("topic/type",
						postParameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			if (json != null) {
				try {
					if (json != null && json.getInt("status") == Constants.SUCCESS) {
						// The server list replaces the cached one entirely; a SystemException from
						// constractList is caught below and shown as a toast.
						topictypelist = TopicTypeBean
								.constractList(json.getJSONArray("topicTypes"));
						// A synthetic first entry with an empty icon, which the adapter labels
						// "无".
						TopicTypeBean b=new TopicTypeBean();
						try{
							b.setName("全部");
							b.setIcon("");
							topictypelist.add(0,b);
						}
						catch(Exception e){
							
						}
						myListAdapter.notifyDataSetChanged();

					} else if (json != null && json.getInt("status") == Constants.FAIL) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(myContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(myContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(myContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Reads the outer topictypelist on every call, so it follows whichever list the activity
	 * currently holds.
	 */
	private class MyListAdapter extends BaseAdapter {
		

		private TopicTypeBean topicTypeBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return topictypelist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; item clicks look up topictypelist
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.neighbour_addtype_item_layout, null);
				holder = new ViewHolder();
				holder.tvTypeName = (TextView) convertView
						.findViewById(R.id.tvTypeName);
				holder.ivType = (ImageView) convertView
						.findViewById(R.id.ivType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			topicTypeBean = topictypelist.get(position);
			if (topicTypeBean.getName().equals("全部"))
				holder.tvTypeName.setText("无");
			else
			holder.tvTypeName
					.setText(topicTypeBean.getName());
			
			// Compares the label as shown, so for the "全部" row the icon appears when TypeName is
			// "无".
			if(holder.tvTypeName.getText().equals(TypeName))
				holder.ivType.setVisibility(View.VISIBLE);
			else
				holder.ivType.setVisibility(View.GONE);
			
			return convertView;
		}

		private Context mContext;
	}

	private static class ViewHolder {
		TextView tvTypeName;
		ImageView ivType;
	}
}
