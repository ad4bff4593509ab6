/*
 * Shows the detail of one groupon order read from the application cache under "orderGroupon" and
 * offers the actions that its state allows. onCreate reads the cached bean. findView then binds
 * the views, sizes a one-image grid and calls fillData, which picks the state label and the
 * visible buttons from the numeric state string. Clicks go to dialogs, to other screens, or to one
 * of three AsyncTasks that post to groupon-order endpoints through BusinessHelper. The tasks share
 * the inherited pd progress dialog and, on success, close this screen.
 */
package com.renlera.yinwan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridViewAdapter;
import com.renlera.yinwan.bean.GrouponOrderBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.MyDialog;
import com.renlera.yinwan.view.OrderCancelDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGrouponViewActivity extends UIBaseActivity implements OnClickListener {

    /**
     * Set once in onCreate from the application cache, and every later method dereferences it
     * without a null check, so the cache entry must be stored before this screen starts.
     */
    GrouponOrderBean orderResponseBean;

    private TextView tvmoreleft, tvOrderState, tvNo, tvUserName, tvUserTel, tvlocation, tvRemark,tvproductSize,tvAllprice;
    private Button btnmoreright;
    private LinearLayout llmoreback,llPhone;
    /**
     * The order state as a string; it must hold a decimal integer because fillData parses it twice
     * with Integer.parseInt, which throws NumberFormatException otherwise.
     */
    private String strState;
    /**
     * Image URLs for the grid adapter; findView clears it and then adds exactly one entry, so the
     * grid always gets a one-element list.
     */
    private List<String> imgList = new ArrayList<String>();
    private GridView gridview;
    private Button btnLoginReview,btnCancelOrder,btnCompleteOrder,btnRefundOrder,btnSendDetail,btnTellOrder,btnCancleOrder;
    /**
     * True only when the state is "3" and payment is "1"; onClick then sends btnSendDetail to the
     * payment screen instead of WuliuGrouponActivity.
     */
    private Boolean isPay=false;
    private TextView tvCompany,tvSupplier;
    /**
     * Request code for starting ReviewResultActivity from btnLoginReview.
     */
    private static final int REVIEWOK = 223;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_groupon_view_layout);
        // The cast throws ClassCastException if something other than a GrouponOrderBean is cached
        // under this key; findView runs only after the bean is in place because it reads it
        // directly.
        orderResponseBean = (GrouponOrderBean) ((CommonApplication) getApplicationContext()).gethmCache("orderGroupon");
        findView();
    }


    @Override
    public void initContext() {
        super.initContext();
        // The call-seller listeners that fillData sets read this field to fetch the stored
        // location phone.
        context = this;
    }

    @Override
    public void findView() {
        super.findView();
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("订单详情");
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setVisibility(View.GONE);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        // Read before the button wiring because the early-payment check below needs it; a null
        // state would make equals throw there.
        strState = orderResponseBean.getState();
        tvlocation = (TextView) findViewById(R.id.tvlocation);
        tvproductSize = (TextView) findViewById(R.id.tvproductSize);
        tvAllprice = (TextView) findViewById(R.id.tvAllprice);
        btnLoginReview = (Button) findViewById(R.id.btnLoginReview);
        btnLoginReview.setOnClickListener(this);
        btnCancelOrder = (Button) findViewById(R.id.btnCancelOrder);
        btnCancelOrder.setOnClickListener(this);
        btnCompleteOrder = (Button) findViewById(R.id.btnCompleteOrder);
        btnCompleteOrder.setOnClickListener(this);
        btnRefundOrder = (Button) findViewById(R.id.btnRefundOrder);
        btnRefundOrder.setOnClickListener(this);
        btnCancleOrder = (Button) findViewById(R.id.btnCancleOrder);
        btnSendDetail = (Button) findViewById(R.id.btnSendDetail);
        btnSendDetail.setOnClickListener(this);
        btnTellOrder = (Button) findViewById(R.id.btnTellOrder);
        btnTellOrder.setOnClickListener(this);
        //提前付款判断
        if(strState.equals("3")&&orderResponseBean.getPayment().equals("1")){
            // Reached only for state "3" with payment "1"; the new label and the isPay flag
            // together make onClick route this button to ReadyPayActivity.
            isPay=true;
            btnSendDetail.setText("立刻付款");
        }

        tvOrderState = (TextView) findViewById(R.id.tvOrderState);
        tvNo = (TextView) findViewById(R.id.tvNo);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserTel = (TextView) findViewById(R.id.tvUserTel);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvSupplier = (TextView) findViewById(R.id.tvSupplier);
        // The company name comes from shared preferences and the supplier from the bean's groupon,
        // so getGroupon and getSupplier must both be non-null here.
        tvCompany.setText("物业公司："+SharedPrefUtil.getCompanyName(this));
        tvSupplier.setText("供应商："+orderResponseBean.getGroupon().getSupplier().getName());

        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        llPhone.setOnClickListener(this);
        gridview = (GridView)findViewById(R.id.gridview);
        // imgList is a field, so it is cleared first and a repeated findView call cannot stack
        // extra images into the grid.
        imgList.clear();
        // Only the text before the first comma is used; with no comma the whole image string
        // becomes the single entry.
        imgList.add(""+orderResponseBean.getGroupon().getImgs().split(",")[0]);
        GridViewAdapter ga=new GridViewAdapter(this,imgList);
        //获取总长度
        int size=ga.getCount();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;//屏幕密度
        //根据图片数量与密度设置gridview的总长度
        int allWidth = (int) (size*70*density+10*density);
        //每个item的宽度
        int itemWidth = (int) (70*density);
        //这里是核心，就是根据元素的多少进行调整gridview的宽度，这样就会使GridView的对其方式设置为左对齐
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,GridView.LayoutParams.MATCH_PARENT);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth(itemWidth);
        // NO_STRETCH keeps each column at itemWidth; with numColumns equal to size, the items stay
        // packed at the left instead of spreading across the width.
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(size);
        // A transparent selector means touching an image shows no highlight.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setAdapter(ga);
        // Called last because it writes into the views and buttons bound above.
        fillData();
    }


    @Override
    public void fillData() {
        super.fillData();
        // Sets the label and shows the one state-specific action button. A value outside -1, 0, 1,
        // 2, 3, 5 and 6 leaves the label as laid out and shows no button. For example, "2" shows
        // 配送中 together with btnCompleteOrder.
        switch (Integer.parseInt(strState)) {
            case -1:
                tvOrderState.setText("已取消");
                // getRefund is compared with the string "true"; only then does a cancelled order
                // offer a refund request.
                if(orderResponseBean.getRefund().equals("true")){
                    btnRefundOrder.setVisibility(View.VISIBLE);
                }
                break;
            case 0:
                tvOrderState.setText("待配送");
                break;
            case 1:
                tvOrderState.setText("已完成");
                btnLoginReview.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvOrderState.setText("配送中");
                btnCompleteOrder.setVisibility(View.VISIBLE);
                break;
            case 3:
                tvOrderState.setText("待付款");
                btnCancelOrder.setVisibility(View.VISIBLE);
                break;
            case 5:
                tvOrderState.setText("已付款");
                btnTellOrder.setVisibility(View.VISIBLE);
                break;
            case 6:
                tvOrderState.setText("退款中");
                break;
        }

        // A second pass, only for btnCancleOrder. States 0, 2 and 5 show the call-seller notice,
        // state 3 asks for a cancel reason and posts the cancel, and any other state keeps the
        // button's layout visibility with no listener set here.
        switch (Integer.parseInt(strState)) {
            case 0:
                btnCancleOrder.setVisibility(View.VISIBLE);
                btnCancleOrder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlertDialog(SharedPrefUtil.getLocationPhone(context));
                    }
                });
                break;
            case 2:
                btnCancleOrder.setVisibility(View.VISIBLE);
                btnCancleOrder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlertDialog(SharedPrefUtil.getLocationPhone(context));
                    }
                });
                break;
            case 3:
                btnCancleOrder.setVisibility(View.VISIBLE);
                btnCancleOrder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer i = (Integer) view.getTag();
                        OrderCancelDialog.Builder builder = new OrderCancelDialog.Builder(OrderGrouponViewActivity.this);
                        builder.setTitle("取消理由");
                        // As in every dialog in this class, the positive slot is labelled 取消 and
                        // only dismisses, while the action sits on the negative slot labelled 确定.
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the bean's id and the fixed Constants.cancelContent as the
                                // cancel content.
                                new LoadCancelOrderTask(SharedPrefUtil.getToken(OrderGrouponViewActivity.this),orderResponseBean.getId(),Constants.cancelContent).execute();
                            }
                        });
                        builder.create().show();
                    }
                });
                break;
            case 5:
                btnCancleOrder.setVisibility(View.VISIBLE);
                btnCancleOrder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlertDialog(SharedPrefUtil.getLocationPhone(context));
                    }
                });
                break;
        }

        // The fields below are filled for every state; "" + value turns a null name or mobile into
        // the text "null" instead of throwing.
        tvNo.setText("订单号："+orderResponseBean.getNo());
        tvUserName.setText("" + orderResponseBean.getAddrName());
        tvUserTel.setText("" + orderResponseBean.getAddrMobile());
        // getLocation and getCompany must both be non-null, or building this text throws
        // NullPointerException.
        tvlocation.setText(orderResponseBean.getLocation().getName() + " " + orderResponseBean.getAddress() + "\n" + orderResponseBean.getCompany().getName());
        tvproductSize.setText("X"+ StringUtil.null2(orderResponseBean.getQuantity()));
        // The price is formatted by StringUtil.getDoubleTwo after the ￥ sign.
        tvAllprice.setText("￥"+ StringUtil.getDoubleTwo(orderResponseBean.getPrice()));
        if (!StringUtil.isBlank("" + orderResponseBean.getRemark())) {
            tvRemark.setText("" + orderResponseBean.getRemark());
        } else {
            tvRemark.setText("暂无");
        }
    }

    /*
    申请退货
     */
    public void showAlertDialog(String phone) {
        // Copied to a final local so the anonymous dial listener below can capture it.
        final String strphone=phone;
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("退单提示");
        builder.setMessage("因订单实时性较高，请直接致电卖家，让卖家取消订单，感谢您的配合。");
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("致电卖家",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed.
                        Intent Callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strphone));
                        startActivity(Callintent);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Handles only the views registered with this activity in findView; btnCancleOrder is not
        // among them because fillData gives it its own listeners.
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.llPhone:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // This is the same stored location phone that the call-seller dialog dials.
                intent.setData(Uri.parse("tel:" + SharedPrefUtil.getLocationPhone(this)));
                startActivity(intent);
                break;
            case R.id.btnSendDetail:
                if(isPay){
                    Intent btnSendDetailintent=new Intent(this,ReadyPayActivity.class);
                    btnSendDetailintent.putExtra("OrderType","grouponOrder");
                    // finish comes before startActivity; the payment screen still opens, but this
                    // detail screen is no longer on the back stack behind it.
                    finish();
                    startActivity(btnSendDetailintent);
                }
                else{
                    Intent itemIntent = new Intent(this, WuliuGrouponActivity.class);
                    // Request code 1201 identifies the result from WuliuGrouponActivity.
                    startActivityForResult(itemIntent, 1201);
                }
                break;
            case R.id.btnLoginReview:
                Intent btnreviewintent=new Intent(this,ReviewResultActivity.class);
                btnreviewintent.putExtra("orderId", orderResponseBean.getId());
                // REVIEWOK tags the result that comes back from the review screen.
                startActivityForResult(btnreviewintent, REVIEWOK);
                break;
            //取消订单
            case R.id.btnCancelOrder:
                OrderCancelDialog.Builder cancleOrderBuilder = new OrderCancelDialog.Builder(this);
                cancleOrderBuilder.setTitle("取消理由");
                cancleOrderBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    }
                });
                cancleOrderBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("删除之前");
                        // This branch takes the order id from the launching intent's "orderId"
                        // extra, while the state-3 listener in fillData takes it from the bean.
                        new LoadCancelOrderTask(SharedPrefUtil.getToken(OrderGrouponViewActivity.this), getIntent().getStringExtra("orderId") ,Constants.cancelContent).execute();
                    }
                });
                cancleOrderBuilder.create().show();
                break;
            //确认收货
            case R.id.btnCompleteOrder:
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("确认收货");
                builder.setMessage("确定收货吗？");
                builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed right after the task starts; the task's own
                        // progress dialog then covers the request.
                        new LoadCompleteOrderTask(SharedPrefUtil.getToken(OrderGrouponViewActivity.this),orderResponseBean.getId()).execute();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.btnTellOrder:
                Toast.makeText(OrderGrouponViewActivity.this, "提醒发货成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnRefundOrder:
                // The order price is passed as the refund amount, and the order id goes to
                // execute, where doInBackground reads it as arg0[0].
                new LoadBackMoneyTask(SharedPrefUtil.getToken(this),orderResponseBean.getPrice()).execute(orderResponseBean.getId());
                break;
        }
    }

    static class ViewHolder {

        ImageView ivImg;
        TextView tvName, tvPrice, tvNum;


    }

    /**
     * Posts groupon-order/cancel with the token, order id and content. On success it returns
     * result code 10 to the caller and closes the screen.
     */
    class LoadCancelOrderTask extends AsyncTask<String, Void, JSONObject> {
        private String accessToken, id,content;

        protected LoadCancelOrderTask(String accessToken, String id,String content) {
            this.accessToken = accessToken;
            this.id = id;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            // pd is shared by all three tasks and is created only once, so the message of
            // whichever task first created it stays for later ones.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(OrderGrouponViewActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", accessToken));
                parameters.add(new PostParameter("id", id));
                parameters.add(new PostParameter("content", content));
                BusinessHelper bHelper = new BusinessHelper();
                // A SystemException is printed and leaves object null, which onPostExecute reports
                // as a load failure.
                object = bHelper.call("groupon-order/cancel", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed before the result is inspected so the dialog closes on every outcome,
            // including a null result.
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // SUCCESS toasts the server's msg, sets 10 and finishes. FAIL toasts msg and
                    // stays. RELOGIN opens LoginActivity without finishing, and any other status
                    // does nothing. A missing status or msg raises JSONException, which is caught
                    // below.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(OrderGrouponViewActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                        setResult(10);
                        finish();
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(OrderGrouponViewActivity.this,result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else if (result.getInt("status") == Constants.RELOGIN) {
                        startActivity(new Intent(OrderGrouponViewActivity.this, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderGrouponViewActivity.this, "数据加载失败.", Toast.LENGTH_SHORT).show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                // A null result means the call threw SystemException inside doInBackground.
                Toast.makeText(OrderGrouponViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    /**
     * Posts groupon-order/complete with the token and id to confirm receipt. Success shows a fixed
     * message, returns RESULT_OK and closes the screen; FAIL shows a fixed failure message, and
     * any other status is ignored.
     */
    class LoadCompleteOrderTask extends AsyncTask<String, Void, JSONObject> {
        private String accessToken, id;

        protected LoadCompleteOrderTask(String accessToken, String id) {
            this.accessToken = accessToken;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(OrderGrouponViewActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", accessToken));
                parameters.add(new PostParameter("id", id));
                BusinessHelper bHelper = new BusinessHelper();
                // On SystemException the stack trace is printed and null is returned to
                // onPostExecute.
                object = bHelper.call("groupon-order/complete", parameters);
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
                    // Unlike the cancel task, this task shows fixed texts instead of the server's
                    // msg and has no RELOGIN branch.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(OrderGrouponViewActivity.this, "确认收货成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(OrderGrouponViewActivity.this, "确认收货失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderGrouponViewActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                    Log.i("ProductListActivity", "JSONException");
                }

            } else {
                Toast.makeText(OrderGrouponViewActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }


    /**
     * Requests a refund for the order price of the order whose id is passed to execute. On
     * success it closes this screen.
     */
    class LoadBackMoneyTask extends AsyncTask<String, Void, JSONObject> {

        private String accessToken;
        /**
         * Sent unchanged as groupon.refundAmount; no parsing or formatting happens in this task.
         */
        private String   refundAmount;

        protected LoadBackMoneyTask(String accessToken, String refundAmount) {
            this.accessToken = accessToken;
            this.refundAmount = refundAmount;
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                // The refund message appears only if no earlier task created pd; otherwise the
                // existing dialog is shown with its original text.
                pd = ProgressDialog.createLoadingDialog(OrderGrouponViewActivity.this, "正在申请退款...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", accessToken));
                // The refund requests the full order price of the order arg0[0] with a fixed
                // reason.
                parameters.add(new PostParameter("groupon.id", arg0[0]));
                parameters.add(new PostParameter("groupon.refundAmount", refundAmount));
                parameters.add(new PostParameter("groupon.refundReason", "东西不适合"));
                BusinessHelper bHelper = new BusinessHelper();
                // A SystemException is printed and leaves object null, which reaches onPostExecute
                // as a failure.
                object = bHelper.call("groupon-order/refund", parameters);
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
                    // Success shows a fixed message and finishes without setting a result code;
                    // FAIL keeps the screen open, and any other status is ignored.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(OrderGrouponViewActivity.this, "申请退款成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(OrderGrouponViewActivity.this, "申请退款失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderGrouponViewActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                // A null result here shows a toast but, unlike the other two tasks, writes no log
                // line.
                Toast.makeText(OrderGrouponViewActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

}
