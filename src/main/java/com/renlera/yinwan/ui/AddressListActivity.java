/*
 * Shows the user's delivery addresses in a list, loaded from the server with the stored access
 * token and location id on every resume and again when the add or update screen returns RESULT_OK.
 * A tap is routed by static flags in Constants: it can return the tapped address to the caller,
 * check the address's verification first, write a chosen id and name into Constants, or open the
 * update screen. addressList and addressIdList are kept index-aligned. The load task rebuilds
 * both, and each delete removes the same index from both before refreshing the adapter. Leaving
 * with an empty list clears the "address" cache entry and sets result code 1918.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.helper.AddressHelper;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.CustomDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends UIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    // 返回Activity
    public static final int EDIT_ADDRESS = 1;

    /**
     * Set in initContext; the load task reads it for SharedPrefUtil and toasts, so initContext
     * must run before any load starts.
     */
    private Context mContext;

    // 更多的页面加载左上角的改变
    private TextView tvmoreleft;
    // 更多的页面加载右上角的改变
    private Button btnmoreright;
    // 更多的页面加载左上角的返回键
    private LinearLayout llmoreback;
    // 地址ListView
    private ListView lvLocationList;
    // 地址listview的Adapter
    private MyListAdapter mylistAdapter;

    private TextView tvNoAddress; // 无地址文字
    private LinearLayout llNoAddress; // 无地址
    private Button btnAdd; // 添加新地址按钮

    private LinearLayout llAdd; // 底部的添加布局；

    // 地址列表
    private List<AddressBean> addressList = new ArrayList<AddressBean>();
    /**
     * Address ids in the same order as addressList. The choose branch of onItemClick reads it by
     * list position, so every change to one list must be made to the other at the same index.
     */
    private List<String> addressIdList = new ArrayList<String>();

    /**
     * Last address picked in onItemClick; it is returned as an extra or stored in the application
     * cache.
     */
    private AddressBean addressBean; // 单个地址
    /**
     * Written just before showAlertDialog, whose confirm button sends this id to the update
     * screen.
     */
    private String addressid;// 验证跳转时传递的id

    // 是否编辑状态
    private Boolean isEditingBoolean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_layout);
        // initContext must come before findView and before onResume starts the load task, which
        // reads mContext.
        initContext();
        findView();
    }

    @Override
    public void initContext() {
        super.initContext();
        mContext = this;
    }

    @Override
    public void findView() {
        super.findView();
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("地址管理");
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        // This label also stands for the edit state. onClick and the adapter's getView compare the
        // button text against it, so changing the string means changing those checks too.
        btnmoreright.setText("编辑");
        btnmoreright.setOnClickListener(this);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);

        tvNoAddress = (TextView) findViewById(R.id.tvNoAddress);
        llNoAddress = (LinearLayout) findViewById(R.id.llNoAddress);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        lvLocationList = (ListView) findViewById(R.id.lvLocationList);
        // The adapter reads addressList from the activity directly, so it shows nothing until the
        // load task fills the list.
        mylistAdapter = new MyListAdapter(this);

        lvLocationList.setAdapter(mylistAdapter);
        lvLocationList.setOnItemClickListener(this);
        lvLocationList.setOnItemLongClickListener(this);

        llAdd = (LinearLayout) findViewById(R.id.llAdd);
        llAdd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including after returning from the add or update screens.
        // Without a network only a toast shows and the current rows stay.
        if (NetUtil.checkNet(this)) {
            LoadAddressListTask task = new LoadAddressListTask();
            task.execute();
        } else {
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback: // 更多页面返回键
                // Same steps as the back key in onKeyDown; keep the two in step.
                if (addressList.size() == 0) {
                    ((CommonApplication) getApplicationContext()).sethmCache("address", null);// 当地区没有数据时，通知上个页面
                    setResult(1918);
                }
                finish();
                break;

            case R.id.btnmoreright: // 编辑
                // The state flips by comparing the label text. notifyDataSetChanged makes getView
                // redraw each row, which shows or hides the delete icon according to the new
                // label.
                if (btnmoreright.getText().equals("编辑")) {
                    btnmoreright.setText("完成");
                    isEditingBoolean = true;

                } else {
                    btnmoreright.setText("编辑");
                    isEditingBoolean = false;

                }
                mylistAdapter.notifyDataSetChanged();
                break;
            case R.id.btnAdd:
            case R.id.llAdd:
                // Limit of five addresses, matching getCount, which never shows more than five
                // rows. For example, with 5 addresses the add screen is not opened and a toast
                // appears instead.
                if (addressList.size() >= 5) {
                    Toast.makeText(this, "收货地址最多为五条！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, AddressAddActivity.class);
                // Started for a result so that a RESULT_OK return triggers a reload in
                // onActivityResult.
                startActivityForResult(intent, EDIT_ADDRESS);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case EDIT_ADDRESS:
                // Only RESULT_OK starts a reload here. onResume also runs after the return and
                // starts its own load when online.
                if (resultCode == RESULT_OK) {
                    LoadAddressListTask task = new LoadAddressListTask();
                    task.execute();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opened from a row's menu icon with that row's position. The positive button edits through
     * setType(0). The negative button goes through setType(1), which asks for confirmation before
     * deleting.
     */
    public void showMenuDialog(final int index) {
        CustomDialog.Builder mbuilder = new CustomDialog.Builder(this);
        mbuilder.setTitle("提示").setMessage("请选择操作");
        mbuilder.setPositiveButton("编辑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setType(0, index);
                dialog.dismiss();
            }
        });
        mbuilder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setType(1, index);
                dialog.dismiss();
            }
        });

        mbuilder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first true flag applies, checked in this order: ADDRESSCHANGE, then
        // VERIFYINTENT, then isChooseAddress, and otherwise normal browsing.
        if (Constants.ADDRESSCHANGE) {// 返回选中的地址
            addressBean = addressList.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The caller receives the whole bean as the serializable extra "addressBean" with
            // RESULT_OK.
            bundle.putSerializable("addressBean", addressBean);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (Constants.VERIFYINTENT) {
            if (!StringUtil.isBlank("" + addressList.get(position).getVerify())) {
                // A verified address is cached under "address" and the screen finishes with
                // RESULT_OK and no extras. An unverified one keeps its id in addressid and asks
                // the user whether to verify it.
                if (addressList.get(position).getVerify()) {
                    addressBean = addressList.get(position);
                    ((CommonApplication) getApplicationContext()).sethmCache("address", addressBean);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    addressid = addressList.get(position).getId();
                    showAlertDialog();
                }
            }
        } else if (Constants.isChooseAddress) {
            setResult(RESULT_OK);
            // Reads addressIdList by position, which relies on the two lists staying aligned. The
            // stored name is the location name, a space, then the street. For example, "Park A"
            // and "No. 3" give "Park A No. 3".
            Constants.addRessId = addressIdList.get(position);
            Constants.addRessName = addressList.get(position).getLocation().getName() + " " + addressList.get(position).getAddr();
            // Reset here so that later taps and getView calls no longer act in choose mode.
            Constants.isChooseAddress = false;
            finish();
        } else {
            // Both branches open AddressUpdateActivity with the same extras: directly in edit
            // mode, and through setType(0) otherwise.
            if (isEditingBoolean) {
                Intent itemintent = new Intent(this, AddressUpdateActivity.class);
                itemintent.putExtra("AddressId", addressList.get(position).getId());
                itemintent.putExtra("LocationId", addressList.get(position).getLocation().getId() + "");
                startActivityForResult(itemintent, EDIT_ADDRESS);
            } else {
                setType(0, position);
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 长按列表项
        setType(0, position);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    // 点击事件
    private void setType(int tag, int index) {
        // Tag 0 opens the update screen for the row at index. Tag 1 asks for confirmation and then
        // deletes. Any other tag does nothing.
        switch (tag) {
            case 0:// 编辑此地址
                Intent itemintent = new Intent(this, AddressUpdateActivity.class);
                itemintent.putExtra("AddressId", addressList.get(index).getId());
                // The location id is turned into a string by appending "", since the update screen
                // receives it as a string extra.
                itemintent.putExtra("LocationId", addressList.get(index).getLocation().getId() + "");
                startActivityForResult(itemintent, EDIT_ADDRESS);
                break;
            case 1:// 删除
                // A final copy so the anonymous listener below can use the index.
                final int intDelete = index;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("删除").setMessage("确定要删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read before the row is removed; removing first would send the
                        // id of the next address. The request runs in the background, and the row
                        // is removed at once whatever the server answers.
                        LoadDeleteAddressListTask task = new LoadDeleteAddressListTask(SharedPrefUtil.getToken(AddressListActivity.this), addressList.get(intDelete)
                                .getId() + "");
                        task.execute();
                        addressList.remove(intDelete);
                        addressIdList.remove(intDelete);
                        mylistAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("否", null);
                AlertDialog alert = builder.create();
                alert.show();
                break;

            default:
                break;
        }
    }

    // 询问验证的提示框
    public void showAlertDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        // In this dialog the positive button carries the cancel label and the negative button the
        // confirm label. Each handler follows its label, not its button role.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("此地址暂未验证，是否验证？");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Not started for a result, so the return does not pass through onActivityResult.
                // The reload in onResume refreshes the list instead.
                Intent verifyintent = new Intent(AddressListActivity.this, AddressUpdateActivity.class);
                verifyintent.putExtra("AddressId", addressid);
                startActivity(verifyintent);
            }
        });

        builder.create().show();

    }

    // 地址列表
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Scratch field that each getView call overwrites with the row being drawn.
         */
        AddressBean addressBean;

        public MyListAdapter(Context context) {
            this.mContext = context;
        }

        public int getCount() {
            // At most five rows; for example, 7 loaded addresses still show 5.
            return addressList.size() < 5 ? addressList.size() : 5;
        }

        public Object getItem(int position) {
            // Returns the position, not the bean. The click handlers read addressList by position
            // instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The first inflation caches child views in a ViewHolder stored as the tag. Recycled
            // rows reuse that holder, so each bound value is set again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.address_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tvVillageId = (TextView) convertView.findViewById(R.id.tvVillageId);
                viewHolder.tvVillageName = (TextView) convertView.findViewById(R.id.tvVillageName);
                viewHolder.tvname = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.mobile = (TextView) convertView.findViewById(R.id.tvMobile);
                viewHolder.addr = (TextView) convertView.findViewById(R.id.tvAddress);
                viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
                viewHolder.ivMenu = (ImageView) convertView.findViewById(R.id.ivMenu);
                viewHolder.isCheckAddress = (ImageView) convertView.findViewById(R.id.isCheckAddress);
                viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
                viewHolder.ivverify = (ImageView) convertView.findViewById(R.id.ivverify);
                viewHolder.ivAddrDelete = (ImageView) convertView.findViewById(R.id.ivAddrDelete);

                viewHolder.btnUpdate = (Button) convertView.findViewById(R.id.btnUpdate);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            addressBean = addressList.get(position);
            // The verified icon appears only when getVerify is true; every other case gets the
            // unverified icon.
            if (!StringUtil.isBlank(addressBean.getVerify() + "") && addressBean.getVerify()) {
                viewHolder.ivverify.setBackgroundResource(R.drawable.icon_verfied_address);
            } else {
                viewHolder.ivverify.setBackgroundResource(R.drawable.icon_unverfied_address);
            }
            viewHolder.tvCompanyName.setText(addressBean.getCompany().getName());
            viewHolder.tvVillageId.setText(addressBean.getLocation().getId());
            viewHolder.tvVillageName.setText(addressBean.getLocation().getName() + " " + addressBean.getAddr());
            viewHolder.tvname.setText(addressBean.getName());
            viewHolder.mobile.setText(addressBean.getMobile());
            viewHolder.addr.setText(addressBean.getProvince().getName() + " " + addressBean.getCity().getName() + " " + addressBean.getDistrict().getName());

            // 选择地址时标记第一项
            if (Constants.isChooseAddress && position == 0) {
                viewHolder.isCheckAddress.setVisibility(View.VISIBLE);
                viewHolder.ivArrow.setVisibility(View.GONE);
            }
            // Position captured for the menu and delete listeners attached below.
            final int index = position;
            viewHolder.ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuDialog(index);
                }
            });
            // The label "编辑" means the list is not in edit mode, so the delete icon is hidden; the
            // other label shows it. btnUpdate stays hidden in both cases.
            if (btnmoreright.getText().toString().equals("编辑")) {
                viewHolder.ivAddrDelete.setVisibility(View.GONE);
                viewHolder.btnUpdate.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivAddrDelete.setVisibility(View.VISIBLE);
                viewHolder.btnUpdate.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                viewHolder.btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent itemintent = new Intent(AddressListActivity.this, AddressUpdateActivity.class);
                        itemintent.putExtra("AddressId", addressList.get(position).getId());
                        itemintent.putExtra("LocationId", addressList.get(position).getLocation().getId() + "");
                        startActivityForResult(itemintent, EDIT_ADDRESS);
                    }
                });
            }
            viewHolder.ivAddrDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(AddressListActivity.this);
                    builder.setTitle("删除");
                    builder.setMessage("确定要删除该地址吗?");
                    builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Follows the same order as setType: read the id, start the delete,
                            // remove the same index from both lists, then refresh.
                            LoadDeleteAddressListTask task = new LoadDeleteAddressListTask(SharedPrefUtil.getToken(AddressListActivity.this), addressList.get(index).getId()
                                    + "");
                            task.execute();

                            addressList.remove(index);
                            addressIdList.remove(index);

                            mylistAdapter.notifyDataSetChanged();
                            // The empty panel is shown here once the last row is deleted.
                            if (addressList.size() == 0) {
                                llNoAddress.setVisibility(View.VISIBLE);
                            }
                            dialog.dismiss();

                        }
                    });
                    builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's child views, stored in the row's tag so that lookups by id happen only when
     * a row is inflated.
     */
    static class ViewHolder {
        TextView tvVillageId;
        TextView tvVillageName;
        TextView zip;
        TextView tvname;
        TextView tvCompanyName;
        TextView mobile;
        TextView addr;
        ImageView ivMenu;// 菜单
        ImageView ivArrow;// 向右的箭头
        ImageView isCheckAddress;
        ImageView ivverify;
        ImageView ivAddrDelete;// 删除图片
        Button btnUpdate; // 地址编辑按钮
    }

    // 加载地址列表
    public class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // 不需要提示框,进度条代替
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null when the call throws SystemException, and onPostExecute treats null as a
            // failed load.
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
                parameters.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext)));
                // Posts accessToken and query.locationId to "address/mine" through BusinessHelper.
                object = new BusinessHelper().call("address/mine", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null)
                try {
                    // SUCCESS replaces the rows, FAIL hides the list and shows the empty panel,
                    // and RELOGIN shows the server's msg and opens LoginActivity. Any other status
                    // leaves the screen unchanged.
                    if (result.getInt("status") == Constants.SUCCESS) {
                        List<AddressBean> temp = AddressBean.constractList(result.getJSONArray("addresses"));
                        addressList.clear();
                        // The parsed list replaces the old one, and the id list is rebuilt from it
                        // so both stay aligned.
                        addressList = temp;

                        addressIdList.clear();
                        for (AddressBean addressBean : addressList) {
                            addressIdList.add(addressBean.getId());
                        }
                        // Refreshes only after both lists are rebuilt, so getView never sees them
                        // out of step.
                        mylistAdapter.notifyDataSetChanged();// 列表最新更新
                        lvLocationList.setVisibility(View.VISIBLE);// 设置addressListview
                        progressbar.setVisibility(View.GONE);// 进度条消失
                        llNoAddress.setVisibility(View.GONE);
                    } else if (result.getInt("status") == Constants.FAIL) {
                        progressbar.setVisibility(View.GONE);// 进度条消失
                        lvLocationList.setVisibility(View.GONE);
                        llNoAddress.setVisibility(View.VISIBLE);// 点击添加...
                    } else if (result.getInt("status") == Constants.RELOGIN) {
                        ToastUtil.showShort(mContext, result.getString("msg"));
                        AddressListActivity.this.startActivity(new Intent(AddressListActivity.this, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Each failure, whether a parse error, a SystemException or a null result,
                    // shows the same load-failed toast.
                    Toast.makeText(AddressListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                    Log.i("ProductListActivity", "JSONException");
                } catch (SystemException e) {
                    e.printStackTrace();
                    Toast.makeText(AddressListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                    Log.i("ProductListActivity", "SystemException");
                }
            else {
                Toast.makeText(AddressListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 删除地址
    class LoadDeleteAddressListTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * The token and id are captured when the task is created, so later list changes do not
         * alter which address gets deleted.
         */
        private String accessToken;
        private String id;

        protected LoadDeleteAddressListTask(String accessToken, String id) {
            this.accessToken = accessToken;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // 不需要提示框,进度条代替
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                // Left null when deleteaddress throws SystemException, which onPostExecute reports
                // as a failure.
                object = new AddressHelper().deleteaddress(accessToken, id);
            } catch (SystemException e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null)
                try {
                    // SUCCESS shows a confirmation and FAIL shows the server's msg. Other statuses
                    // show nothing, and the row has already been removed locally either way.
                    if (result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(AddressListActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                    } else if (result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(AddressListActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddressListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                    Log.i("ProductListActivity", "JSONException");
                }
            else {
                Toast.makeText(AddressListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same steps as the title-bar back button: an empty list clears the "address" cache and
        // sets result 1918 before finishing. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addressList.size() == 0) {
                ((CommonApplication) getApplicationContext()).sethmCache("address", null);// 当地区没有数据时，通知上个页面
                setResult(1918);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
