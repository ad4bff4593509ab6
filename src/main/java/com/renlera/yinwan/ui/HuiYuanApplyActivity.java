/*
 * Membership card application form: findview prefills the phone and location fields from
 * SharedPrefUtil, and onClick checks the name, phone and ID number, then starts LoadCardApplyTask
 * if the agreement flag is set. The task shows the loading dialog and calls UserHelper.cardSave in
 * its background step. It sends the token, the form fields and the stored company and location
 * ids. It then dismisses the dialog and reads status and msg from the returned JSON, closing the
 * screen on success. The agreement link opens the service agreement in UrlWebView.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.helper.UserHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.IDCardUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiYuanApplyActivity extends UIBaseActivity implements View.OnClickListener {
    private TextView tvmoreleft;
    private Button btnmoreright;
    private LinearLayout llmoreback;
    private EditText etUserName;
    private EditText etPhone;
    private EditText etIDCard;
    private EditText etLocationName;
    private EditText etAddress;
    private Button btnApply;
    private TextView tvDeal;
    /**
     * Starts true, so a user who never touches the toggle can submit; each tap on IsAgree flips it
     * and swaps the checkbox drawable to match.
     */
    private Boolean hasAgree = true;
    private ImageView IsAgree;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huiyuan_apply_layout);
        findview();
    }

    private void findview() {
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("会员卡申请");

        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setVisibility(View.GONE);

        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        // The phone field is filled from the stored user bean's mobile only when that bean has a
        // non-blank username; the location field always gets the saved location name.
        if (!StringUtil.isBlank(SharedPrefUtil.getUserBean(this).getUsername())) {
            etPhone.setText(SharedPrefUtil.getUserBean(this).getMobile());
        }
        etIDCard = (EditText) findViewById(R.id.etIDCard);
        etLocationName = (EditText) findViewById(R.id.etLocationName);
        etLocationName.setText(SharedPrefUtil.getLocationName(this));
        etAddress = (EditText) findViewById(R.id.etAddress);
        btnApply = (Button) findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        IsAgree = (ImageView) findViewById(R.id.IsAgree);
        IsAgree.setOnClickListener(this);
        tvDeal = (TextView) findViewById(R.id.tvDeal);
        tvDeal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            // Checks run in a fixed order and stop at the first failure, each with its own toast:
            // name, phone present, phone format, ID present, then IDCardUtil.isValidate18Idcard.
            // The address may be empty and is not checked.
            case R.id.btnApply:
                String strUserName = etUserName.getText().toString().trim();
                String strPhone = etPhone.getText().toString().trim();
                String strIDCard = etIDCard.getText().toString().trim();
                String strAddress = etAddress.getText().toString().trim();
                if (StringUtil.isBlank(strUserName)) {
                    Toast.makeText(HuiYuanApplyActivity.this, "请输入您的姓名！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isBlank(strPhone)) {
                    Toast.makeText(HuiYuanApplyActivity.this, "请输入您的手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.isMobile(strPhone)) {
                    Toast.makeText(HuiYuanApplyActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isBlank(strIDCard)) {
                    Toast.makeText(HuiYuanApplyActivity.this, "请输入您的身份证号码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!IDCardUtil.isValidate18Idcard(strIDCard)) {
                    Toast.makeText(HuiYuanApplyActivity.this, "请输入有效身份证号码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The agreement flag is tested only after every field passes, so a bad field is
                // reported first. Company and location ids come from SharedPrefUtil, not from the
                // edit fields.
                if (hasAgree) {
                    new LoadCardApplyTask(SharedPrefUtil.getToken(HuiYuanApplyActivity.this),
                            strUserName, strPhone, strIDCard, SharedPrefUtil.getCompanyId(this),
                            SharedPrefUtil.getLocationId(this), strAddress).execute();
                } else {
                    Toast.makeText(this, "请阅读并同意《银湾社区生活网服务协议》", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.IsAgree:
                if (hasAgree) {
                    IsAgree.setBackgroundResource(R.drawable.uncheck);
                    hasAgree = false;
                } else {
                    IsAgree.setBackgroundResource(R.drawable.ischecked);
                    hasAgree = true;
                }
                break;
            case R.id.tvDeal:
                Intent dealintent = new Intent(HuiYuanApplyActivity.this, UrlWebView.class);
                dealintent.putExtra("url", "http://app.service.example/agreement");
                dealintent.putExtra("title", "银湾社区生活网服务协议");
                startActivity(dealintent);
                break;
        }
    }

    /**
     * Inner class, so it can use the activity's pd dialog and finish the activity on success; all
     * request values are captured in the constructor, and the params given to execute are ignored.
     */
    class LoadCardApplyTask extends AsyncTask<String, Void, JSONObject> {
        private String accessToken;
        private String name;
        private String mobile;
        private String idCard;
        private String companyid;
        private String locationid;
        private String address;

        protected LoadCardApplyTask(String accessToken, String name, String mobile, String idCard,
                                    String companyid, String locationid, String address) {
            this.accessToken = accessToken;
            this.name = name;
            this.mobile = mobile;
            this.idCard = idCard;
            this.companyid = companyid;
            this.locationid = locationid;
            this.address = address;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once and then reused, so repeated taps on apply show the same
            // instance.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(HuiYuanApplyActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A SystemException is caught and leaves object null, which onPostExecute reports as a
            // load failure.
            JSONObject object = null;
            try {
                object = new UserHelper().cardSave(accessToken, name, mobile, idCard, companyid, locationid, address);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed before the result is inspected, so it closes on success, failure and error
            // alike.
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // Constants.SUCCESS shows the server's msg and closes the form; Constants.FAIL
                    // shows msg and keeps the form open; any other status shows nothing.
                    if (result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(HuiYuanApplyActivity.this, result.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else if (result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(HuiYuanApplyActivity.this, result.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HuiYuanApplyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    Log.i("ProductListActivity", "JSONException");
                }

            } else {
                Toast.makeText(HuiYuanApplyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

}
