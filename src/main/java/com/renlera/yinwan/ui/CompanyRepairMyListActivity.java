/*
 * Shows the current user's repair records as a paged list that loads more rows on its own, in
 * which each row can be liked or opened. onMyResume resets the paging counters, clears repairList
 * and starts LoadRepairMineTask, whose onPostExecute appends the fetched page, redraws through
 * MyListAdapter and stores the server's page count in total. When the list view asks for more,
 * loadMoreData advances begin after a short delay until totalLinShi reaches total. MyListAdapter
 * binds each record from repairList by position. Tapping the like area changes the record in
 * memory, plays a +1 or -1 animation and fires LoadFavoriteRepairTask or LoadUnRepairTask, while
 * tapping the body opens CompanyRepairViewActivity with the record id.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridviewImageAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.RepairBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class CompanyRepairMyListActivity extends UIBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, CustomListView.OnLoadMoreListener {
    private CustomListView xlvfeedList;
    private List<RepairBean> repairList = new ArrayList<RepairBean>();
    /**
     * 1-based page number sent as query.begin; onMyResume resets it to 1, and each extra page
     * raises it by one.
     */
    private int begin = 1;// 开始页数
    /**
     * Page count from the server's totalPage. It starts at 1, so loadMoreData requests nothing
     * before the first reply arrives (1 < 1 is false).
     */
    private int total = 1;
    /**
     * Count of pages already requested, compared against total in loadMoreData; during the 500 ms
     * delay it runs one ahead of begin.
     */
    private int totalLinShi = 1;
    private MyListAdapter mylistAdapter;
    /**
     * Created in findView on the UI thread; it delays the next-page fetch in loadMoreData.
     */
    private Handler mHandler;
    private TextView tvNoData;

    /**
     * Holds the adapter of the row bound most recently; setListViewHeight measures with it, so
     * getView assigns it just before that call.
     */
    private GridviewImageAdapter imageAdapter = null;
    /**
     * Loaded once in findView and shared by every +1/-1 label that amintion animates.
     */
    private Animation animation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_repair_list_layout);
        // Looks up views in the layout just set, so it must follow setContentView.
        findView();
    }

    @Override
    public void findView() {
        super.findView();
        animation = AnimationUtils.loadAnimation(this, R.anim.nn);

        tvNoData = (TextView) findViewById(R.id.tvNoData);

        xlvfeedList = (CustomListView) findViewById(R.id.xlvShopList);
        xlvfeedList.setAutoLoadMore(true);
        mylistAdapter = new MyListAdapter(this);


        xlvfeedList.setAdapter(mylistAdapter);
        xlvfeedList.setOnLoadListener(this);
        xlvfeedList.setOnItemClickListener(this);
        mHandler = new Handler();

    }


    @Override
    protected void onResume() {
        // No fetch starts here or in findView; in this class the first page is requested only by
        // onMyResume.
        super.onResume();

    }

    public void onMyResume() {
        // Restarts from the first page. The counters go back to 1 and the list is emptied and
        // redrawn before the new request, so rows from an earlier load are not appended twice.
        begin = 1;// 开始页数
        total = 1;
        totalLinShi = 1;
        progressbar.setVisibility(View.VISIBLE);
        repairList.clear();
        mylistAdapter.notifyDataSetChanged();
        new LoadRepairMineTask().execute();

    }


    // Sizes the grid to fit its rows of three images
    public void setListViewHeight(GridView listview, int size) {
        if (imageAdapter != null) {
            int totalHeight = 0;
            int rowCount;
            // size / 3 is integer division, so Math.ceil has nothing to round. 6 images give 2
            // rows, 7 give 7 / 3 + 1 = 3 rows and 2 give 0 + 1 = 1 row.
            if (size == 3 || size == 6 || size == 9) {
                rowCount = (int) Math.ceil(size / 3);
            } else {
                rowCount = (int) Math.ceil(size / 3) + 1;
            }
            // The height is the sum of the measured heights of the first rowCount items, with one
            // item standing in for each row; measure(0, 0) asks each item for its unconstrained
            // size.
            for (int i = 0; i < rowCount; i++) {
                View listItem = imageAdapter.getView(i, null, listview);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // The cast below requires the grid's layout params to be MarginLayoutParams; margins
            // are zeroed along with the new height.
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            params.height = totalHeight;
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            listview.setLayoutParams(params);
        }

    }

    public void NoloadMore() {
        xlvfeedList.onNoLoadMore();
    }

    protected void loadMoreData() {


        // Trace with total = 3: after the first page totalLinShi is 1, so the next two calls raise
        // it to 2 and 3 and fetch pages 2 and 3. A fourth call finds 3 < 3 false and turns
        // load-more off.
        if (totalLinShi < total) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // begin changes only when the delayed runnable runs, so the task started next
                    // reads the raised page number.
                    begin++;
                    new LoadRepairMineTask().execute();
                    // Called as soon as the task is started, not when its reply arrives.
                    xlvfeedList.onLoadMoreComplete();
                }
            }, 500);
            // Raised at once rather than inside the runnable, so a second call during the 500 ms
            // wait already sees the new count and requests the next page instead of the same one.
            totalLinShi++;
        } else {
            xlvfeedList.onNoLoadMore();
        }


    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }


    /**
     * Reads repairList directly, so each change to that list needs notifyDataSetChanged on the UI
     * thread before the rows reflect it.
     */
    private class MyListAdapter extends BaseAdapter {

        /**
         * This is shared across calls and overwritten on every bind. The click listeners read
         * repairList by position instead of using it.
         */
        RepairBean tradeBean;
        private Context mContext;


        public MyListAdapter(Context context) {
            mContext = context;// 获得上下文信息

        }

        @Override
        public int getCount() {
            return repairList.size();
        }


        @Override
        public Object getItem(int arg0) {
            // Returns the position itself rather than the RepairBean; code that needs the record
            // must index repairList.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates company_pay_item once and caches its views in a ViewHolder tag,
            // and recycled rows reuse it. That is why the binding below sets every view's
            // visibility and content for the current record.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.company_pay_item, null);


                viewHolder = new ViewHolder();

                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                viewHolder.tvstate = (TextView) convertView.findViewById(R.id.tvstate);
                viewHolder.tvRepairContent = (TextView) convertView.findViewById(R.id.tvRepairContent);
                viewHolder.tvrepairComment = (TextView) convertView.findViewById(R.id.tvrepairComment);
                viewHolder.tvfavorite = (TextView) convertView.findViewById(R.id.tvfavorite);

                viewHolder.ivUserPhoto = (ImageView) convertView.findViewById(R.id.ivUserPhoto);
                viewHolder.ivthum = (ImageView) convertView.findViewById(R.id.ivthum);
                viewHolder.ivOneImg = (ImageView) convertView.findViewById(R.id.ivOneImg);

                viewHolder.llcomment = (LinearLayout) convertView.findViewById(R.id.llcomment);
                viewHolder.llpraise = (LinearLayout) convertView.findViewById(R.id.llpraise);
                viewHolder.llRepairView = (LinearLayout) convertView.findViewById(R.id.llRepairView);
                viewHolder.tvThum = (TextView) convertView.findViewById(R.id.tvThum);
                viewHolder.gvTopicImage = (GridView) convertView.findViewById(R.id.gvTopicImage);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            tradeBean = repairList.get(position);
            if (repairList.get(position).getPraise()) {
                viewHolder.ivthum.setBackgroundResource(R.drawable.thumbs_up_red);
            } else {
                viewHolder.ivthum.setBackgroundResource(R.drawable.thumbs_up);
            }
            // The click handler reads this tag back as temp; it always equals the captured
            // position, so temp and position address the same record.
            viewHolder.llpraise.setTag(position);
            final TextView tvAnimatiAdd = viewHolder.tvThum;
            viewHolder.llpraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int temp = (Integer) v.getTag();
                    // The like count is kept as a string and must parse as an integer, because
                    // Integer.parseInt throws on anything else.
                    Integer intto = Integer.parseInt(repairList.get(temp).getFavorite());
                    // Toggles on the record's current flag: a liked record loses one and calls the
                    // unfavorite endpoint, and any other record gains one and calls the favorite
                    // endpoint. The count and flag change before any reply and stay as set
                    // whatever the server returns.
                    if (repairList.get(position).getPraise()) {
                        tvAnimatiAdd.setText("-1");
                        repairList.get(temp).setFavorite((intto - 1) + "");
                        repairList.get(temp).setPraise(false);
                        LoadUnRepairTask task = new LoadUnRepairTask(repairList.get(temp).getId());
                        task.execute();
                    } else {
                        tvAnimatiAdd.setText("+1");
                        repairList.get(position).setFavorite((intto + 1) + "");
                        repairList.get(position).setPraise(true);
                        LoadFavoriteRepairTask task = new LoadFavoriteRepairTask(repairList.get(temp).getId());
                        task.execute();
                    }
                    // 添加动画
                    amintion(tvAnimatiAdd);
                    // Redraws every row so the new count and thumb icon appear; the rebind also
                    // gives this row a fresh praise listener.
                    mylistAdapter.notifyDataSetChanged();


                }
            });
            viewHolder.tvfavorite.setText(tradeBean.getFavorite());
            ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(tradeBean.getUser().getPhoto() + "!icon.jpg", viewHolder.ivUserPhoto);
            viewHolder.tvTime.setText(tradeBean.getAddTime());
            viewHolder.tvUserName.setText(tradeBean.getLinkman());

            // The state string must parse as an integer; setState turns it into the row's status
            // label.
            setState(Integer.parseInt(tradeBean.getState()), viewHolder.tvstate);

            viewHolder.tvRepairContent.setText(tradeBean.getContent());
            viewHolder.tvrepairComment.setText(tradeBean.getRepairComment());

            viewHolder.llRepairView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent repairintent = new Intent(mContext, CompanyRepairViewActivity.class);
                    repairintent.putExtra("RepairId", repairList.get(position).getId());
                    startActivity(repairintent);
                }
            });


            // Collects this row's image paths. It is final because the single-image click handler
            // and the grid adapter keep using it after getView returns.
            final List<String> list = new ArrayList<String>();


            // getImg holds comma-separated image paths. More than one path shows the grid, and
            // exactly one shows the single ImageView instead.
            if (!StringUtil.isBlank(tradeBean.getImg() + "")) {
                viewHolder.gvTopicImage.setVisibility(View.VISIBLE);
                String[] imagelist = tradeBean.getImg().split(",");

                Collections.addAll(list, imagelist);
                if (imagelist.length > 1) {
                    viewHolder.gvTopicImage.setVisibility(View.VISIBLE);
                    viewHolder.ivOneImg.setVisibility(View.GONE);
                } else {
                    viewHolder.ivOneImg.setVisibility(View.VISIBLE);
                    viewHolder.gvTopicImage.setVisibility(View.GONE);
                    ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(list.get(0) + "!middle.jpg", viewHolder.ivOneImg);
                    // Tapping the single image stores this row's list in the application cache
                    // under neighbourImgList, then opens ViewPagerActivity without intent extras.
                    viewHolder.ivOneImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((CommonApplication) getApplicationContext()).sethmCache("neighbourImgList", list);
                            Intent intent = new Intent(context, ViewPagerActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // With no images both views are hidden and list stays empty.
                viewHolder.gvTopicImage.setVisibility(View.GONE);
                viewHolder.ivOneImg.setVisibility(View.GONE);
            }

            // A new grid adapter is built on every bind, even when the grid is hidden; assigning
            // it to the field first lets setListViewHeight measure this row's images.
            imageAdapter = new GridviewImageAdapter(mContext, list);
            viewHolder.gvTopicImage.setAdapter(imageAdapter);
            // For example, 4 images give 4 / 3 + 1 = 2 rows of grid height.
            setListViewHeight(viewHolder.gvTopicImage, list.size());

            return convertView;
        }

    }

    /**
     * Both of these callbacks are empty; row taps and like taps are handled by listeners set in
     * MyListAdapter.getView.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Static, so it holds no reference to the activity; it caches the views of one row.
     */
    static class ViewHolder {
        TextView tvstate;
        ImageView ivUserPhoto, ivOneImg, ivthum;
        GridView gvTopicImage;
        TextView tvTime, tvUserName, tvRepairContent, tvrepairComment, tvfavorite, tvThum;
        LinearLayout llcomment, llpraise, llRepairView;
    }

    /**
     * Fetches the page named by begin at the time doInBackground runs. Several can run at once,
     * and each appends its page when its reply arrives.
     */
    class LoadRepairMineTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {


                // Sends the stored token and location id with the page number, and asks for
                // addTime in descending order, newest first.
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyRepairMyListActivity.this)));
                parameters.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(CompanyRepairMyListActivity.this)));
                parameters.add(new PostParameter("query.begin", begin));
                parameters.add(new PostParameter("query.order", "addTime"));
                parameters.add(new PostParameter("query.desc", true));

                BusinessHelper businessHelper = new BusinessHelper();
                result = businessHelper.call("repair/mine", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            // A SystemException in the call leaves this null, and onPostExecute reports that with
            // a toast.
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    // Status 1 appends the page and updates total. Status 0 swaps the list for the
                    // empty-data view when no rows are loaded. Any other status changes nothing.
                    if (result.getInt("status") == Constants.SUCCESS) {
                        repairList.addAll(RepairBean.constractList(result.getJSONArray("repairs")));
                        mylistAdapter.notifyDataSetChanged();
                        tvNoData.setVisibility(View.GONE);
                        xlvfeedList.setVisibility(View.VISIBLE);
                        // total is overwritten from each page's reply, so loadMoreData compares
                        // against the latest page count.
                        total = result.getInt("totalPage");
                        // A single page means there is nothing more to load, so load-more is
                        // switched off at once.
                        if (total == 1) {
                            NoloadMore();
                        }
                        progressbar.setVisibility(View.GONE);

                    } else if (result.getInt("status") == Constants.FAIL) {
                        progressbar.setVisibility(View.GONE);
                        // The empty view replaces the list only when nothing has loaded; a failing
                        // later page keeps the rows already shown.
                        if (repairList.isEmpty()) {
                            tvNoData.setVisibility(View.VISIBLE);
                            xlvfeedList.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CompanyRepairMyListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                    Toast.makeText(CompanyRepairMyListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                // No reply at all: the spinner is hidden and a load-failure toast is shown, and
                // the list keeps what it had.
                progressbar.setVisibility(View.GONE);
                Toast.makeText(CompanyRepairMyListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Despite its parameter name, this receives the row's status TextView. States 0 to 4 and -1
     * each get their own label, all with the same background and text color.
     */
    private void setState(int state, TextView tvUserName) {

        switch (state) {
            case 0:
                tvUserName.setText("确认中");
                tvUserName.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
                tvUserName.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 1:
                tvUserName.setText("已派工");
                tvUserName.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
                tvUserName.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 2:
                tvUserName.setText("已完成");
                tvUserName.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
                tvUserName.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 3:
                tvUserName.setText("已回访");
                tvUserName.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
                tvUserName.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 4:
                tvUserName.setText("已评价");
                tvUserName.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
                tvUserName.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case -1:
                tvUserName.setText("已关闭");
                tvUserName.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
                tvUserName.setTextColor(getResources().getColor(R.color.color_white));
                break;
            // Any other state leaves the text and style the view already had, which on a recycled
            // row belong to the previous record.
            default:
                break;
        }

    }

    /**
     * Shows the +1/-1 label, plays the shared animation on it and hides it again one second later.
     */
    private void amintion(View view) {
        final View vi = view;
        vi.setVisibility(View.VISIBLE);
        vi.startAnimation(animation);
        // Each tap posts its own hide. If the same row is tapped twice within a second, the first
        // tap's runnable hides the label while the second animation is still playing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vi.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Likes one repair by id. The reply's status is not acted on, so only a missing reply or
     * unreadable JSON is reported.
     */
    class LoadFavoriteRepairTask extends AsyncTask<String, Void, JSONObject> {

        private String id;

        protected LoadFavoriteRepairTask(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {


                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyRepairMyListActivity.this)));
                // The id goes under favorite.repair.id here, while LoadUnRepairTask sends it as
                // plain id.
                parameters.add(new PostParameter("favorite.repair.id", id));


                BusinessHelper businessHelper = new BusinessHelper();
                result = businessHelper.call("favorite/repair", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    if (result.getInt("status") == Constants.SUCCESS) {
                    } else if (result.getInt("status") == Constants.FAIL) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CompanyRepairMyListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(CompanyRepairMyListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes the like on one repair. Like LoadFavoriteRepairTask, it only shows a toast when the
     * reply is missing or unreadable.
     */
    class LoadUnRepairTask extends AsyncTask<String, Void, JSONObject> {

        private String id;

        protected LoadUnRepairTask(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {

                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyRepairMyListActivity.this)));
                parameters.add(new PostParameter("id", id));


                BusinessHelper businessHelper = new BusinessHelper();
                result = businessHelper.call("favorite/unRepair", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    if (result.getInt("status") == Constants.SUCCESS) {
                    } else if (result.getInt("status") == Constants.FAIL) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CompanyRepairMyListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(CompanyRepairMyListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
