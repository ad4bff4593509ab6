/*
 * Shows the signed-in user's member card summary above a paged list of their payment records.
 * onCreate finds the views, then starts two background requests. The card reply is parsed into
 * cardBean, and fillData then fills the header. Each payment page is appended to paymentlist,
 * which MyListAdapter reads to draw rows. When the list reaches its end, loadMoreData compares the
 * pages requested so far with the page count from the server and, if more remain, schedules the
 * next page request. A failed record's row shows a pay button that opens one of two activities,
 * chosen by the record's type.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.PaymentBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费记录
 */
public class CostOrderListActivity extends UIBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView tvUserName;
    private ImageView ivUserHead;
    private TextView tvUserLevel;
    private TextView tvPoint;
    private TextView tvMoney;
    private TextView tvNoCostOrder;

    private TextView tvmoreleft;
    private LinearLayout llmoreback;
    private Button btnmoreright;


    private MyListAdapter myListAdapter;
    private CustomListView cmlvShopList;
    /**
     * Page number sent as query.begin. It starts at 1 and is raised by one for each scheduled
     * load-more.
     */
    private int begin = 1;
    /**
     * Page count taken from the last successful list reply. It starts at 1, so loadMoreData
     * requests nothing until a reply reports more pages.
     */
    private int total = 1;
    /**
     * Number of pages requested so far. It is compared with total to decide whether another page
     * may be requested.
     */
    private int totalLinShi = 1;
    private CardBean cardBean;
    /**
     * Shared by LoadPaymentListTask, which appends to it, and by the adapter, which reads it. It
     * is never cleared, so every page is added after the rows already loaded.
     */
    private List<PaymentBean> paymentlist = new ArrayList<PaymentBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_order_list_layout);
        findView();
        // Both requests run in parallel. fillData needs cardBean, so it is called only from
        // LoadCardTask after a status 1 reply, never here.
        new LoadCardTask().execute();
        new LoadPaymentListTask().execute();
    }

    @Override
    public void findView() {
        super.findView();
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        ivUserHead = (ImageView) findViewById(R.id.ivUserHead);
        tvUserLevel = (TextView) findViewById(R.id.tvUserLevel);
        tvPoint = (TextView) findViewById(R.id.tvPoint);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvNoCostOrder = (TextView) findViewById(R.id.tvNoCostOrder);

        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("物业缴费记录");
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setVisibility(View.GONE);


        myListAdapter = new MyListAdapter(this);
        cmlvShopList = (CustomListView) findViewById(R.id.cmlvShopList);
        cmlvShopList.setOnItemClickListener(this);
        cmlvShopList.setAutoLoadMore(true);
        cmlvShopList.setAdapter(myListAdapter);

        // Created on the UI thread during onCreate, so the delayed runnables posted by
        // loadMoreData also run on the UI thread.
        mHandler = new Handler();
        cmlvShopList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                loadMoreData();
            }
        });
    }

    /**
     * Requires cardBean to be set, so it must run only after LoadCardTask has parsed the card. A
     * stored photo path is loaded with "!small.jpg" appended. If the point value is null, the name
     * and balance are still shown but the level label is left unchanged.
     */
    @Override
    public void fillData() {
        super.fillData();
        if (!StringUtil.isBlank(SharedPrefUtil.getPhoto(this)))
            ((CommonApplication) getApplicationContext()).getImgLoader()
                    .DisplayImage(SharedPrefUtil.getPhoto(this) + "!small.jpg",
                            ivUserHead);
        tvUserName.setText(cardBean.getName());
        if (cardBean.getPoint() != null)
            tvPoint.setText("拥有白银：" + cardBean.getPoint().toString() + "两");
        tvMoney.setText("卡内余额：" + cardBean.getMoney() + "元");
        if (cardBean.getPoint() == null)
            return;
        // The bands are contiguous from 0 to 4999. For example, 1500 points matches the 1000–1999
        // band and shows 白钻卡业主. Any value outside the listed bands, including a negative one,
        // reaches the final else branch.
        if (cardBean.getPoint() >= 0 && cardBean.getPoint() <= 99) {
            tvUserLevel.setText("新新业主");
        } else if (cardBean.getPoint() >= 100 && cardBean.getPoint() <= 299) {
            tvUserLevel.setText("银卡业主");
        } else if (cardBean.getPoint() >= 300 && cardBean.getPoint() <= 499) {
            tvUserLevel.setText("金卡业主");
        } else if (cardBean.getPoint() >= 500 && cardBean.getPoint() <= 999) {
            tvUserLevel.setText("白金卡业主");
        } else if (cardBean.getPoint() >= 1000 && cardBean.getPoint() <= 1999) {
            tvUserLevel.setText("白钻卡业主");
        } else if (cardBean.getPoint() >= 2000 && cardBean.getPoint() <= 2999) {
            tvUserLevel.setText("黄金卡业主");
        } else if (cardBean.getPoint() >= 3000 && cardBean.getPoint() <= 4999) {
            tvUserLevel.setText("土豪业主");
        } else {
            tvUserLevel.setText("超级土豪业主");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the back area closes this screen.
            case R.id.llmoreback:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    public void NoloadMore() {
        cmlvShopList.onNoLoadMore();
    }

    /**
     * Worked example: the first reply has totalPage 3, so total is 3. The first trigger sees 1 <
     * 3, schedules page 2 and sets totalLinShi to 2. The second trigger sees 2 < 3 and schedules
     * page 3. The third trigger sees 3 < 3, which is false, so the list is told there is nothing
     * more to load.
     */
    protected void loadMoreData() {
        if (totalLinShi < total) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // begin must change before LoadPaymentListTask runs, because doInBackground
                    // reads the field when it builds the request. It starts at 1, so the first
                    // load-more asks for page 2.
                    begin += 1;
                    new LoadPaymentListTask().execute();
                    // Marks the load-more as finished as soon as the request starts, not when its
                    // reply arrives.
                    cmlvShopList.onLoadMoreComplete();
                }
            }, 500);
            // Counted when the request is scheduled, not when it runs. If load-more fires again
            // within the 500 ms delay, the number of scheduled requests still cannot exceed total.
            totalLinShi++;
        } else {
            cmlvShopList.onNoLoadMore();
        }
    }

    public void loadComplete() {
        cmlvShopList.onLoadMoreComplete();
    }


    /**
     * 获取缴费记录列表异步任务
     */
    class LoadPaymentListTask extends
            AsyncTask<String, Void, JSONObject> {

        protected void onPreExecute() {
        }

        /**
         * Sends the token, sorts by addTime with newest first, and asks for the page held in begin
         * when this runs. A SystemException leaves the result null, and onPostExecute then shows
         * the load-failure toast.
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            try {
                List<PostParameter> paramList = new ArrayList<PostParameter>();
                paramList.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(CostOrderListActivity.this)));
                paramList.add(new PostParameter("query.order", "addTime"));
                paramList.add(new PostParameter("query.desc", true));
                paramList.add(new PostParameter("query.begin", begin));
                jsonObject = new BusinessHelper().call("payment/mine",
                        paramList);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * A success reply appends its payments, refreshes the list, hides the progress bar and
         * stores totalPage in total. A FAIL reply shows the no-records label instead. Any other
         * status changes nothing on screen.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.getInt("status") == Constants.SUCCESS) {
                        paymentlist.addAll(PaymentBean.constractList(result.getJSONArray("payments")));
                        myListAdapter.notifyDataSetChanged();
                        progressbar.setVisibility(View.GONE);
                        total = result.getInt("totalPage");
                        // Disables load-more at once when the server reports a single page. Larger
                        // page counts are handled by loadMoreData through total.
                        if (result.getString("totalPage").equals("1")) {
                            cmlvShopList.onNoLoadMore();
                        }
                    } else if (result.getInt("status") == Constants.FAIL) {
                        tvNoCostOrder.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CostOrderListActivity.this, "数据加载失败",
                            Toast.LENGTH_LONG).show();
                    Log.i("ProductListActivity", "JSONException");
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CostOrderListActivity.this, "数据加载失败",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 获取会员卡信息异步任务
     */
    class LoadCardTask extends
            AsyncTask<String, Void, JSONObject> {

        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            try {
                List<PostParameter> paramList = new ArrayList<PostParameter>();
                paramList.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(CostOrderListActivity.this)));
                jsonObject = new BusinessHelper().call("card/mine", paramList);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * On success, the card object is converted to a string and parsed by fastjson into a
         * CardBean before fillData runs. If the status is anything else, the header keeps its
         * layout contents.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.getInt("status") == Constants.SUCCESS) {
                        cardBean = JSON.parseObject(result.getJSONObject("card").toString(),CardBean.class);
                        CostOrderListActivity.this.fillData();
                    } else {
                        result.getInt("status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CostOrderListActivity.this, "数据加载失败",
                            Toast.LENGTH_LONG).show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                Toast.makeText(CostOrderListActivity.this, "数据加载失败",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Holds one inflated row's views. It also keeps the state text colours and type text the
     * layout had at inflation, so a reused row can be put back to them.
     */
    static class ViewHolder {
        TextView tvCostTime;
        TextView tvPayMoney;
        TextView tvCostState;
        TextView tvCostType;
        ImageView ivCostTop;
        ColorStateList defaultStateColors;
        CharSequence defaultTypeText;
    }

    private class MyListAdapter extends BaseAdapter {

        PaymentBean paymentBean;
        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return paymentlist.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through convertView. Each branch below therefore resets the text,
         * colour and visibility that the other branch changes; otherwise a reused row would keep
         * the previous record's look.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.cost_order_item_layout, null);
                holder = new ViewHolder();
                holder.tvCostTime = (TextView) view.findViewById(R.id.tvCostTime);
                holder.tvPayMoney = (TextView) view.findViewById(R.id.tvPayMoney);
                holder.tvCostState = (TextView) view.findViewById(R.id.tvCostState);
                holder.tvCostType = (TextView) view.findViewById(R.id.tvCostType);
                holder.ivCostTop = (ImageView) view.findViewById(R.id.ivCostTop);
                holder.defaultStateColors = holder.tvCostState.getTextColors();
                holder.defaultTypeText = holder.tvCostType.getText();
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            paymentBean = paymentlist.get(position);
            holder.tvCostTime.setText(paymentBean.getAddTime());
            // State "0" shows the failure text in red, puts the type and price in tvCostType and
            // shows the pay button. Every other state hides the button, restores the saved colour
            // and type text, and puts the type and price in the state text.
            if (paymentBean.getState().equals("0")) {
                holder.tvCostState.setText("缴纳失败");
                holder.tvCostType.setText("[ " + paymentBean.getType() + " ]"
                        + paymentBean.getPrice() + "  元");
                holder.tvCostState.setTextColor(getResources().getColor(
                        R.color.red));
                holder.tvPayMoney.setVisibility(View.VISIBLE);
            } else {
                holder.tvPayMoney.setVisibility(View.GONE);
                holder.tvCostState.setTextColor(holder.defaultStateColors);
                holder.tvCostType.setText(holder.defaultTypeText);
                holder.tvCostState.setText("缴纳 [ " + paymentBean.getType()
                        + " ]  " + paymentBean.getPrice() + "元");
            }
            // Chooses the timeline marker: top for the first row, end for the last row, middle for
            // all others. With one row, position 0 is also the last row, but it gets the top image
            // because that test comes first.
            if (position == 0) {
                holder.ivCostTop
                        .setBackgroundResource(R.drawable.step_top_green_small);
            } else if (position == (paymentlist.size() - 1)) {
                holder.ivCostTop
                        .setBackgroundResource(R.drawable.step_end_green_small);
            } else {
                holder.ivCostTop
                        .setBackgroundResource(R.drawable.step_mid_green_small);
            }
            // A listener is set on every row, even where the button is hidden. The type 物业费 opens
            // CostCompanyActivity, and any other type opens CostParkingActivity.
            if (paymentlist.get(position).getType().equals("物业费")) {
                holder.tvPayMoney.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(CostOrderListActivity.this,
                                CostCompanyActivity.class));
                    }
                });
            } else {
                holder.tvPayMoney.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(CostOrderListActivity.this,
                                CostParkingActivity.class));
                    }
                });
            }
            return view;
        }
    }
}
