/*
 * Shows one neighbourhood topic taken from the application cache, with its author,
 * emoticon-rendered text, like and comment counts, images and a paged list of comments, and lets
 * the user like, comment on, report or delete it. onCreate reads the topic, findView builds every
 * view (the list header, the popup menu and the emoticon panel through initFace,
 * getPagerChildViews and getGridChildView), and fillData writes the topic into the header.
 * LoadTopicCommentTask fetches comment page `begin` and appends it to topicCommentList, which
 * MyListAdapter renders; the paging counters begin, total and totalLinShi, together with
 * pageStart, are shared by loadMoreData, the fetch task and LoadCommentSaveTask. Like and comment
 * changes are also written into the "list" entry of CustomSharedPref and into Constants flags and
 * setResult, so the calling screen can pick them up. The topic must be cached before onCreate
 * runs, and findView must run before fillData because fillData writes into the views it finds.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FaceMenuAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.TopicComment;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.chat.adapter.ExpressionAdapter;
import com.renlera.yinwan.chat.adapter.ExpressionPagerAdapter;
import com.renlera.yinwan.chat.utils.SmileUtils;
import com.renlera.yinwan.chat.widget.ExpandGridView;
import com.renlera.yinwan.chat.widget.PasteEditText;
import com.renlera.yinwan.chat.widget.TextPopupWindow;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.AppUtil;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.ChildPagerView;
import com.renlera.yinwan.widget.CircularImage;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * One onClick handles taps from the activity's own views, the list header and the popup menu, and
 * it tells them apart by view id.
 */
public class NeighbourBodyPostDetailActivity extends UIBaseActivity implements View.OnClickListener {

    /**
     * Result code set after a like toggle or a saved comment, so the caller knows the topic's
     * counts changed.
     */
    private static final int COMMENT = 4213;

    /**
     * Result code set once the user confirms deletion, just before the activity finishes.
     */
    public static final int REMOVEPOSITION = 123;

    private LinearLayout llNeighbourclick;

    private Button btnmoreright;

    private LinearLayout llmoreback;

    private TextView tvmoreleft;

    private TextView tvCommentCount;

    private TextView etCountent;

    private TextView tvAddTime;

    private TextView tvUserName;

    private CircularImage ivnUserPhoto;

    private GridView gvTopicImage;

    private ImageView ivAgreeCount;

    private ImageView ivComment;

    private TextView tvAgreeCount;

    private CustomListView cmlvBodyPostReview;

    private MyListAdapter myListAdapter;

    private PasteEditText mEditTextContent;

    private Button btnComment;

    private ImageView ivSmileImage;

    private LinearLayout llSmileMore;

    private List<String> reslist;

    private ImageView ivKeySelect;

    private Handler mHandler;

    private Topic topic;

    private PopupWindow popupWindow;

    private View popupView;

    private View content;

    private LinearLayout llpopup;

    private LinearLayout llWarn;

    private LinearLayout llDelet;

    private LinearLayout extendContainerLayout;

    // 隐藏的表情選擇框
    private LinearLayout extendfaceContainerLayout;

    private Button input_bar_extend_face_send;

    private HorizontalScrollView faceMenuScroll;

    private ViewPager faceLayoutPager;

    private GridView faceGrid;

    private FaceMenuAdapter faceMenuAdapter;

    /**
     * One-based number of the comment page sent as query.begin; loadMoreData raises it before each
     * further fetch and lowers it again when offline.
     */
    private int begin = 1;

    /**
     * Page count from the last response's totalPage; starting at 1 means no further page is tried
     * until a response reports more.
     */
    private int total = 1;

    /**
     * Number of pages requested so far, compared with total in loadMoreData; with total 3, further
     * loads run while it is 1 and 2, then loading stops.
     */
    private int totalLinShi = 1;

    private NeighbourBodyPostDetailActivity myContext = null;

    /**
     * Trimmed comment text captured on the UI thread when Send is tapped and read later by
     * LoadCommentSaveTask on its background thread.
     */
    private String commenttext;

    /**
     * Every comment loaded so far across all pages, in fetch order; MyListAdapter reads it
     * directly.
     */
    private List<TopicComment> topicCommentList = new ArrayList<>();

    // 最近一页评论在列表中的起始位置
    private int pageStart = 0;

    List<String> productImgList = new ArrayList<String>();

    private View headview;

    private ImageView ivOnleOneDetail;

    /**
     * Image URLs or paths split from the topic's comma-separated imgs value, or one empty string
     * when there are none, so index 0 always exists.
     */
    private List<String> topicImagelist = new ArrayList<String>();

    private String[] imagelist;

    private ImageAdapter imageAdapter;

    /**
     * List that ImageAdapter renders and that is handed to the image viewer through the cache;
     * fillData points it at topicImagelist.
     */
    List<String> list = new ArrayList<String>();

    /**
     * Set when a comment is sent so the next page load scrolls the list to its end; cleared after
     * that scroll.
     */
    private Boolean isListSelection = false;

    /**
     * Paths of extra emoticon menu icons; getFaceMenuImages decodes one bitmap per entry, and when
     * the list is null or empty only the built-in icon is used.
     */
    private List<String> folderBannerList;

    private List<String> folderList;

    private Animation animation;

