/*
 * Shows one user's profile page: a header with the user's photo, nickname and intro, followed by a
 * paged list of that user's neighbourhood topics fetched from the topic/search service. onCreate
 * reads the UserBean from the "bodyInfo" extra, builds the views, fills the header and starts the
 * first page load. Later pages are requested when the list's auto-load-more fires, with begin,
 * total and totalLinShi tracking page state. MyListAdapter renders topiclist with a layout chosen
 * by each topic's image count, and its click handlers open the image viewer, the delete dialog or
 * the topic detail screen. Row clicks save the clicked index in fields, and onActivityResult uses
 * that index to patch topiclist when the detail screen returns.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.UKImageLoader;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * Implements OnClickListener for the back bar and the header's send button. It implements
 * OnItemClickListener only to register with the list; that handler's body is empty.
 */
public class NeighbourBodyInfoActivity extends UIBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView tvmoreleft;
    private LinearLayout llmoreback, llSendMessage;
    private Button btnmoreright;
    /**
     * Scratch array holding the comma-split image URLs of the topic currently being bound in
     * MyListAdapter.getView.
     */
    private String imagelist[];
    private CustomListView cmlvBodyPrivate;
    private MyListAdapter myListAdapter;
    /**
     * 1-based page number sent as query.begin; loadMoreData raises it by one per request and
     * lowers it again when there is no network.
     */
    private int begin = 1;
    // 网络信息的总页数
    private int total = 1;
    /**
     * Count of pages requested so far, starting at 1 for the load onCreate starts. loadMoreData
     * requests another page only while this is below total.
     */
    private int totalLinShi = 1;
    /**
     * Topics shown in the list, in the order their pages arrived; each page appends, and the
     * dialog and onActivityResult edit it in place by index.
     */
    private List<Topic> topiclist = new ArrayList<Topic>();
    List<String> productImgList = new ArrayList<String>();
    private List<String> topicImagelist = new ArrayList<String>();
    /**
     * Points at the image list of the row MyListAdapter bound most recently; ImageAdapter reads
     * it, so its contents depend on bind order.
     */
    List<String> list = new ArrayList<String>();
    /**
     * True only when a user is logged in and the profile's id matches the stored user's id. It
     * switches the header button between posting and chatting and decides how noloadMore shows an
     * empty list.
     */
    private Boolean isMyself = false;
    private CircularImage ivUserPhoto;
    private TextView tvBodyName, tvBodyinfo, tvSendMessage;
    private View headview;
    private Handler mHandler;
    private int width = 720;
    private Context mContext;
    private Animation animation;
    /**
     * Placeholder that noloadMore shows when someone else's profile has no topics.
     */
    private View neighbourNoDataView;
    /**
     * Server id of the topic chosen for deletion, set by the row's delete click before the dialog
     * opens and read by LoadDeletTask.
     */
    private int DeleteTopic;
    private UserBean userBean;
    /**
     * Topic id that LoadFavoriteTask sends as favorite.topic.id.
     */
    private int favoriteId;
    private int positonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neighbour_bodyinfo_layout);
        // The profile shown comes only from this extra; fillData and LoadTopicSearchTask
        // dereference userBean, so the caller must supply it.
        userBean = (UserBean) getIntent().getSerializableExtra("bodyInfo");
        initContext();
        findView();
        fillData();
        // Requests page 1, since begin starts at 1; later pages come from loadMoreData.
        new LoadTopicSearchTask().execute();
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

        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        neighbourNoDataView = findViewById(R.id.neighbour_nodata_view);
        llmoreback.setOnClickListener(this);

        cmlvBodyPrivate = (CustomListView) findViewById(R.id.cmlvBodyPrivate);
        cmlvBodyPrivate.setOnItemClickListener(this);
        myListAdapter = new MyListAdapter(this);
        // Auto load-more is switched off while a page is pending and back on in
        // LoadTopicSearchTask.onPostExecute.
        cmlvBodyPrivate.setAutoLoadMore(true);
        cmlvBodyPrivate.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        // Created on the main thread, so the delayed runnable in loadMoreData runs there too and
        // can touch views.
        mHandler = new Handler();
        animation = AnimationUtils.loadAnimation(mContext, R.anim.nn);
        headview = getLayoutInflater().inflate(R.layout.body_info_head_layout, null);
        ivUserPhoto = (CircularImage) headview.findViewById(R.id.ivUserPhoto);
        tvBodyName = (TextView) headview.findViewById(R.id.tvBodyName);
        tvBodyinfo = (TextView) headview.findViewById(R.id.tvBodyinfo);
        llSendMessage = (LinearLayout) headview.findViewById(R.id.llSendMessage);
        llSendMessage.setOnClickListener(this);
        tvSendMessage = (TextView) headview.findViewById(R.id.tvSendMessage);
        // The header is added before setAdapter below; ListView before API 19 throws if a header
        // is added after an adapter is set. The header takes list position 0, so positions passed
        // to onItemClick are one higher than topiclist indices.
        cmlvBodyPrivate.addHeaderView(headview, null, true);
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setVisibility(View.GONE);
        cmlvBodyPrivate.setAdapter(myListAdapter);
    }

    @Override
    public void fillData() {
        super.fillData();
        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                userBean.getPhoto(), ivUserPhoto);
        tvBodyName.setText(userBean.getNickname());
        // When the intro is blank, the header keeps the layout's default text.
        if (!StringUtil.isBlank(userBean.getIntro() + "")) {
            tvBodyinfo.setText(userBean.getIntro() + "");
        }
        // Without a login there is no user to compare, so the page is treated as someone else's
        // and gets a generic title.
        if (SharedPrefUtil.checkLogin(mContext)) {
            // Matching ids mean viewers are on their own page: the header button becomes a
            // post-topic button and the title shows a details label.
            if (userBean.getId().equals(SharedPrefUtil.getUserBean(this).getId())) {
                isMyself = true;
                tvSendMessage.setText("发动态");
                tvmoreleft.setText("详细资料");
            } else {
                tvSendMessage.setText("发消息");
                tvmoreleft.setText(userBean.getNickname());
                isMyself = false;
            }
        } else {
            tvSendMessage.setText("发消息");
            tvmoreleft.setText("个人主页");
            isMyself = false;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.llSendMessage:
                // The location's SNS flag is stored as a string, and only the exact value "false"
                // blocks the action with a toast saying the neighbourhood feature is not open.
                if (SharedPrefUtil.getLocationSns(mContext).equals("false")) {
                    Toast.makeText(mContext, "该小区暂时未开通邻里功能", Toast.LENGTH_SHORT).show();
                } else {
                    // Both actions need a logged-in user; otherwise the login screen opens
                    // instead.
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        if (isMyself) {
                            // 跳转到发动态界面
                            Intent inputintent = new Intent(this, ReleaseTopicActivity.class);
                            startActivityForResult(inputintent, REFRESH);
                        } else {
                            // 发消息
                            Intent cintent = new Intent(mContext, ChatActivity.class);
                            // The chat screen is addressed by getEasemobId rather than getId. Each
                            // extra is concatenated with an empty string, so a null value becomes
                            // the text null rather than a null extra.
                            cintent.putExtra("userId", "" + userBean.getEasemobId());
                            cintent.putExtra("nickName", "" + userBean.getNickname());
                            cintent.putExtra("photo", "" + userBean.getPhoto());
                            cintent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                            startActivity(cintent);
                        }
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                }
                break;
        }
    }

    /**
     * click event for topic images
     */
    class MyOnClickListener implements View.OnClickListener {

        private List<String> urls = new ArrayList<String>();

        private int position;

        public MyOnClickListener(int pos, List<String> urls) {
            position = pos;
            this.urls = urls;
        }

        @Override
        public void onClick(View v) {
            ((CommonApplication) getApplicationContext()).sethmCache("neighbourImgList", urls);
            // The URL list was stored in the application cache under neighbourImgList on the line
            // above, so the viewer reads it from there; only the start index and flags travel in
            // the intent.
            Intent intent = new Intent(mContext, ViewPagerActivity.class);
            intent.putExtra("productName", "图片预览");
            intent.putExtra("fromNeighbour", true);
            intent.putExtra("position", position);
            startActivity(intent);
        }

    }

    /**
     * Each call creates a new listener holding this row's list, replacing whatever listener a
     * recycled image view had from an earlier row.
     */
    private void setOnClickListener(int position, View view, List<String> urls) {
        view.setOnClickListener(new MyOnClickListener(position, urls));
    }

    /**
     * Shows the view, plays the shared animation on it, then hides it one second later. The new
     * Handler is bound to the calling thread's looper, so this must be called from a thread with a
     * looper, such as the main thread.
     */
    private void amintion(final View vi) {
        vi.setVisibility(View.VISIBLE);
        vi.startAnimation(animation);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                vi.setVisibility(View.GONE);
            }

        }, 1000);
    }

    public void setListViewHeight(GridView gridView) {
        if (imageAdapter != null) {
            int totalHeight = 0;
            int rowCount;
            // getCount() / 3 is integer division, so Math.ceil receives a whole number and changes
            // nothing. For 3, 6 or 9 images the row count is count / 3; any other count adds one,
            // e.g. 5 images gives 5 / 3 = 1, plus 1 = 2 rows.
            if (imageAdapter.getCount() == 3 || imageAdapter.getCount() == 6
                    || imageAdapter.getCount() == 9) {
                rowCount = (int) Math.ceil(imageAdapter.getCount() / 3);
            } else {
                rowCount = ((int) Math.ceil(imageAdapter.getCount() / 3)) + 1;
            }

            for (int i = 0; i < rowCount; i++) {
                // Cell i stands in for row i. measure(0, 0) passes UNSPECIFIED specs, so each cell
                // reports its natural height, and the grid height becomes the sum.
                View listItem = imageAdapter.getView(i, null, gridView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            // The cast assumes the grid's parent gives it MarginLayoutParams; plain LayoutParams
            // would throw ClassCastException here.
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) params;
            mParams.setMargins(0, 0, 0, 0);
            gridView.setLayoutParams(params);
        }
    }

    protected void loadMoreData() {
        // Example with total = 3: after the first load totalLinShi is 1. The next two calls raise
        // it to 2 and 3 and fetch pages 2 and 3, and a fourth call finds 3 < 3 false and tells the
        // list there is nothing more.
        if (totalLinShi < total) {
            // 请求网络
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // begin moves only when this runnable runs, 500 ms after the call, and the
                    // task reads it on its background thread.
                    begin = begin + 1;
                    // Auto-load stays off until the task's onPostExecute turns it back on, so the
                    // list does not fire another load mid-request.
                    cmlvBodyPrivate.setAutoLoadMore(false);
                    if (NetUtil.checkNet(mContext)) {
                        new LoadTopicSearchTask().execute();
                    } else {
                        Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT)
                                .show();
                        // Both counters are rolled back so the next scroll retries the same page.
                        begin = begin - 1;
                        totalLinShi--;
                    }
                    // The list's loading footer is closed right away; the page itself arrives
                    // later through notifyDataSetChanged in the task.
                    cmlvBodyPrivate.onLoadMoreComplete();
                }
            }, 500);
            // Counted at once, before the runnable runs, so a second call during the 500 ms delay
            // is checked against the new count.
            totalLinShi++;
        } else {
            // Reached once every page up to total has been requested.
            cmlvBodyPrivate.onNoLoadMore(1);
        }
    }

    /**
     * Public hook with the same effect as the list's load-more listener.
     */
    public void onLoadMore() {
        loadMoreData();
    }

    public void loadComplete() {
        cmlvBodyPrivate.onLoadMoreComplete();
    }

    /**
     * Row taps are handled by the listener each row binds on llNeighbourInfo, so this stays empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Request code for ReleaseTopicActivity. onActivityResult switches on the result code, not the
     * request code.
     */
    public static final int REFRESH = 1121;
    /**
     * Used both as the request code for the detail screen and as the result code meaning the topic
     * was deleted.
     */
    public static final int DELETEPOSTION = 123;
    public static final int COMMENTCHANGE = 2323;
    /**
     * COMMENTCHANGE and COMMENT are checked only as result codes. On COMMENT this activity reads
     * the comment delta from Constants.COMMENTNUM and the like state from Constants.COMMENTLIKE.
     */
    private static final int COMMENT = 4213;
    /**
     * Index in topiclist of the row last opened in the detail screen; indexcomment holds the same
     * value. Both are set in the row click handler.
     */
    private int DeletPosition;
    private int indexcomment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so any screen returning one of these codes triggers the
        // edit at the saved index, whatever request started it.
        switch (resultCode) {
            case DELETEPOSTION: // -------------------帖子删除返回数据----------------|
                // Removes by index, so it relies on topiclist not having shifted since the detail
                // screen was opened.
                topiclist.remove(DeletPosition);
                myListAdapter.notifyDataSetChanged();
                break;
            // Adds exactly one comment to the saved row.
            case COMMENTCHANGE: // -------------------评论数据变化，通知adapter刷新----------------|
                topiclist.get(indexcomment).setCommentSize(
                        topiclist.get(indexcomment).getCommentSize() + 1);
                myListAdapter.notifyDataSetChanged();
                break;
            case COMMENT: // -------------------评论数据变化，通知adapter刷新----------------|
                // The like count is stored as a string and parsed here; a non-numeric value throws
                // NumberFormatException.
                int i = Integer.parseInt(topiclist.get(DeletPosition).getLikeSize());
                topiclist.get(DeletPosition).setCommentSize(
                        topiclist.get(DeletPosition).getCommentSize() + Constants.COMMENTNUM);
                // Reset after use so a later return does not add the same delta twice.
                Constants.COMMENTNUM = 0;

                // The ! applies to COMMENTLIKE alone, so this runs only when Constants.COMMENTLIKE
                // no longer matches the topic's stored isLike. The topic then takes COMMENTLIKE's
                // value, and its like count moves by one.
                if (!Constants.COMMENTLIKE == topiclist.get(DeletPosition).getIsLike()) {
                    if (Constants.COMMENTLIKE) {
                        topiclist.get(DeletPosition).setIsLike(true);
                        topiclist.get(DeletPosition).setLikeSize((i - 1) + "");
                    } else {
                        topiclist.get(DeletPosition).setIsLike(false);
                        topiclist.get(DeletPosition).setLikeSize((i + 1) + "");
                    }
                }

                myListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 显示删除二次确认的对话框
     */
    public void showDeletDialog(final int indx) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("是否删除");
        // The positive button carries the cancel label and only dismisses; the negative button
        // carries the confirm label and deletes.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 通过listview的条目索引，删除选中条目以及对应的数据源中的数据
                topiclist.remove(indx);
                myListAdapter.notifyDataSetChanged();
                Constants.TIPICREFRESH = true;
                // The task sends DeleteTopic, set by the row's delete click before this dialog
                // opened, not indx. The row is already gone from the list before the server
                // answers.
                new LoadDeletTask().execute();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 动态为空时，显示无数据提示UI
     */
    public void noloadMore() {
        // Does nothing while topiclist has entries. For an empty own profile it uses the
        // no-argument onNoLoadMore and keeps the placeholder hidden; for anyone else's it uses
        // onNoLoadMore(1) and shows the placeholder.
        if (topiclist == null || topiclist.size() == 0) {
            if (isMyself) {
                cmlvBodyPrivate.onNoLoadMore();
                neighbourNoDataView.setVisibility(View.GONE);
            } else {
                cmlvBodyPrivate.onNoLoadMore(1);
                neighbourNoDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 获取用户动态
    class LoadTopicSearchTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null when the call throws SystemException; onPostExecute then treats null as a
            // failure and shows a toast.
            JSONObject result = null;
            try {
                List<PostParameter> parameter = new ArrayList<PostParameter>();
                parameter.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(mContext)));
                parameter.add(new PostParameter("query.locationId", SharedPrefUtil
                        .getLocationId(mContext)));
                // Filters by the profile's user id, not the logged-in user's, and by the stored
                // location id.
                parameter.add(new PostParameter("query.userId", userBean.getId()));
                parameter.add(new PostParameter("query.begin", begin));
                // Newest first: sorted by addTime with desc set to true.
                parameter.add(new PostParameter("query.order", "addTime"));
                parameter.add(new PostParameter("query.desc", true));
                result = new BusinessHelper().call("topic/search", parameter);
            } catch (SystemException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Re-enabled before anything else so load-more works again whatever the response
            // holds.
            cmlvBodyPrivate.setAutoLoadMore(true);

            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // Pages are appended and never replaced, and nothing removes duplicates if
                        // the same page arrives twice.
                        topiclist.addAll(Topic.constractList(result.getJSONArray("topics")));
                        // Each response's totalPage overwrites total, which loadMoreData compares
                        // with totalLinShi.
                        total = result.getInt("totalPage");
                        if (total == 1) {
                            noloadMore();
                        }
                        myListAdapter.notifyDataSetChanged();
                        progressbar.setVisibility(View.GONE);
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        progressbar.setVisibility(View.GONE);
                        noloadMore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "评论加载失败", Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "评论加载失败", Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs for any non-null response, even after an exception, so an empty list
                    // gets the no-data state in every such case.
                    noloadMore();
                }
            } else {
                // Null comes from a SystemException in doInBackground or from a null reply from
                // the call.
                Toast.makeText(context, "评论加载失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 删除动态
    class LoadDeletTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameter = new ArrayList<PostParameter>();
                parameter.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(mContext)));
                // DeleteTopic is read when the task runs, so it holds the id from the most recent
                // delete click.
                parameter.add(new PostParameter("id", DeleteTopic));
                result = new BusinessHelper().call("topic/delete", parameter);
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
                    // Both status branches are empty: on SUCCESS or FAIL the UI stays as is,
                    // because the dialog already removed the row.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {

                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 收藏
    class LoadFavoriteTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameter = new ArrayList<PostParameter>();
                parameter.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(mContext)));
                parameter.add(new PostParameter("favorite.topic.id", favoriteId));
                // Posts to favorite/topic with the token and favoriteId.
                result = new BusinessHelper().call("favorite/topic", parameter);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // As in LoadDeletTask, only a null reply or a JSON error produces a toast; both status
            // branches leave the UI unchanged.
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {

                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Read by setListViewHeight, which does nothing while this is null.
     */
    private ImageAdapter imageAdapter;

    /**
     * Grid adapter with a fixed number of image cells. id is kept for the click handler, which
     * looks up topiclist at id + 1.
     */
    class ImageAdapter extends BaseAdapter {

        private int id;

        private int size;

        public ImageAdapter(int id, int imgNum) {
            this.id = id;
            size = imgNum;
        }

        public int getCount() {
            return size;
        }

        /**
         * Items are identified only by position; the URLs come from the outer list field.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderImage viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.image_load_item_layout, null);
                viewHolder = new ViewHolderImage();
                viewHolder.ivtopicload = (ImageView) convertView.findViewById(R.id.ivtopicload);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderImage) convertView.getTag();
            }
            // list is the outer field last set by MyListAdapter.getView, so the cells show that
            // row's images. Each position must stay below list.size(); "!list.jpg" is appended to
            // pick the list-size variant.
            if (list.size() > 0) {
                viewHolder.ivtopicload.setVisibility(View.VISIBLE);
                ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                        list.get(position) + "!list.jpg", viewHolder.ivtopicload);

            } else {
                viewHolder.ivtopicload.setVisibility(View.GONE);

            }

            final ImageView img = viewHolder.ivtopicload;
            viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<String> tempImgs = new ArrayList<String>();
                    // The viewer's list is rebuilt from the topic's comma-separated imgs string
                    // rather than taken from list.
                    String[] temourls = topiclist.get(id + 1).getImgs().split(",");
                    for (int i = 0; i < temourls.length; i++) {
                        tempImgs.add(temourls[i]);
                    }
                    ((CommonApplication) getApplicationContext()).sethmCache("neighbourImgList",
                            tempImgs);

                    // The shown bitmap is sent only when the view holds one. Otherwise the
                    // viewer opens without it.
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    if (img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null) {
                        Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        intent.putExtra("bitmap", baos.toByteArray());
                    }
                    intent.putExtra("productName", "图片预览");
                    intent.putExtra("fromNeighbour", true);
                    // This cell's index, which the viewer uses as its start page.
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Binds one topic per row, using one of five layouts picked by how many images the topic has.
     */
    private class MyListAdapter extends BaseAdapter {
        /**
         * Layout kinds by image count: 0 to 3 images map to the matching type, and 4 or more map
         * to view_type4.
         */
        private static final int view_type_null = 0;
        private static final int view_type1 = 1;
        private static final int view_type2 = 2;
        private static final int view_type3 = 3;
        private static final int view_type4 = 4;
        /**
         * topic and type are scratch fields overwritten on every getView call; they describe only
         * the row being bound.
         */
        Topic topic;
        private int type;
        /**
         * Shadows the activity's mContext. It holds the context passed to the constructor, which
         * is the activity.
         */
        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return topiclist.size();
        }

        /**
         * Counts outside 0 to 3 keep the default, so 4 and 9 images both give view_type4. A topic
         * with 5 images shows the first four and a count label of five.
         */
        private int viewType(int num) {
            int vtype = view_type4;
            switch (num) {
                case 0:
                    vtype = view_type_null;
                    break;
                case 1:
                    vtype = view_type1;
                    break;
                case 2:
                    vtype = view_type2;
                    break;
                case 3:
                    vtype = view_type3;
                    break;

            }
            return vtype;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            topic = topiclist.get(position);
            // Each bind gets its own list, so the click listeners attached below keep this row's
            // images after later rows are bound.
            topicImagelist = new ArrayList<String>();
            if (!StringUtil.isBlank(topiclist.get(position).getImgs() + "")) {
                // Images arrive as one comma-separated string; each piece becomes one URL in this
                // row's list.
                imagelist = topiclist.get(position).getImgs().split(",");
                for (int i = 0; i < imagelist.length; i++) {
                    topicImagelist.add(imagelist[i]);
                }
                type = viewType(topicImagelist.size());
            } else {
                // A single empty placeholder gives image-less rows a one-entry list; the type
                // still comes from a count of 0.
                topicImagelist.add("");
                type = viewType(0);
            }
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getView(type);
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // BaseAdapter reports a single view type here, so ListView may hand back a row
                // built for any image count. Each case checks which of iv1 to iv4 the holder found
                // and inflates a new row when they do not match. For example, a two-image topic
                // needs iv1 and iv2 present and iv3 absent.
                viewHolder = (ViewHolder) convertView.getTag();
                switch (type) {
                    case view_type_null:
                        if (viewHolder.iv1 != null) {
                            convertView = getView(type);
                            viewHolder = (ViewHolder) convertView.getTag();
                        }

                        break;
                    case view_type1:
                        if (viewHolder.iv1 == null || viewHolder.iv2 != null) {
                            convertView = getView(type);
                            viewHolder = (ViewHolder) convertView.getTag();

                        }
                        break;
                    case view_type2:
                        if (viewHolder.iv1 == null || viewHolder.iv2 == null
                                || viewHolder.iv3 != null) {
                            convertView = getView(type);
                            viewHolder = (ViewHolder) convertView.getTag();
                        }

                        break;
                    case view_type3:
                        if (viewHolder.iv1 == null || viewHolder.iv2 == null
                                || viewHolder.iv3 == null || viewHolder.iv4 != null) {
                            convertView = getView(type);
                            viewHolder = (ViewHolder) convertView.getTag();
                        }

                        break;
                    // Accepts any recycled holder that has iv4.
                    case view_type4:
                        if (viewHolder.iv4 == null) {
                            convertView = getView(type);
                            viewHolder = (ViewHolder) convertView.getTag();
                        }

                        break;
                }
            }
            // The location name comes from the nested location object when present, otherwise from
            // the topic's own locationName.
            viewHolder.tvLocationName.setText(topiclist.get(position).getLocation() == null ? topiclist
                    .get(position).getLocationName() : topiclist.get(position).getLocation()
                    .getName());
            if (StringUtil.isBlank(topic.getType() + "")) {
                viewHolder.tvType.setVisibility(View.GONE);
            } else {
                viewHolder.tvType.setVisibility(View.VISIBLE);
                viewHolder.tvType.setText(topic.getType());
            }
            // 时间判断
            if (position > 0) {
                // When DateUtil.isComDay matches this topic's addTime with the previous row's,
                // month, day and location are hidden with INVISIBLE rather than GONE, so the row
                // keeps its layout. Row 0 has no row above and skips this check.
                if (DateUtil.isComDay(topic.getAddTime(), topiclist.get(position - 1).getAddTime())) {
                    viewHolder.tvTimeMonth.setVisibility(View.INVISIBLE);
                    viewHolder.tvTimeDay.setVisibility(View.INVISIBLE);
                    viewHolder.tvLocationName.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.tvTimeMonth.setVisibility(View.VISIBLE);
                    viewHolder.tvTimeDay.setVisibility(View.VISIBLE);
                    viewHolder.tvLocationName.setVisibility(View.VISIBLE);
                }
            }
            DateUtil.parseDate(topic.getAddTime(), mContext, viewHolder.tvTimeMonth,
                    viewHolder.tvTimeDay);
            // 表情问题
            String str = topiclist.get(position).getContent();
            // Emoji codes in the content become small smiley spans. On any of the caught
            // exceptions setText is skipped, so the view keeps the text it already had.
            try {
                if (!StringUtil.isBlank(str)) {

                    viewHolder.tvCountent.setText(SmileUtils.getSmallSmiledText(mContext, str));

                } else {
                    viewHolder.tvCountent.setText("");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The delete link shows only to a logged-in viewer who wrote the topic.
            if (SharedPrefUtil.checkLogin(mContext)) {
                if (topiclist.get(position).getUser().getId()
                        .equals(SharedPrefUtil.getUserBean(mContext).getId())) {
                    viewHolder.tvBodyinfoDelet.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvBodyinfoDelet.setVisibility(View.GONE);
                }

            } else {
                viewHolder.tvBodyinfoDelet.setVisibility(View.GONE);
            }

            viewHolder.tvBodyinfoDelet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server id is stored for LoadDeletTask, while the list index goes to the
                    // dialog, which removes the row locally.
                    DeleteTopic = topiclist.get(position).getId();
                    showDeletDialog(position);
                }
            });
            viewHolder.llNeighbourInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailintent = new Intent(mContext,
                            NeighbourBodyPostDetailActivity.class);
                    // These values must be set before the detail screen opens, because
                    // onActivityResult reads DeletPosition, indexcomment and COMMENTLIKE when it
                    // returns. The topic itself travels through the "postDetail" cache.
                    DeletPosition = position;
                    indexcomment = position;
                    ((CommonApplication) getApplicationContext()).sethmCache("postDetail",
                            topiclist.get(position));
                    Constants.COMMENTLIKE = topiclist.get(position).getIsLike();
                    startActivityForResult(detailintent, DELETEPOSTION);
                }
            });

            // Hands this row's list to the outer field that ImageAdapter reads.
            list = topicImagelist;
            switch (type) {
                case view_type_null:
                    // Rows without images hide the count label.
                    viewHolder.tvNum.setVisibility(View.GONE);
                    break;
                case view_type1:
                    // Each type requests a server image variant by URL suffix: one image uses
                    // middle size, two use 200x400, three use one 200x400 and two list-size, and
                    // four or more use list-size.
                    UKImageLoader.loadImage(viewHolder.iv1, (list.get(0) + "!middle.jpg"));
                    setOnClickListener(0, viewHolder.iv1, topicImagelist);
                    // The count label uses the full list size, which can exceed the four images
                    // shown.
                    viewHolder.tvNum.setText("共" + topicImagelist.size() + "张");
                    break;
                case view_type2:
                    UKImageLoader.loadImage(viewHolder.iv1, (list.get(0) + "!200x400.jpg"));
                    UKImageLoader.loadImage(viewHolder.iv2, (list.get(1) + "!200x400.jpg"));
                    setOnClickListener(0, viewHolder.iv1, topicImagelist);
                    setOnClickListener(1, viewHolder.iv2, topicImagelist);
                    viewHolder.tvNum.setText("共" + topicImagelist.size() + "张");
                    break;
                case view_type3:

                    UKImageLoader.loadImage(viewHolder.iv1, (list.get(0) + "!200x400.jpg"));
                    UKImageLoader.loadImage(viewHolder.iv2, (list.get(1) + "!list.jpg"));
                    UKImageLoader.loadImage(viewHolder.iv3, (list.get(2) + "!list.jpg"));
                    setOnClickListener(0, viewHolder.iv1, topicImagelist);
                    setOnClickListener(1, viewHolder.iv2, topicImagelist);
                    setOnClickListener(2, viewHolder.iv3, topicImagelist);
                    viewHolder.tvNum.setText("共" + topicImagelist.size() + "张");
                    break;
                case view_type4:
                    UKImageLoader.loadImage(viewHolder.iv1, (list.get(0) + "!list.jpg"));
                    UKImageLoader.loadImage(viewHolder.iv2, (list.get(1) + "!list.jpg"));
                    UKImageLoader.loadImage(viewHolder.iv3, (list.get(2) + "!list.jpg"));
                    UKImageLoader.loadImage(viewHolder.iv4, (list.get(3) + "!list.jpg"));
                    setOnClickListener(0, viewHolder.iv1, topicImagelist);
                    setOnClickListener(1, viewHolder.iv2, topicImagelist);
                    setOnClickListener(2, viewHolder.iv3, topicImagelist);
                    setOnClickListener(3, viewHolder.iv4, topicImagelist);
                    viewHolder.tvNum.setText("共" + topicImagelist.size() + "张");
                    break;
            }

            return convertView;
        }

        /**
         * Inflates the layout for a type and caches its children in a ViewHolder. findViewById
         * returns null for ids absent from a layout, and getView(int, View, ViewGroup) checks
         * those nulls to decide whether a recycled row fits.
         */
        private View getView(int type) {
            View convertView = null;
            switch (type) {
                case view_type_null:
                    // Layout 5 is the one used for topics with no images.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.neighbour_bodyinfo_item_layout5, null);
                    break;
                case view_type1:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.neighbour_bodyinfo_item_layout1, null);
                    break;
                case view_type2:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.neighbour_bodyinfo_item_layout2, null);
                    break;
                case view_type3:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.neighbour_bodyinfo_item_layout3, null);
                    break;
                case view_type4:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.neighbour_bodyinfo_item_layout4, null);
                    break;
            }
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvLocationName = (TextView) convertView.findViewById(R.id.tvLocationName);
            viewHolder.tvTimeMonth = (TextView) convertView.findViewById(R.id.tvTimeMonth);
            viewHolder.tvTimeDay = (TextView) convertView.findViewById(R.id.tvTimeDay);
            viewHolder.tvCountent = (TextView) convertView.findViewById(R.id.tvCountent);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
            viewHolder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
            viewHolder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);
            // The count label is found under the id iv_num.
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.iv_num);

            viewHolder.llNeighbourInfo = (LinearLayout) convertView
                    .findViewById(R.id.llNeighbourInfo);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            viewHolder.tvBodyinfoDelet = (TextView) convertView.findViewById(R.id.tvBodyinfoDelet);
            viewHolder.tvBodyinfoDelet = (TextView) convertView.findViewById(R.id.tvBodyinfoDelet);
            convertView.setTag(viewHolder);
            return convertView;
        }
    }

    /**
     * Cached child views of one row. iv1 to iv4 are null where the row's layout has no such image
     * slot, and that pattern marks the layout kind.
     */
    static final class ViewHolder {
        TextView tvLocationName, tvTimeMonth, tvTimeDay, tvType, tvCountent, tvNum,
                tvBodyinfoDelet;
        ImageView iv1, iv2, iv3, iv4;
        LinearLayout llNeighbourInfo;
    }

    /**
     * Cached image view of one ImageAdapter cell.
     */
    static final class ViewHolderImage {
        ImageView ivtopicload;
    }

}
