/*
 * Collects a reason and an amount for a property fee and opens PropertyWebView on a payment URL
 * built from them. onCreate binds the views, then fills the user, location, company and house id
 * from intent extras. Tapping the address row starts AddressListActivity for a result. On return,
 * onActivityResult reads the chosen AddressBean from the application's "address" cache entry and
 * replaces the shown details and houseid. Constants.VERIFYINTENT is set true just before that
 * launch and reset to false in every onResume.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CircularImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 描述：物业-云缴费界面
 */
public class ProPertyCloudeActivity extends UIBaseActivity implements View.OnClickListener
{
    //地址返回的requestCode
    public static final int ADDRESSCHANGE = 3023;
    //左返回
    private LinearLayout llmoreback;
    //额外功能
    private Button btnmoreright;
    private TextView tvmoreleft;
    //地址选择
    private LinearLayout llChangeAddress;
    //用户头像
    private CircularImage ivPropertyUserPhoto;
    //用户名称、电话
    private TextView tvPropertyUserInfo;
    //地址信息
    private TextView tvPropertyLocationName;
    //公司名称
    private TextView tvPropertyCompanyName;
    //缴费理由
    private EditText etReason;
    //缴费金额
    private EditText etPrice;
    //支付
    private Button btnToPay;

    private Context myContext;

    /**
     * Sent as houseId in the payment URL. fillData replaces it with the "housId" extra, and
     * onActivityResult replaces it with the chosen house. If that extra is absent the field
     * becomes null, and string concatenation then writes the text null into the URL.
     */
    private String houseid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_cloude_layout);
        myContext=this;
        findView();
        fillData();
    }

    @Override
    public void findView() {
        super.findView();
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        btnmoreright = (Button) findViewById(R.id.btnmoreright);

        btnmoreright.setVisibility(View.GONE);
        tvmoreleft.setText("云缴费");

        ivPropertyUserPhoto = (CircularImage) findViewById(R.id.ivPropertyUserPhoto);
        tvPropertyUserInfo = (TextView) findViewById(R.id.tvPropertyUserInfo);
        tvPropertyLocationName = (TextView) findViewById(R.id.tvPropertyLocationName);
        tvPropertyCompanyName = (TextView) findViewById(R.id.tvPropertyCompanyName);

        llChangeAddress = (LinearLayout) findViewById(R.id.llChangeAddress);
        etReason = (EditText) findViewById(R.id.etReason);
        etPrice = (EditText) findViewById(R.id.etPrice);
        btnToPay = (Button) findViewById(R.id.btnToPay);
        btnToPay.setOnClickListener(this);

        llChangeAddress.setOnClickListener(this);
        llmoreback.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs when the address picker returns, so the flag set in onClick stays true
        // only while that activity is in front.
        Constants.VERIFYINTENT = false;
    }

    @Override
    public void fillData() {
        super.fillData();
        ((CommonApplication) getApplicationContext())
                .getImgLoader().DisplayImage(SharedPrefUtil.getPhoto(this),
                ivPropertyUserPhoto);
        tvPropertyUserInfo.setText(getIntent().getStringExtra("UserInfo"));
        tvPropertyLocationName.setText(getIntent().getStringExtra("LocationInfo"));
        tvPropertyCompanyName.setText(getIntent().getStringExtra("CompanyName"));
        // Reads the extra under the key "housId" exactly as spelled, so the caller must use that
        // key.
        houseid=getIntent().getStringExtra("housId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llmoreback:
                finish();
                break;
            case R.id.btnToPay:
                String reason = etReason.getText().toString().trim();
                String price = etPrice.getText().toString().trim();

                // The amount is checked before the reason, so when both are empty only the amount
                // prompt shows. Only emptiness is checked, and the amount text goes into the URL
                // as typed.
                if (StringUtil.isBlank(price)) {
                    ToastUtil.showShort(myContext, "请输入金额");
                    return;
                } else if (StringUtil.isBlank(reason)) {
                    ToastUtil.showShort(myContext, "请输入事由");
                    return;
                }
                // 事由为用户输入，编码后再拼入URL
                String content;
                try {
                    // Encoding keeps characters such as & or = in the reason from breaking the
                    // query. For example "a&b c" becomes "a%26b+c". UTF-8 is a charset every Java
                    // platform must support, so the raw-text fallback exists only to handle the
                    // checked exception.
                    content = URLEncoder.encode(reason, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    content = reason;
                }
                Intent intentOpen = new Intent(myContext, PropertyWebView.class);
                // The query carries the stored token, houseid, the encoded reason and the price.
                // The discount is always 0.
                intentOpen.putExtra("url","https://api.payments.example/"
                        + "payment/add?accessToken="+SharedPrefUtil.getToken(myContext)
                        +"&houseId="+houseid+"&content="+content+"&price="+price+"&discount="+0);
                intentOpen.putExtra("title", "云缴费支付");
                startActivity(intentOpen);
                break;
            case R.id.llChangeAddress:
                // Set before the picker is launched. onResume clears it once this screen is back
                // in front.
                Constants.VERIFYINTENT=true;
                startActivityForResult(new Intent(myContext,AddressListActivity.class), ADDRESSCHANGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case ADDRESSCHANGE:
                // resultCode is not checked, so the cache entry alone decides whether anything
                // changed. Deleting the entry afterwards stops a later return that made no new
                // choice from applying the same address again.
                if(((CommonApplication) getApplicationContext()).gethmCache("address")!=null) {
                    AddressBean addressBean=(AddressBean) ((CommonApplication) getApplicationContext()).gethmCache("address");
                    tvPropertyUserInfo.setText(addressBean.getName()+" "+addressBean.getMobile());
                    tvPropertyLocationName.setText(addressBean.getLocation().getName()+addressBean.getAddr());
                    tvPropertyCompanyName.setText(addressBean.getCompany().getName());
                    houseid=addressBean.getHouse().getId();
                    ((CommonApplication) getApplicationContext()).deletehmCache("address");
                }
                break;
        }
    }
}
