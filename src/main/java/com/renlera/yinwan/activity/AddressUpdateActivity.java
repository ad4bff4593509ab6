/*
 * Lets the user edit a saved delivery address identified by the "AddressId" intent extra. onCreate
 * wires the views, then LoadAddressViewTask fetches the address from "address/view" and fillData
 * puts the name, mobile, community, house address and verification badge on screen. Submitting
 * validates the fields and LoadAddressUpdateTask posts them to "address/update", finishing the
 * screen on success. The house id and house name come back from VerifyLocationActivity through the
 * static Constants fields HOUSEID, HOUSECHANGENAME and ISADDRESS, which onActivityResult reads and
 * onDestroy clears.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CheckPhoneNum;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：修改地址
 */
@SuppressLint("ResourceAsColor")
public class AddressUpdateActivity extends UIBaseActivity implements View.OnClickListener {
    /**
     * 首页/我的
     */
    public static final int HOME_MINE_UPDATE_ADDRESS = 1;
    // 收货人姓名，手机号，住宅
    private EditText etNameUpdate, etTelUpdata, etAddressUpdata;
    // 修改/提交
    private Button btnSubmitUpdate, btnmoreright;
    // 小区名称、标题、验证状态
    private TextView tvVillageUpdate, tvmoreleft, tvVerify;
    // string属性
    private String strTelUpdata = "", strNameUpdate = "", strAddressUpdata = "";
    private LinearLayout llmoreback;
    // 数据属性
    private AddressBean addressBean;
    // 住宅切换属性
    public static final int ADDRESSCHANGE = 3023;
    // 住宅切换id属性
    private String houseid = "", addressId;
    // 问号
    private ImageView ivQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_update_layout);
        // The address id is read once here and reused by both the view request and the update
        // request, and is passed on to the verification screen.
        addressId = this.getIntent().getStringExtra("AddressId");
        findview();
        // Without a network the address is never loaded, so addressBean stays null and fillData is
        // not reached.
        if (NetUtil.checkNet(this)) {
            new LoadAddressViewTask().execute();
        } else {
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
        }

    }

    // 控件添加
    private void findview() {
        super.findView();
        tvVerify = (TextView) findViewById(R.id.tvVerify);
        tvVerify.setOnClickListener(this);
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("修改地址");
        btnmoreright = (Button) findViewById(R.id.btnmoreright);

        // The right-hand header button is hidden, so its onClick case can only run if something
        // makes it visible again.
        btnmoreright.setVisibility(View.GONE);
        // 设置返回
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        // 住宅
        etAddressUpdata = (EditText) findViewById(R.id.etAddressUpdate);
        // Any edit to the house address sets the badge back to the unverified look. setText calls
        // from code trigger this watcher too.
        etAddressUpdata.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                tvVerify.setBackgroundResource(R.drawable.code_bg_blue);
                tvVerify.setText("未验证");
                tvVerify.setTextColor(getResources().getColor(R.color.code_blue));


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 姓名
        etNameUpdate = (EditText) findViewById(R.id.etNameUpdate);
        // 电话
        etTelUpdata = (EditText) findViewById(R.id.etTelUpdate);
        etTelUpdata.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only when the text is exactly 11 characters long. A valid number moves
                // focus to the address field with the cursor at its end, and an invalid one shows
                // a toast. At other lengths nothing happens, so typing a 12th character does not
                // warn.
                if (s.length() == 11 && CheckPhoneNum.isPhoneNumberValid(etTelUpdata.getText().toString())) {
                    etAddressUpdata.requestFocus();
                    etAddressUpdata.setSelection(etAddressUpdata.getText().length());
                } else if (s.length() == 11) {
                    ToastUtil.showShort(context, "请输入正确手机号");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 提交
        btnSubmitUpdate = (Button) findViewById(R.id.btnSubmitUpdate);
        btnSubmitUpdate.setOnClickListener(this);
        // 小区
        tvVillageUpdate = (TextView) findViewById(R.id.tvVillageUpdate);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
        ivQuestion.setOnClickListener(this);

    }

    @Override
    public void fillData() {
        super.fillData();
        // Copies the loaded house id into the shared Constants.HOUSEID, where onActivityResult can
        // later read it into houseid.
        if (!StringUtil.isBlank("" + addressBean.getHouse())) {
            Constants.HOUSEID = addressBean.getHouse().getId();
        }
        etNameUpdate.setText(addressBean.getName());
        // Setting an 11-character number here also fires the phone watcher, which can move focus
        // to the address field.
        etTelUpdata.setText(addressBean.getMobile());

        tvVillageUpdate.setText(addressBean.getLocation().getName());
        // The address is set before the badge is chosen. Its watcher has just marked the address
        // unverified, and the branch below then overrides that with the server's verify flag;
        // reversing the order would always show unverified.
        etAddressUpdata.setText(addressBean.getAddr());
        if (addressBean.getVerify()) {
            tvVerify.setBackgroundResource(R.drawable.code_bg_green);
            tvVerify.setText("已验证");
            tvVerify.setTextColor(getResources().getColor(R.color.code_green));
        } else {
            tvVerify.setBackgroundResource(R.drawable.code_bg_blue);
            tvVerify.setText("未验证");
            tvVerify.setTextColor(getResources().getColor(R.color.code_blue));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.btnmoreright:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.ivQuestion:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // 设置对话框标题
                builder.setTitle("提示");
                // 设置对话框消息
                builder.setMessage("如需切换小区请到首页切换");
                // 确定按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // 显示对话框
                builder.show();
                break;
            // Sets the shared ISADDRESS flag before opening the verification screen for this
            // address, and waits for the result under ADDRESSCHANGE.
            case R.id.tvVerify:
                Constants.ISADDRESS = true;
                Intent verifyintent = new Intent(this, VerifyLocationActivity.class);
                verifyintent.putExtra("addressid", addressId);
                startActivityForResult(verifyintent, ADDRESSCHANGE);
                break;
            case R.id.btnSubmitUpdate:

                // The trimmed values go into fields because LoadAddressUpdateTask reads them later
                // on its background thread.
                strNameUpdate = etNameUpdate.getText().toString().trim();
                strTelUpdata = etTelUpdata.getText().toString().trim();
                strAddressUpdata = etAddressUpdata.getText().toString().trim();

                // Each failed check shows its toast and then breaks out of the switch, so only the
                // first problem is reported and nothing is sent. The order is: name, then blank
                // phone, then phone format, then house address.
                if (StringUtil.isBlank(strNameUpdate)) {
                    Toast.makeText(AddressUpdateActivity.this, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else if (StringUtil.isBlank(strTelUpdata)) {
                    Toast.makeText(AddressUpdateActivity.this, "收货人电话不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!StringUtil.isMobile(strTelUpdata)) {
                    Toast.makeText(AddressUpdateActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    break;
                } else if (StringUtil.isBlank(strAddressUpdata)) {
                    Toast.makeText(AddressUpdateActivity.this, "收货人门牌号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The OK result is set as soon as validation passes, before the request runs, so
                // it stands whatever the server answers.
                setResult(RESULT_OK);
                new LoadAddressUpdateTask().execute();

                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADDRESSCHANGE:
                // Copies values only when they are non-blank, so an empty result leaves the
                // current houseid and address text as they were. Putting a new house name into the
                // address field fires its watcher, which marks the address unverified again.
                if (!StringUtil.isBlank(Constants.HOUSEID)) {
                    houseid = Constants.HOUSEID;
                }
                if (!StringUtil.isBlank(Constants.HOUSECHANGENAME)) {
                    etAddressUpdata.setText(Constants.HOUSECHANGENAME);
                }
                break;
        }
    }

    // 修改地址结果接口
    class LoadAddressUpdateTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // pd is created lazily on first use and reused on later submits, so repeated submits
            // do not build new dialogs.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(AddressUpdateActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();

                // The location id comes from shared preferences, not from the loaded address. The
                // house id is added only when a verification result supplied one.
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(AddressUpdateActivity.this)));
                parameters.add(new PostParameter("id", addressId));
                parameters.add(new PostParameter("address.mobile", strTelUpdata));
                parameters.add(new PostParameter("address.addr", strAddressUpdata));
                parameters.add(new PostParameter("address.name", strNameUpdate));
                parameters.add(new PostParameter("address.location.id", SharedPrefUtil.getLocationId(AddressUpdateActivity.this)));
                if (!StringUtil.isBlank(houseid)) {
                    parameters.add(new PostParameter("address.house.id", houseid));
                }
                object = new BusinessHelper().call("address/update", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // Only SUCCESS and FAIL are handled: SUCCESS shows a toast and closes the
                    // screen, and FAIL shows the server's "msg". Any other status dismisses the
                    // dialog silently.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // 跳转
                        Toast.makeText(AddressUpdateActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        AddressUpdateActivity.this.finish();
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(AddressUpdateActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when "status" or "msg" is missing or has the wrong type.
                    Toast.makeText(AddressUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                    Log.i("ProductListActivity", "JSONException");
                }

            } else {
                Toast.makeText(AddressUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    /**
     * Loads the address by id. It shows no dialog of its own; the inherited progressbar covers the
     * wait.
     */
    class LoadAddressViewTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parmes = new ArrayList<PostParameter>();
                parmes.add(new PostParameter("id", addressId
                ));
                object = new BusinessHelper().call("address/view", parmes);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {

                        // The "address" object is turned back into text and bound to AddressBean
                        // with fastjson. fillData depends on this bean, so it runs only after the
                        // parse.
                        addressBean = JSON.parseObject(result.getJSONObject("address").toString(), AddressBean.class);
                        progressbar.setVisibility(View.GONE);
                        fillData();
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        // On FAIL the progress bar is hidden but the fields stay empty and no
                        // message is shown.
                        progressbar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddressUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                }
            } else {
                // On a null result the progress bar stays visible alongside the toast, because
                // only the SUCCESS and FAIL branches hide it.
                Toast.makeText(AddressUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared verification state, so the next screen that reads these Constants does
        // not see this screen's house id, house name or address flag.
        Constants.ISADDRESS = false;
        Constants.HOUSEID = "";
        Constants.HOUSECHANGENAME = "";
    }
}
