/*
 * Runs a group-buy order confirmation screen. It shows the item passed in the launching intent and
 * lets the user set a quantity, a delivery method, a payment method, an address and a remark, then
 * posts the order. onCreate starts two background loads. The shop load builds the delivery and
 * payment choice lists and the minimum-delivery notice, and the user load, for a VIP only, chains
 * a member-card load that sets the balance. The quantity lives in the static string
 * Constants.productNumber, which the plus and minus buttons, the quantity dialog and the submit
 * path read and write, with count following it. Submitting validates the form, maps labels to
 * codes, and either starts the order task or sends the user to log in and replays the submit on
 * return.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.renlera.yinwan.view.UpDateNumDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every clickable view set up in findView goes through
 * the id switch in onClick.
 */
public class GrouponApplyActivity extends UIBaseActivity implements View.OnClickListener {

    /**
     * Request code for the LoginActivity launch; onActivityResult replays the submit when this
     * code returns RESULT_OK and the user is logged in.
     */
    public static final int HOME_MINE_LOGIN = 1;
    public static final int HOME_MINE_UPDATE = 2;
    private Button btnmoreright;
    private LinearLayout llmoreback,llsendsay;
    private TextView tvmoreleft;
    private ImageView ivImg, ivNumAdd, ivNumReduce;
    private TextView tvName, tvPriceone, tvAllPriceone, tvNum, tvNumberTwo, tvtext, tvPrice;
    private EditText etRemark;
    private LinearLayout llSpinnerOne, llSpinnerTwo;
    private TextView tvSendType, tvPriceType, tvChoseAdrss;
    private Button btnApplyOrder;
    /**
     * Both arrays are filled by LoadShopViewTask and stay null until a successful shop load. Entry
     * i of paymentTypes is the label for the i-th code in the shop's payment string.
     */
    private String[] deliveryTypes, paymentTypes;
    /**
     * Sent as order.delivery; it is recomputed from the delivery label on each submit, 1 for 物业配送
     * and 0 for 商家自送.
     */
    private int intSendType = 0;// 配送方式

    /**
     * Request code for the address list; its result is read in onActivityResult.
     */
    public static final int ADD_ADDRESS_ID = 8;// 获取地址ID
    /**
     * Stays empty until an address comes back from the list, and submit refuses a blank id.
     */
    private String addressId = "";
    /**
     * Indexes pre-checked when the delivery and payment dialogs reopen; they change only when the
     * user picks an entry.
     */
    private int defaultItem = 0,
            defaultItem2 = 0;
    /**
     * Payment code sent as order.payment: 1 cash, 2 card balance, 3 online, 4 POS, following the
     * label mapping in onClick. It defaults to 1.
     */
    private int moneyType = 1;

    /**
     * Set by LoadUserMineTask; when false, selectPriceType refuses the card-balance entry.
     */
    private Boolean isVip = false;
    /**
     * Card balance from LoadCardViewTask; it stays 0.0 for a non-VIP user or when the card load
     * fails.
     */
    private Double money = 0.0;
    /**
     * True when the shop delivers by either method; checkSendPrice does nothing while it is false.
     */
    private Boolean canSend = false;

    /**
     * Follows Constants.productNumber and is re-read from it before each plus or minus step, so a
     * quantity typed in the dialog is not lost.
     */
    private int count = 1;// 商品数量

    /**
     * Taken from the launching intent; grouponPrice is parsed as a double for every total.
     */
    String grouponID, grouponName, grouponPrice, imgurl;