    private TextView tvAnimationAdd;

    /**
     * Static copy of the stored "list" of topics; it is reloaded from CustomSharedPref before each
     * like or comment update and written back afterwards.
     */
    private static List<Topic> topiclist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.neighbour_body_postdetail_layout);
        myContext = this;
        // The topic is handed over through the application cache under "postDetail" and is never
        // checked for null. The caller must store it before starting this activity. onDestroy
        // removes the entry once the screen finishes.
        topic = (Topic) ((CommonApplication) getApplicationContext()).gethmCache("postDetail");
        findView();
        fillData();
        // A topic whose getIssucess() is false is handled as local data here: no comments are
        // fetched, and elsewhere the like, delete and image paths treat it the same way.
        if (NetUtil.checkNet(NeighbourBodyPostDetailActivity.this)) {
            if (topic.getIssucess()) {
                new LoadTopicCommentTask().execute();
            }
        } else {
            Toast.makeText(myContext, R.string.NoSignalException,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void findView() {
        super.findView();
        // The popup menu content is inflated once; its rows get their listeners here, and
        // initPopWindow wraps the same view in a new PopupWindow on each open.
        popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.neighbour_detail_popu_layout,
                null);
        llNeighbourclick = (LinearLayout) popupView.findViewById(R.id.llNeighbourclick);
        llNeighbourclick.setOnClickListener(this);
        // Anchor below which initPopWindow shows the popup.
        llpopup = (LinearLayout) findViewById(R.id.llpopup);

        llWarn = (LinearLayout) popupView.findViewById(R.id.llWarn);
        llWarn.setOnClickListener(this);
        llDelet = (LinearLayout) popupView.findViewById(R.id.llDelet);
        llDelet.setOnClickListener(this);

        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setOnClickListener(this);

        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("邻里详情");

        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);

        // Comments list with automatic load-more; reaching the end calls loadMoreData, which
        // decides whether another page exists.
        cmlvBodyPostReview = (CustomListView) findViewById(R.id.cmlvBodyPostReview);
        myListAdapter = new MyListAdapter(this);
        cmlvBodyPostReview.setAdapter(myListAdapter);
        cmlvBodyPostReview.setAutoLoadMore(true);
        cmlvBodyPostReview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        imageAdapter = new ImageAdapter(myContext);
        // The topic itself is a header of the comments list, so it scrolls with the comments and
        // occupies list position 0 ahead of the first comment.
        headview = getLayoutInflater().inflate(R.layout.neighbour_head_layout, null);
        gvTopicImage = (GridView) headview.findViewById(R.id.gvTopicImage);
        gvTopicImage.setAdapter(imageAdapter);

        ivOnleOneDetail = (ImageView) headview.findViewById(R.id.ivOnleOne);
        ivOnleOneDetail.setOnClickListener(this);
        tvAnimationAdd = (TextView) headview.findViewById(R.id.tvAnimationAdd);
        // Animation played by amintion on the floating +1 or -1 label when a like is toggled.
        animation = AnimationUtils.loadAnimation(NeighbourBodyPostDetailActivity.this, R.anim.nn);
        cmlvBodyPostReview.addHeaderView(headview, null, true);
        ivAgreeCount = (ImageView) headview.findViewById(R.id.ivAgree);
        ivAgreeCount.setOnClickListener(this);
        ivnUserPhoto = (CircularImage) headview.findViewById(R.id.ivUserPhoto);
        ivnUserPhoto.setOnClickListener(this);
        tvUserName = (TextView) headview.findViewById(R.id.tvUserName);
        tvAddTime = (TextView) headview.findViewById(R.id.tvAddTime);
        etCountent = (TextView) headview.findViewById(R.id.tvCountent);

        // 点赞
        tvAgreeCount = (TextView) headview.findViewById(R.id.tvAgreeCount);
        tvCommentCount = (TextView) headview.findViewById(R.id.tvCommentCount);
        ivComment = (ImageView) headview.findViewById(R.id.ivComment);
        ivComment.setOnClickListener(this);
        mHandler = new Handler();
        mEditTextContent = (PasteEditText) findViewById(R.id.topiccomment_edit);

        // Enables and colours the emoticon-panel send button only while the input holds text; that
        // button is assigned in initFace, which runs before any text change can occur.
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    mEditTextContent.requestFocus();
                    input_bar_extend_face_send.setClickable(true);
                    input_bar_extend_face_send.setBackgroundColor(getResources().getColor(
                            R.color.bottom_text_lightblue));
                } else {
                    input_bar_extend_face_send.setClickable(false);
                    input_bar_extend_face_send.setBackgroundColor(getResources().getColor(
                            R.color.color_tv_pressed));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivSmileImage = (ImageView) findViewById(R.id.ivSmileImage);
        ivKeySelect = (ImageView) findViewById(R.id.ivKeySelect);
        ivSmileImage.setOnClickListener(this);
        ivKeySelect.setOnClickListener(this);
        llSmileMore = (LinearLayout) findViewById(R.id.llSmileMore);
        // reslist must be filled before initFace, because getGridChildView slices it into pages of
        // 20 emoticon names.
        reslist = SmileUtils.getDefaultExpressionRes(105);
        initFace();
        btnComment = (Button) findViewById(R.id.btnComment);
        btnComment.setOnClickListener(this);

    }

    /**
     * Builds six emoticon grid pages, indexes 0 to 5; with 105 names in reslist, pages 0 to 4 each
     * get 20 names and page 5 gets the last 5, each page followed by a delete key.
     */
    private List<View> getPagerChildViews() {
        List<View> result = new ArrayList<>();
        View gv0 = getGridChildView(0);
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        View gv3 = getGridChildView(3);
        View gv4 = getGridChildView(4);
        View gv5 = getGridChildView(5);
        result.add(gv0);
        result.add(gv1);
        result.add(gv2);
        result.add(gv3);
        result.add(gv4);
        result.add(gv5);
        return result;
    }

    /**
     * Builds the emoticon panel: an outer ViewPager holding one ChildPagerView that pages through
     * the six grids, plus a horizontal strip of menu icons; a tap on menu icon i moves the outer
     * pager to page i, and fatherPagerChangeListener keeps the strip in step in the other
     * direction.
     */
    private void initFace() {
        input_bar_extend_face_send = (Button) findViewById(R.id.input_bar_extend_face_send);
        extendContainerLayout = (LinearLayout) findViewById(R.id.input_bar_container);
        extendfaceContainerLayout = (LinearLayout) extendContainerLayout.findViewById(R.id.input_bar_extend_face_container);
        faceLayoutPager = (ViewPager) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_vpager);
        ChildPagerView facePagerView = new ChildPagerView(NeighbourBodyPostDetailActivity.this, new ExpressionPagerAdapter(getPagerChildViews()));
        List<View> pagers = new ArrayList<View>();
        pagers.add(facePagerView);
        faceLayoutPager.setAdapter(new ExpressionPagerAdapter(pagers));
        faceLayoutPager.setOnPageChangeListener(fatherPagerChangeListener);

        faceMenuScroll = (HorizontalScrollView) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_menu_horscroll);
        faceGrid = (GridView) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_menu_grid);
        faceMenuScroll.setRight(-11);
        faceMenuScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The strip grid is 60dp wide per menu icon and 48dp high; with only the built-in icon
        // that is 60 by 48dp.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(AppUtil.dip2px(this, 60.0F * getFaceMenuImages().size()), AppUtil.dip2px(this, 48.0F));
        faceGrid.setLayoutParams(param);
        faceMenuAdapter = new FaceMenuAdapter(this, 0);
        faceMenuAdapter.setImages(getFaceMenuImages());
        faceGrid.setAdapter(faceMenuAdapter);
        // One column per icon keeps every menu icon in a single row inside the horizontal scroll
        // view.
        faceGrid.setNumColumns(faceMenuAdapter.getCount());
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                faceMenuAdapter.setCurrFocusId(position);
                faceMenuAdapter.notifyDataSetChanged();
                faceLayoutPager.setCurrentItem(position);
            }
        });
        findViewById(R.id.input_bar_extend_face_send).setOnClickListener(this);
    }

    /**
     * The built-in smiley_0 icon is always first; folder icons follow in order, and files that
     * fail to decode are skipped, so the result can be shorter than folderBannerList plus one.
     */
    private List<Bitmap> getFaceMenuImages() {
        List<Bitmap> list = new ArrayList<Bitmap>();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.smiley_0);
        list.add(bmp);
        if (folderBannerList != null && folderBannerList.size() > 0) {
            for (int i = 0; i < folderBannerList.size(); i++) {
                bmp = BitmapFactory.decodeFile(folderBannerList.get(i));
                if (bmp != null)
                    list.add(bmp);
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * For a logged-in user the report row is hidden on their own topic and the delete row on
     * anyone else's; logged out, both rows stay and each leads to LoginActivity. The rows belong
     * to the reused popupView, so the visibility persists across popups.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPrefUtil.checkLogin(myContext)) {
            if (topic.getUser().getId().equals(SharedPrefUtil.getUserBean(myContext).getId())) {
                llWarn.setVisibility(View.GONE);
            } else {
                llDelet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void fillData() {
        super.fillData();
        // Comments cannot be sent on a topic whose getIssucess() is false, so the send button is
        // made unclickable and greyed.
        if (!topic.getIssucess()) {
            btnComment.setClickable(false);
            btnComment.setBackgroundResource(R.drawable.bg_grey_pressed);
        }
        // Anonymity is compared as text, so only a value that prints as "true" hides the author
        // name and photo and disables the photo tap.
        if (("" + topic.getAnonymous()).equals("true")) {
            tvUserName.setText("匿名用户");
            ivnUserPhoto.setClickable(false);
            ivnUserPhoto.setBackgroundResource(R.drawable.default_avatar);
        } else {
            ivnUserPhoto.setClickable(true);
            tvUserName.setText(topic.getUser().getNickname());
            ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                    topic.getUser().getPhoto(), ivnUserPhoto);
        }
        tvAddTime.setText(topic.getAddTime());
        String str = topic.getContent();
        try {
            // The text goes through SmileUtils.getSmiledText so that emoticon codes show as
            // images; any of the listed exceptions is printed and the view keeps its previous
            // state.
            if (!StringUtil.isBlank(str)) {
                etCountent.setVisibility(View.VISIBLE);
                etCountent.setText(SmileUtils.getSmiledText(this, str),
                        TextView.BufferType.SPANNABLE);
            } else {
                etCountent.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A long press shows the raw topic text in a TextPopupWindow anchored at the root layout.
        etCountent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                content = findViewById(R.id.root_layout);
                TextPopupWindow mPopupWindow = new TextPopupWindow(
                        NeighbourBodyPostDetailActivity.this, topic.getContent());
                mPopupWindow.showPopupWindow(content);
                return true;
            }
        });
        // The like count is stored as a string, which the like toggle in onClick parses and
        // rewrites; the comment count is numeric.
        tvAgreeCount.setText(topic.getLikeSize());
        tvCommentCount.setText(topic.getCommentSize() + "");
        if (topic.getIsLike()) {
            ivAgreeCount.setImageResource(R.drawable.thumbs_up_activation);
        } else {
            ivAgreeCount.setImageResource(R.drawable.top_thumbs_up);
        }
        topicImagelist.clear();
        // A single "" entry is added when imgs is blank, so the list.get(0) check below always has
        // an element.
        if (!StringUtil.isBlank(topic.getImgs() + "")) {
            imagelist = topic.getImgs().split(",");
            for (int i = 0; i < imagelist.length; i++) {
                topicImagelist.add(imagelist[i]);
            }
        } else {
            topicImagelist.add("");
        }
        list = topicImagelist;
        // Zero or one image is shown in the single large view using the "!middle.jpg" form of the
        // URL, with the grid hidden; two or more fill the grid, which is then sized by
        // setListViewHeight.
        if (list.size() <= 1) {
            if (!StringUtil.isBlank(list.get(0) + "")) {
                ivOnleOneDetail.setVisibility(View.VISIBLE);
                ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                        list.get(0) + "!middle.jpg",
                        ivOnleOneDetail);
            } else {
                ivOnleOneDetail.setVisibility(View.GONE);
            }

            gvTopicImage.setVisibility(View.GONE);
        } else {
            gvTopicImage.setVisibility(View.VISIBLE);
            imageAdapter.notifyDataSetChanged();
            setListViewHeight(gvTopicImage);
        }
    }

    /**
     * Gives the image grid a fixed height: three-column rows are counted with integer division, as
     * count/3 when the count is 3, 6 or 9 and count/3+1 otherwise (4 images give 2 rows, 9 give
     * 3), then item views 0 to rows-1 are measured unconstrained and their heights summed into the
     * grid's height with zero margins.
     */
    public void setListViewHeight(GridView gridView) {
        if (imageAdapter != null) {
            int totalHeight = 0;
            int rownum = 0;
            if (imageAdapter.getCount() == 3 || imageAdapter.getCount() == 6 || imageAdapter.getCount() == 9) {
                rownum = (int) Math.ceil(imageAdapter.getCount() / 3);
            } else {
                rownum = (int) Math.ceil(imageAdapter.getCount() / 3) + 1;
            }
            for (int i = 0; i < rownum; i++) {
                View listItem = imageAdapter.getView(i, null, gridView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            gridView.setLayoutParams(params);
        } else {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;

            case R.id.btnmoreright:
                initPopWindow();
                break;

            // The owner may open their own profile even on an anonymous topic; for anyone else an
            // anonymous topic only shows a toast, whether or not they are logged in.
            case R.id.ivUserPhoto:
                if (SharedPrefUtil.checkLogin(myContext)) {
                    if (SharedPrefUtil.getUserBean(myContext).getId().equals(topic.getUser().getId())) {
                        intentBodyInfo();
                    } else {
                        if (topic.getAnonymous()) {
                            ToastUtil.showShort(myContext, "此用户为匿名用户");
                        } else {
                            intentBodyInfo();
                        }
                    }
                } else {
                    if (topic.getAnonymous()) {
                        ToastUtil.showShort(myContext, "此用户为匿名用户");
                    } else {
                        intentBodyInfo();
                    }
                }
                break;

            // Switches the input bar back to keyboard mode: hides the emoticon panel, shows the
            // smiley toggle, focuses the input and asks the input method to show the keyboard.
            case R.id.ivComment:
                ivKeySelect.setVisibility(View.GONE);
                ivSmileImage.setVisibility(View.VISIBLE);
                llSmileMore.setVisibility(View.GONE);
                mEditTextContent.setFocusable(true);
                // 设置可以获取到焦点
                mEditTextContent.setFocusable(true);
                mEditTextContent.setFocusableInTouchMode(true);
                // 请求获取焦点
                mEditTextContent.requestFocus();
                // 调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditTextContent, 0);

                break;

            case R.id.topiccomment_edit:
                llSmileMore.setVisibility(View.GONE);
                ivKeySelect.setVisibility(View.GONE);
                ivSmileImage.setVisibility(View.VISIBLE);
                break;

            // Switches to emoticon mode: the keyboard is hidden through the focused window's token
            // when the input method reports it is active, otherwise it is toggled, and then the
            // emoticon panel's visibility is flipped.
            case R.id.ivSmileImage:
                ivKeySelect.setVisibility(View.VISIBLE);
                ivSmileImage.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                Boolean isOpen = imm.isActive();
                if (isOpen) {
                    // 隐藏软键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    hideKeyboard();
                }
                if (llSmileMore.getVisibility() == View.VISIBLE) {
                    llSmileMore.setVisibility(View.GONE);
                } else {
                    llSmileMore.setVisibility(View.VISIBLE);
                }
                break;
            // Sending needs a login and non-blank text; isFastDoubleClick drops rapid repeat taps.
            // commenttext is captured and the field cleared before the network check, and
            // LoadCommentSaveTask reads commenttext.
            case R.id.btnComment:
                if (!SharedPrefUtil.checkLogin(myContext)) {
                    startActivity(new Intent(myContext, LoginActivity.class));
                } else {
                    if (StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
                        ToastUtil.showShort(myContext, "请输入评论内容");
                    } else if (!StringUtil.isFastDoubleClick()) {
                        commenttext = mEditTextContent.getText().toString().trim();
                        mEditTextContent.setText("");
                        if (NetUtil.checkNet(NeighbourBodyPostDetailActivity.this)) {
                            isListSelection = true;
                            new LoadCommentSaveTask().execute();
                        } else {
                            Toast.makeText(context, R.string.NoSignalException,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.ivKeySelect:
                ivKeySelect.setVisibility(View.GONE);
                ivSmileImage.setVisibility(View.VISIBLE);
                llSmileMore.setVisibility(View.GONE);
                mEditTextContent.setFocusable(true);
                mEditTextContent.setFocusableInTouchMode(true);
                // 请求获取焦点
                mEditTextContent.requestFocus();
                // 调用系统输入法
                InputMethodManager inputManagerkey = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManagerkey.showSoftInput(mEditTextContent, 0);
                break;

            // Likes update at once on screen: the icon flips, the count string is parsed and moved
            // by one ("7" becomes "8" or "6"), and a +1 or -1 label animates; the server call is
            // made only when getIssucess() is true.
            case R.id.ivAgree:
                if (!SharedPrefUtil.checkLogin(myContext)) {
                    startActivity(new Intent(myContext, LoginActivity.class));
                } else {
                    if (topic.getIsLike()) {
                        tvAnimationAdd.setText("-1");
                        amintion(tvAnimationAdd);
                        ivAgreeCount.setImageResource(R.drawable.top_thumbs_up);
                        topic.setIsLike(false);
                        topic.setLikeSize(""
                                + (Integer.parseInt(topic.getLikeSize()) - 1));
                        tvAgreeCount.setText(topic.getLikeSize());
                    } else {
                        tvAnimationAdd.setText("+1");
                        amintion(tvAnimationAdd);
                        topic.setIsLike(true);
                        ivAgreeCount.setImageResource(R.drawable.thumbs_up_activation);
                        topic.setLikeSize(""
                                + (Integer.parseInt(topic.getLikeSize()) + 1));
                        tvAgreeCount.setText(topic.getLikeSize());
                    }
                    // Ids are compared as strings, so the stored copy is matched whether its id is
                    // numeric or text, and every matching entry gets the new like state and count.
                    topiclist = (List<Topic>) CustomSharedPref.getData(this, "list", topiclist);
                    for (int j = 0; j < topiclist.size(); j++) {
                        if ((topiclist.get(j).getId() + "").equals(topic.getId() + "")) {
                            topiclist.get(j).setIsLike(topic.getIsLike());
                            topiclist.get(j).setLikeSize(topic.getLikeSize());
                        }
                    }
                    CustomSharedPref.setData(this, "list", topiclist);
                    // The static flag and the result code let the calling screen refresh its row
                    // for this topic.
                    Constants.COMMENTLIKE = topic.getIsLike();
                    setResult(COMMENT);
                    if (topic.getIssucess()) {
                        new LoadFavoriteTask().execute();
                    }
                }
                break;
            case R.id.llNeighbourclick:
                popupWindow.dismiss();
                break;
            case R.id.llWarn:
                popupWindow.dismiss();
                if (SharedPrefUtil.checkLogin(myContext)) {
                    showReportDialog();
                } else {
                    startActivity(new Intent(myContext, LoginActivity.class));
                }
                break;
            case R.id.llDelet:
                popupWindow.dismiss();
                if (SharedPrefUtil.checkLogin(myContext)) {
                    showDeletDialog();
                } else {
                    startActivity(new Intent(myContext, LoginActivity.class));
                }
                break;
            // Opens the image viewer for the single image: every URL is cached under
            // "neighbourImgList", the bitmap now on screen is sent as PNG bytes, and the position
            // is 1, matching the one-based positions ImageAdapter sends.
            case R.id.ivOnleOne:
                List<String> tempImgs = new ArrayList<>();
                String[] temourls = topic.getImgs().split(",");
                for (int j = 0; j < temourls.length; j++) {
                    tempImgs.add(temourls[j]);
                }
                ((CommonApplication) getApplicationContext()).sethmCache(
                        "neighbourImgList", tempImgs);
                Bitmap bmp = ((BitmapDrawable) ivOnleOneDetail.getDrawable())
                        .getBitmap();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bitmapByte = baos.toByteArray();
                Intent intent = new Intent(this, ViewPagerActivity.class);
                intent.putExtra("productName", "图片预览");
                intent.putExtra("bitmap", bitmapByte);
                intent.putExtra("fromNeighbour", true);
                intent.putExtra("position", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the floating label, plays the like animation on it, and hides it again 1000 ms later
     * through a Handler on the main thread.
     */
    private void amintion(View view) {
        final View vi = view;
        vi.setVisibility(View.VISIBLE);
        vi.startAnimation(animation);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                vi.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public void NoloadMore() {
        cmlvBodyPostReview.onNoLoadMore(0);
    }

    /**
     * totalLinShi is raised at once, while begin is raised 500 ms later inside the Runnable. With
     * total 3 after the first page, calls fetch pages 2 and 3 and the next call ends loading. When
     * offline both counters are rolled back, so the same page is tried again on the next
     * load-more.
     */
    protected void loadMoreData() {
        if (totalLinShi < total) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    begin++;
                    if (NetUtil.checkNet(myContext)) {
                        new LoadTopicCommentTask().execute();
                    } else {
                        Toast.makeText(context,
                                R.string.NoSignalException,
                                Toast.LENGTH_SHORT).show();
                        begin--;
                        totalLinShi--;
                    }
                    cmlvBodyPostReview.onLoadMoreComplete();
                }
            }, 500);
            totalLinShi++;
        } else {
            cmlvBodyPostReview.onNoLoadMore(0);
        }
    }

    public void loadComplete() {
        cmlvBodyPostReview.onLoadMoreComplete();
    }

    /**
     * The cache entry is removed only when the activity is really finishing, so an activity
     * recreated after a configuration change can still read the topic.
     */
    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            ((CommonApplication) getApplicationContext()).deletehmCache("postDetail");
        }
        super.onDestroy();
    }

    /**
     * Keeps the menu strip in step with the outer pager: the selected page index becomes the
     * focused menu icon, and the strip scrolls to it.
     */
    private ViewPager.OnPageChangeListener fatherPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            faceGrid.smoothScrollToPosition(i);
            faceMenuAdapter.setCurrFocusId(i);
            faceMenuAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Inflates one page of up to 20 emoticons from reslist and appends a "delete_expression" cell
     * as its last item.
     */
    private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<>();
        // Page i takes names i*20 up to (i+1)*20 while a full page remains; otherwise it takes
        // everything from i*20 to the end, so with 105 names page 5 gets indexes 100 to 104.
        if (i <= reslist.size() / 20 - 1) {
            list.addAll(reslist.subList(i * 20, (i + 1) * 20));
        } else {
            list.addAll(reslist.subList(i * 20, reslist.size()));
        }

        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
                this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tapped emoticon name is looked up by reflection as a public static field of
                // SmileUtils, and that field's string is appended after being rendered through
                // getSmiledText. Any exception from this lookup or from the edits below is caught
                // and ignored, leaving the text unchanged.
                String filename = expressionAdapter.getItem(position);
                try {
                    // 文字输入
                    if (filename != "delete_expression") {
                        Class<?> clz = Class
                                .forName("com.renlera.yinwan.chat.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        mEditTextContent.append(SmileUtils.getSmiledText(
                                NeighbourBodyPostDetailActivity.this, (String) field.get(null)));
                    } else {
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                            // Deletion works from the cursor: when the text between the last "["
                            // before the cursor and the cursor is a key SmileUtils knows, that
                            // whole code is removed, otherwise only the single character before
                            // the cursor is removed; nothing happens at position 0.
                            int selectionStart = mEditTextContent
                                    .getSelectionStart();
                            if (selectionStart > 0) {
                                String str = mEditTextContent.getText()
                                        .toString()
                                        .substring(0, selectionStart);
                                int i = str.lastIndexOf("[");
                                if (i != -1) {
                                    CharSequence cs = str.substring(i,
                                            selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mEditTextContent.getEditableText()
                                                .delete(i, selectionStart);
                                    else
                                        mEditTextContent
                                                .getEditableText()
                                                .delete(selectionStart - 1,
                                                        selectionStart);
                                } else {
                                    mEditTextContent.getEditableText()
                                            .delete(selectionStart - 1,
                                                    selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        return view;
    }

    /**
     * Creates a new full-screen, focusable popup over the reused popupView; a background drawable
     * is set so touches outside and the back key can dismiss it, and it drops down from llpopup.
     */
    private void initPopWindow() {
        popupWindow = new PopupWindow(myContext);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(llpopup);
    }

    /**
     * 切换软键盘显示
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The positive button is labelled as cancel and only closes the dialog; the negative button
     * confirms the deletion.
     */
    public void showDeletDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(
                this);
        builder.setTitle("是否删除");
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // A server topic is deleted through LoadDeletTask; a local one clears the
                        // stored "SPFTopic" list and stops NeighbourService. In both cases the
                        // result code and refresh flag are set and the activity finishes without
                        // waiting for the server reply.
                        if(topic.getIssucess()){
                            new LoadDeletTask().execute();
                        }else{
                            List<Topic> SPFTopic = new ArrayList<>();
                            CustomSharedPref.setData(myContext, "SPFTopic", SPFTopic);
                            Intent intent = new Intent(myContext,NeighbourService.class);
                            stopService(intent);
                        }
                        setResult(REMOVEPOSITION);
                        Constants.TIPICREFRESH = true;
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Confirming sends a report through LoadReportTask, which shows the server's message; the
     * dialog closes straight away.
     */
    public void showReportDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(
                this);
        builder.setTitle("是否举报当前话题");
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        new LoadReportTask().execute();

                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Opens the author's profile, passing the topic's UserBean as the serializable "bodyInfo"
     * extra.
     */
    private void intentBodyInfo() {
        Intent detailintent = new Intent(NeighbourBodyPostDetailActivity.this,
                NeighbourBodyInfoActivity.class);
        UserBean bodyInfo = new UserBean();
        bodyInfo = topic.getUser();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bodyInfo", bodyInfo);
        detailintent.putExtras(bundle);
        detailintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        detailintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NeighbourBodyPostDetailActivity.this.startActivity(detailintent);
    }

    /**
     * Binds the topic's image grid from the outer list field; getItem and getItemId both return
     * the position itself.
     */
    class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return list.size();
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
            ViewHolderImage viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.image_load_item_layout, null);
                viewHolder = new ViewHolderImage();
                viewHolder.ivtopicload = ((ImageView) convertView.findViewById(R.id.ivtopicload));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderImage) convertView.getTag();
            }

            if (list.size() > 0) {
                // Server topics load a remote image in its "!list.jpg" form and hide cells with a
                // blank URL; local topics decode a thumbnail straight from the stored path.
                if (topic.getIssucess()) {
                    if (!StringUtil.isBlank(list.get(position))) {
                        viewHolder.ivtopicload.setVisibility(View.VISIBLE);
                        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                                list.get(position) + "!list.jpg",
                                viewHolder.ivtopicload);
                    } else {
                        viewHolder.ivtopicload.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.ivtopicload.setImageBitmap(BitmapUtil
                            .createImageThumbnail(list.get(position)));
                }
            }
            final ImageView img = viewHolder.ivtopicload;
            viewHolder.ivtopicload.setTag(position);
            viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer takes one-based positions, so the third cell (tag 2) opens at
                    // position 3; the tag is reset on every bind, so a recycled view reports its
                    // current position.
                    int indx = (Integer) v.getTag() + 1;
                    Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bitmapByte = baos.toByteArray();
                    ((CommonApplication) getApplicationContext()).sethmCache("neighbourImgList", list);
                    Intent intent = new Intent(myContext, ViewPagerActivity.class);
                    intent.putExtra("bitmap", bitmapByte);
                    intent.putExtra("fromNeighbour", true);
                    intent.putExtra("productName", "图片预览");
                    intent.putExtra("position", indx);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the grid cell's image view on the recycled convertView through setTag.
     */
    static final class ViewHolderImage {
        ImageView ivtopicload;
    }

    /**
     * Saves a new comment. The progress dialog is created on first use and reused, and it is
     * dismissed whatever the response.
     */
    class LoadCommentSaveTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(myContext,
                        "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                // Posts the access token, the captured comment text and the topic id to
                // topic-comment/save; a SystemException is printed and leaves the result null,
                // which shows the load-failure toast.
                parameters.add(new PostParameter("accessToken",
                        SharedPrefUtil.getToken(NeighbourBodyPostDetailActivity.this)));
                parameters.add(new PostParameter("topicComment.content", commenttext));
                parameters.add(new PostParameter("topicComment.topic.id", topic.getId()));
                object = new BusinessHelper().call("topic-comment/save",
                        parameters);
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
                    if (result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(context, result.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                        // The shown count is the topic's count at load time plus one. The stored
                        // "list" copy is incremented in the same way, and Constants.COMMENTNUM is
                        // raised for the calling screen. The current page is cleared and fetched
                        // again, so the new comment appears from the server's data.
                        tvCommentCount.setText("" + (topic.getCommentSize() + 1));
                        setResult(COMMENT);
                        Constants.COMMENTNUM = Constants.COMMENTNUM + 1;
                        // Only the last loaded page is dropped before it is fetched again: with 25
                        // comments loaded and the last page starting at index 20, entries 20 to 24
                        // are removed and page begin is appended afresh, so nothing is duplicated.
                        topicCommentList.subList(pageStart, topicCommentList.size()).clear();
                        new LoadTopicCommentTask().execute();
                        topiclist = (List<Topic>) CustomSharedPref.getData(NeighbourBodyPostDetailActivity.this, "list", topiclist);
                        for (int i = 0; i < topiclist.size(); i++) {
                            if ((topiclist.get(i).getId() + "").equals(topic.getId() + "")) {
                                topiclist.get(i).setCommentSize(topiclist.get(i).getCommentSize() + 1);
                            }
                        }
                        CustomSharedPref.setData(NeighbourBodyPostDetailActivity.this, "list", topiclist);
                    } else if (result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(context, result.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the topic on the server by id; the success and fail branches do nothing, so a toast
     * appears only for a missing or unreadable response, which can arrive after the activity has
     * finished.
     */
    class LoadDeletTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(myContext)));
                parameters.add(new PostParameter("id", topic.getId()));
                object = new BusinessHelper().call("topic/delete", parameters);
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
                    if (result.getInt("status") == Constants.SUCCESS) {
                    } else if (result.getInt("status") == Constants.FAIL) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends the like toggle for the topic id to favorite/topic; the on-screen and stored like
     * changes were made before this call, and the response does not change them.
     */
    class LoadFavoriteTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken",
                        SharedPrefUtil.getToken(myContext)));
                parameters.add(new PostParameter("favorite.topic.id", topic.getId()));
                object = new BusinessHelper().call("favorite/topic", parameters);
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
                    if (result.getInt("status") == Constants.SUCCESS) {
                    } else if (result.getInt("status") == Constants.FAIL) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Reports the topic by id and shows the server's message on both success and fail; a missing
     * or unreadable response shows the load-failure toast.
     */
    class LoadReportTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken",
                        SharedPrefUtil.getToken(myContext)));
                parameters.add(new PostParameter("report.topic.id", topic.getId()));
                object = new BusinessHelper().call("report/save", parameters);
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
                    if (result.getInt("status") == Constants.SUCCESS) {
                        ToastUtil.showShort(myContext, result.getString("msg"));
                    } else if (result.getInt("status") == Constants.FAIL) {
                        ToastUtil.showShort(myContext, result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fetches comment page begin for this topic and appends it to topicCommentList; both the first
     * load and each load-more use this task.
     */
    class LoadTopicCommentTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("query.topicId", topic.getId()));
                parameters.add(new PostParameter("query.begin", begin));
                object = new BusinessHelper().call("topic-comment/search", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                progressbar.setVisibility(View.GONE);
                try {

                    if (result.getInt("status") == Constants.SUCCESS) {
                        List<TopicComment> temp = TopicComment.constractList(result.getJSONArray("topicComments"));
                        // Records where this page starts in the list, so LoadCommentSaveTask can
                        // remove exactly this page before fetching it again.
                        pageStart = topicCommentList.size();
                        topicCommentList.addAll(temp);

                        // A single page in total turns off load-more at once; for more pages,
                        // loadMoreData compares totalLinShi with this value.
                        total = result.getInt("totalPage");
                        if (total == 1) {
                            NoloadMore();
                        }
                        // The server's total replaces the locally incremented count set by
                        // LoadCommentSaveTask.
                        tvCommentCount.setText(result.getString("total"));
                        myListAdapter.notifyDataSetChanged();
                        if (isListSelection) {
                            // Because the header sits at list position 0, selecting position size
                            // lands on the last comment; 5 comments occupy positions 1 to 5.
                            cmlvBodyPostReview.setSelection(topicCommentList.size());
                            isListSelection = false;
                        }
                        progressbar.setVisibility(View.GONE);
                    } else if (result.getInt("status") == Constants.FAIL) {
                        progressbar.setVisibility(View.GONE);
                        NoloadMore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败",
                            Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Caches a comment row's views on its recycled convertView through setTag.
     */
    private static class ViewHolder {
        TextView tvUserName;
        TextView tvAddTime;
        TextView tvCommentContext;
        CircularImage ivUserhead;
    }

    /**
     * Binds one row per entry in topicCommentList; positions here count comments only, without the
     * header. The topicComment field holds whichever row was bound last.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;
        TopicComment topicComment;

        public MyListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return topicCommentList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.neighbout_comment_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                viewHolder.tvAddTime = (TextView) convertView.findViewById(R.id.tvAddTime);
                viewHolder.tvCommentContext = (TextView) convertView.findViewById(R.id.tvCommentContext);
                viewHolder.ivUserhead = (CircularImage) convertView.findViewById(R.id.ivUserhead);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            topicComment = topicCommentList.get(position);
            // The name is set only when the user's text form is not blank; otherwise the recycled
            // view keeps the name from its previous row.
            if (!StringUtil.isBlank("" + topicComment.getUser())) {
                viewHolder.tvUserName.setText(topicComment.getUser().getNickname() + "");
            }
            viewHolder.tvAddTime.setText(topicComment.getAddTime());
            if (!StringUtil.isBlank(topicComment.getContent() + "")) {
                String str = topicComment.getContent();
                try {
                    if (!StringUtil.isBlank(str)) {
                        viewHolder.tvCommentContext.setVisibility(View.VISIBLE);
                        viewHolder.tvCommentContext.setText(SmileUtils.getSmiledText(mContext, str),
                                TextView.BufferType.SPANNABLE);
                    } else {
                        viewHolder.tvCommentContext.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            ((CommonApplication) getApplicationContext()).getImgLoader()
                    .DisplayImage(topicComment.getUser().getPhoto(), viewHolder.ivUserhead);
            // The tag stores the row position, so the click handler reads the comment that the
            // view currently shows, even after recycling.
            viewHolder.ivUserhead.setTag(position);
            viewHolder.ivUserhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The temporary Topic only carries the commenter's UserBean, which is passed
                    // as "bodyInfo" exactly as intentBodyInfo passes the author.
                    Topic temp = new Topic();
                    temp.setUser(topicCommentList.get((Integer) v.getTag()).getUser());
                    Intent detailintent = new Intent(mContext,
                            NeighbourBodyInfoActivity.class);
                    UserBean bodyInfo = new UserBean();
                    bodyInfo = temp.getUser();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bodyInfo", bodyInfo);
                    detailintent.putExtras(bundle);
                    detailintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    detailintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NeighbourBodyPostDetailActivity.this.startActivity(detailintent);
                }
            });
            return convertView;
        }
    }
}