    ShopBean shopBean;
    UserBean userBean;
    CardBean cardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupon_apply_layout);

        new LoadUserMineTask().execute(SharedPrefUtil.getToken(GrouponApplyActivity.this));

        new LoadShopViewTask().execute(SharedPrefUtil.getgroupshopid(GrouponApplyActivity.this));

        findView();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void findView() {
        super.findView();
        llsendsay = (LinearLayout) findViewById(R.id.llsendsay);
        tvtext = (TextView) findViewById(R.id.tvtext);

        tvNum = (TextView) findViewById(R.id.tvNum);
        ivNumAdd = (ImageView) findViewById(R.id.ivNumAdd);
        ivNumAdd.setOnClickListener(this);
        ivNumReduce = (ImageView) findViewById(R.id.ivNumReduce);
        ivNumReduce.setOnClickListener(this);
        tvNumberTwo = (TextView) findViewById(R.id.tvNumberTwo);
        tvNumberTwo.setOnClickListener(this);

        // grouponID is read through the extras Bundle and the other three through getStringExtra;
        // getExtras returns null when the intent carries no extras.
        Bundle bundle = getIntent().getExtras();
        grouponID = bundle.getString("grouponID");
        grouponName = getIntent().getStringExtra("grouponName");
        grouponPrice = getIntent().getStringExtra("grouponPrice");
        imgurl = getIntent().getStringExtra("imgurl");

        // 标题
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("订单确认");
        // 右边按钮
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        // The shared title bar's right-hand button has no use here.
        btnmoreright.setVisibility(View.GONE);
        // 左边按钮
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);

        tvChoseAdrss = (TextView) findViewById(R.id.tvChoseAdrss);
        tvChoseAdrss.setOnClickListener(this);
        etRemark = (EditText) findViewById(R.id.etRemark);

        llSpinnerOne = (LinearLayout) findViewById(R.id.llSpinnerOne);
        tvSendType = (TextView) findViewById(R.id.tvSendType);
        llSpinnerOne.setOnClickListener(this);
        llSpinnerTwo = (LinearLayout) findViewById(R.id.llSpinnerTwo);
        tvPriceType = (TextView) findViewById(R.id.tvPriceType);
        llSpinnerTwo.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(grouponName);
        tvPriceone = (TextView) findViewById(R.id.tvPriceone);
        tvPriceone.setText("￥ " + grouponPrice);
        tvAllPriceone = (TextView) findViewById(R.id.tvAllPriceone);
        // The unit price fills all three price labels at first, matching a starting count of 1.
        tvAllPriceone.setText("￥ " + grouponPrice);
        tvPrice = (TextView) findViewById(R.id.tvAllTotalPriceone);
        tvPrice.setText("￥ " + grouponPrice);
        ivImg = (ImageView) findViewById(R.id.ivImg);
        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                imgurl, ivImg);
        btnApplyOrder = (Button) findViewById(R.id.btnApplyOrder);
        btnApplyOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View aview) {
        switch (aview.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.ivNumReduce:
                // The count is read from the shared string, not the field. For example, "3"
                // becomes 2, and with price "12.5" both totals read 25.0. At "1" the quantity
                // stays and only the labels are rewritten.
                count = Integer.parseInt(Constants.productNumber);
                if (Integer.parseInt(Constants.productNumber) > 1) {
                    count--;
                    Constants.productNumber = "" + count;
                }
                tvNumberTwo.setText(Constants.productNumber);
                tvNum.setText(Constants.productNumber);
                tvPrice.setText("" + (Double.parseDouble(grouponPrice) * count));
                tvAllPriceone.setText("" + (Double.parseDouble(grouponPrice) * count));
                // Re-evaluates the minimum-delivery notice for the new count.
                checkSendPrice();
                break;
            case R.id.tvNumberTwo:
                showAlertDialog(count);
                break;
            case R.id.ivNumAdd:
                // Increments have no upper bound; with count 4 and price "12.5" both totals become
                // 62.5.
                count = Integer.parseInt(Constants.productNumber);
                count++;
                Constants.productNumber = "" + count;
                tvNumberTwo.setText(Constants.productNumber);
                tvNum.setText(Constants.productNumber);
                tvPrice.setText("" + (Double.parseDouble(grouponPrice) * count));
                tvAllPriceone.setText("" + (Double.parseDouble(grouponPrice) * count));
                checkSendPrice();
                break;
            case R.id.tvChoseAdrss:
                // 进入地址的列表
                Intent intentAdress = new Intent(this, AddressListActivity.class);
                // Passes the current id and a change flag; the chosen address comes back as an
                // AddressBean in onActivityResult.
                intentAdress.putExtra("addressId", addressId);
                intentAdress.putExtra("isChangeAddress", true);
                startActivityForResult(intentAdress, ADD_ADDRESS_ID);
                break;
            case R.id.btnApplyOrder:
                // The checks run in order (delivery label, address id, address label, card
                // balance). The first one that fails shows a toast and breaks out, so no request
                // is sent.
                if (StringUtil.isBlank(tvSendType.getText().toString())) {
                    Toast.makeText(this, "送货方式不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (StringUtil.isBlank(addressId)) {
                    Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (StringUtil.isBlank(tvChoseAdrss.getText().toString())) {
                    Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // moneyType here is the shop's payment code for the chosen entry; the label
                // mapping below runs only after this check. The balance is compared with the unit
                // price times the quantity.
                if (money < Double.parseDouble(grouponPrice)
                        * Integer.parseInt(Constants.productNumber) && moneyType == 2) {
                    Toast.makeText(this, "您的会员卡余额不足，请充值，或使用其他付款方式", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A first pass by position: the first delivery entry gives 1 and any other gives
                // 0. For a shop with both methods the list is 物业配送 then 商家自送, so the first entry
                // gives 1.
                if (tvSendType.getText().toString().equals(deliveryTypes[0])) {
                    intSendType = 1;
                } else {
                    intSendType = 0;
                }
                // When logged in the order is sent; otherwise the user goes to login under
                // HOME_MINE_LOGIN and the submit is replayed from onActivityResult.
                if (SharedPrefUtil.checkLogin(this)) {
                    // The label text, not the dialog index, decides the payment code sent.
                    // paymentTypes follows the shop's payment list and can skip codes. With payment
                    // "1,3", picking the second entry sets moneyType to 3 in selectPriceType, and
                    // the label 在线支付 maps it to 3 here as well.
                    if (tvPriceType.getText().equals("现金付款")) {
                        moneyType = 1;
                    }
                    if (tvPriceType.getText().equals("会员卡余额")) {
                        moneyType = 2;
                    }
                    if (tvPriceType.getText().equals("在线支付")) {
                        moneyType = 3;
                    }
                    if (tvPriceType.getText().equals("POS机刷卡")) {
                        moneyType = 4;
                    }
                    // These label checks run after the deliveryTypes[0] check above and take
                    // precedence over it.
                    if (tvSendType.getText().equals("商家自送")) {
                        intSendType = 0;
                    }
                    if (tvSendType.getText().equals("物业配送")) {
                        intSendType = 1;
                    }
                    // Every value is passed as a string; the quantity is the shared
                    // Constants.productNumber, not count.
                    new LoadGrouponApplyTask(addressId, intSendType + "", moneyType + "",
                            etRemark.getText().toString(), grouponID, Constants.productNumber)
                            .execute();
                } else {
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    // The toast shows before the login screen opens, and the form keeps its
                    // current choices for the replay.
                    Toast.makeText(this, "请登录之后再进行相关操作", Toast.LENGTH_LONG).show();
                    startActivityForResult(loginintent, HOME_MINE_LOGIN);
                }
                break;
            case R.id.llSpinnerTwo:
                selectPriceType();
                break;
            case R.id.llSpinnerOne:
                selectSendType();
                break;
            default:
                break;
        }
    }

    /**
     * 选择配送方式
     */
    public void selectSendType() {
        new AlertDialog.Builder(this).setTitle("配送方式").setSingleChoiceItems(deliveryTypes, defaultItem,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        defaultItem = which;
                        tvSendType.setText(deliveryTypes[which]);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 支付方式
     */
    public void selectPriceType() {
        new AlertDialog.Builder(this).setTitle("支付方式").setSingleChoiceItems(paymentTypes,
                defaultItem2, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 会员卡余额 entry is refused for non-VIP users wherever it sits
                        // in the shop's payment list.
                        if ("会员卡余额".equals(paymentTypes[which]) && !isVip) {

                            Toast.makeText(GrouponApplyActivity.this, "抱歉！您暂时不是会员",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            defaultItem2 = which;
                            tvPriceType.setText(paymentTypes[which]);
                            // The index is looked up again in the raw payment string. For example,
                            // with "1,2,4" and which 2, the label is POS机刷卡 and moneyType becomes
                            // 4.
                            moneyType = Integer.parseInt(shopBean.getPayment().split(",")[which]);
                            // The dialog closes only on an accepted choice; a refused card-balance
                            // tap leaves it open for another pick.
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 获取 地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {

            case ADD_ADDRESS_ID:
                AddressBean addressBean = result != null ? (AddressBean) result
                        .getSerializableExtra("addressBean") : null;
                if (addressBean != null) {
                    // The label is the location and the address joined by a space, and the id is
                    // what submit sends as addressId.
                    tvChoseAdrss.setText(addressBean.getLocation() + " "
                            + addressBean.getAddr());
                    addressId = addressBean.getId();
                }
                break;
        }

        // After a successful login this runs the btnApplyOrder branch again, with its checks
        // and the chosen payment.
        if (requestCode == HOME_MINE_LOGIN && resultCode == RESULT_OK
                && SharedPrefUtil.checkLogin(this)) {
            // btnApplyOrder is passed so the switch takes the submit branch.
            onClick(btnApplyOrder);
        }
    }

    /**
     * Builds the quantity dialog. The positive button is labelled 取消 and only dismisses, while the
     * negative button is labelled 确定 and applies the quantity held in Constants.productNumber.
     */
    public void showAlertDialog(int count) {
        UpDateNumDialog.Builder builder = new UpDateNumDialog.Builder(this);
        builder.setTitle("数量选择");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or "0" quantity is refused, the last accepted one is restored and the
                // labels are left unchanged. Otherwise count, tvNumberTwo and the two totals are
                // updated, not tvNum.
                if (Constants.productNumber.equals("")
                        || Integer.parseInt(Constants.productNumber) == 0) {
                    // The count field still holds the last accepted quantity, so a cleared input
                    // with count 2 resets the shared string to "2".
                    Constants.productNumber = "" + GrouponApplyActivity.this.count;
                    Toast.makeText(GrouponApplyActivity.this, "请输入正确的数量", Toast.LENGTH_SHORT)
                            .show();
                    dialog.dismiss();
                } else {
                    GrouponApplyActivity.this.count = Integer.parseInt(Constants.productNumber);
                    // count is updated before checkSendPrice runs, so the notice uses the new
                    // quantity.
                    checkSendPrice();
                    tvNumberTwo.setText(Constants.productNumber);
                    // With price "12.5" and quantity "4", both totals read 50.0.
                    tvPrice.setText(""
                            + (Double.parseDouble(grouponPrice) * Integer
                            .parseInt(Constants.productNumber)));
                    tvAllPriceone.setText(""
                            + (Double.parseDouble(grouponPrice) * Integer
                            .parseInt(Constants.productNumber)));
                    dialog.dismiss();
                }
            }
        });

        builder.create().show();

    }

    /** Shows the minimum-delivery notice while price times quantity is below it. */
    private void checkSendPrice() {
        // Before the shop loads, or for a shop without delivery, the notice row is left as it is.
        if (shopBean == null || !canSend) {
            return;
        }
        // For example, with a send price of "30", a price of "12.5" and count 2, 25.0 is below 30
        // and the notice shows. With count 3 the total is 37.5 and the row hides.
        if (Double.parseDouble(shopBean.getSendPrice()) > Double.parseDouble(grouponPrice) * count) {
            tvtext.setText("当前订单金额不满足起送金额" + shopBean.getSendPrice()
                    + "元，不满起送金额可能不配送，或加配送费");
            llsendsay.setVisibility(View.VISIBLE);
        } else {
            llsendsay.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////// 网络请求开始/////////////////////////////////

    /**
     * 店铺信息获取
     */
    class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("id", params[0]));
                BusinessHelper helper = new BusinessHelper();
                // A SystemException is printed and leaves result null, which onPostExecute reports
                // as a load failure.
                result = helper.call("shop/view", parameters);
            } catch (SystemException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // fastjson maps the shop object onto ShopBean by field name.
                        shopBean = JSON.parseObject(result.getJSONObject("shop")
                                .toString(), ShopBean.class);

                        // 判断是否支持送货
                        if (shopBean.getDeliver().toString().trim().equals("true")
                                || shopBean.getCompanyDelivery().toString().trim()
                                .equals("true")) {
                            canSend = true;
                        }
                        // 配送方式
                        if (shopBean.getCompanyDelivery().equals("true")
                                && shopBean.getDeliver().equals("true")) {
                            deliveryTypes = new String[] {
                                    "物业配送", "商家自送"
                            };
                        }
                        if (shopBean.getCompanyDelivery().equals("true")
                                && !shopBean.getDeliver().equals("true")) {
                            deliveryTypes = new String[] {
                                    "物业配送"
                            };
                        }
                        if (!shopBean.getCompanyDelivery().equals("true")
                                && shopBean.getDeliver().equals("true")) {
                            deliveryTypes = new String[] {
                                    "商家自送"
                            };
                        }
                        if (shopBean.getDeliver().equals("false")
                                && shopBean.getCompanyDelivery().equals("false")) {
                            deliveryTypes = new String[] {
                                "到店消费"
                                  };
                            // Puts the in-store text into the notice label; since canSend stays
                            // false, checkSendPrice leaves the row as it is.
                            tvtext.setText(R.string.str_product_order_text);
                        }

                        // The threshold is compared with price times quantity. With no delivery
                        // the row stays visible with the in-store text.
                        checkSendPrice();

                        // A blank payment string leaves paymentTypes at its previous value.
                        if (!StringUtil.isBlank(shopBean.getPayment())) {
                            // Payment codes come comma-separated, e.g. "1,3,4" gives three labels
                            // in that order. A code outside 1–4 leaves a null entry in
                            // paymentTypes.
                            String[] num = shopBean.getPayment().split(",");
                            // The array has one slot per comma-separated code, so labels follow
                            // the shop's order, not the code values.
                            paymentTypes = new String[num.length];
                            for (int i = 0; i < num.length; i++) {
                                int payCode = Integer.parseInt(num[i]);
                                switch (payCode) {
                                    case 1:
                                        paymentTypes[i] = "现金付款";
                                        break;
                                    case 2:
                                        paymentTypes[i] = "会员卡余额";
                                        break;
                                    case 3:
                                        paymentTypes[i] = "在线支付";
                                        break;
                                    case 4:
                                        paymentTypes[i] = "POS机刷卡";
                                        break;
                                }

                            }

                        }

                    }
                    else if (result != null && result.getInt("status") == Constants.FAIL) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
                            .show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
                        .show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    /**
     * 用户信息获取
     */
    class LoadUserMineTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", params[0]));
                BusinessHelper helper = new BusinessHelper();
                result = helper.call("user/mine", parameters);
            } catch (SystemException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        userBean = JSON.parseObject(result.getJSONObject("user").toString(),
                                UserBean.class);

                        // 判断是否是VIP
                        if (userBean.getVip().equals("true")) {
                            isVip = true;
                            // The card load runs only after a VIP user has been confirmed, so
                            // money stays 0.0 for other users.
                            new LoadCardViewTask().execute();
                        }

                    }
                    else if (result != null && result.getInt("status") == Constants.FAIL) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
                            .show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
                        .show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    /**
     * 获取会员卡信息
     */
    class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {

        public LoadCardViewTask() {
            super();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(GrouponApplyActivity.this)));
                BusinessHelper helper = new BusinessHelper();
                result = helper.call("card/mine", parameters);
            } catch (SystemException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        cardBean = JSON.parseObject(result.getJSONObject("card").toString(),
                                CardBean.class);

                        // The balance is parsed from the card's money string and compared with
                        // price times quantity on submit when moneyType is 2.
                        money = Double.parseDouble(cardBean.getMoney());

                    }
                    else if (result != null && result.getInt("status") == Constants.FAIL) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
                            .show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
                        .show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    /**
     * 团购订单
     */
    class LoadGrouponApplyTask extends AsyncTask<String, Void, JSONObject> {
        private String addressId;
        private String delivery;
        private String payment;
        private String remark;
        private String grouponID;
        private String quantity;

        /**
         * The values are copied when the task is built, so changes made in the form after submit
         * do not reach this request.
         */
        protected LoadGrouponApplyTask(String addressId, String delivery, String payment,
                                       String remark, String grouponID, String quantity) {
            super();
            this.addressId = addressId;
            this.delivery = delivery;
            this.payment = payment;
            this.grouponID = grouponID;
            this.remark = remark;
            this.quantity = quantity;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog field is created once and reused for later submits.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(GrouponApplyActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(GrouponApplyActivity.this)));
                parameters.add(new PostParameter("addressId", addressId));
                parameters.add(new PostParameter("order.delivery", delivery));
                parameters.add(new PostParameter("order.payment", payment));
                parameters.add(new PostParameter("order.remark", remark));
                parameters.add(new PostParameter("grouponId", grouponID));
                parameters.add(new PostParameter("order.quantity", quantity));
                BusinessHelper helper = new BusinessHelper();
                // The parameter names place delivery, payment, remark and quantity under order and
                // send addressId and grouponId at the top level.
                result = helper.call("order/groupon", parameters);
            } catch (SystemException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                // The dialog is dismissed before the result is read, so it also closes on failure.
                pd.dismiss();
            }
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(GrouponApplyActivity.this, "提交成功", Toast.LENGTH_LONG)
                                .show();
                        // Only payment "3" (online) opens the payment screen; other codes go
                        // to OrderApplyActivity. finish() only
                        // schedules the close, so startActivity on this context still runs.
                        if (payment.equals("3")) {
                            Intent intent = new Intent(GrouponApplyActivity.this,
                                    ReadyPayActivity.class);
                            // Marks the payment screen's order type as ProductOrder.
                            intent.putExtra("OrderType", "ProductOrder");
                            finish();
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(GrouponApplyActivity.this,
                                    OrderApplyActivity.class);
                            finish();
                            startActivity(intent);
                        }
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        // Only a FAIL status shows 提交失败, and the form stays open for another
                        // attempt.
                        Toast.makeText(GrouponApplyActivity.this, "提交失败", Toast.LENGTH_LONG)
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
                            .show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                // A null result, including one caused by a SystemException, shows 数据加载失败 and
                // leaves the form as it was.
                Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
                        .show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

}
