/*
 * Lets the user pick images from the device in a grid, switch albums through a popup list, preview
 * the picks and return them to the caller. onCreate initialises AlbumHelper, initData builds the
 * album list with an extra bucket holding every image at index 0, and findView fills the grid with
 * the chosen album in reverse order plus the selection passed in under EXTRA_IMAGE_LIST. Picking
 * another album, or returning from the preview screen (PHOTOSHOW) or the single-image screen
 * (request code 123), pushes an updated selection into the grid adapter. Confirming returns the
 * selection under "list".
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ImageBucketAdapter;
import com.renlera.yinwan.adapter.ImageGridAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ImageBucket;
import com.renlera.yinwan.bean.ImageItem;
import com.renlera.yinwan.util.AlbumHelper;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainPhotoActivity extends UIBaseActivity implements View.OnClickListener {
    /**
     * Display images
     */
    ImageGridAdapter adapter;

    /**
     * Photo album
     */
    ImageBucketAdapter cameraadapta;
    AlbumHelper helper;

    /**
     * Picture Gallery entry address
     */
    List<ImageBucket> dataList;
    private GridView gridView;
    private List<ImageItem> AllimageList = new ArrayList<ImageItem>();
    public static Bitmap bimap;
    /**
     * Images of the album shown now, in album order; the grid shows flashbackImage, the same items
     * reversed, so index i here matches index size-1-i there.
     */
    private List<ImageItem> cameraimagelist = new ArrayList<ImageItem>();
    private List<ImageItem> flashbackImage = new ArrayList<ImageItem>();
    /**
     * Paths of picked images; it is refreshed from adapter.selectlist() before album switches and
     * previews, since the adapter holds the live selection in between.
     */
    private List<String> hasSelect = new ArrayList<String>();

    /**
     * Key under which the caller passes the already-picked paths; read once in findView.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    private TextView tvmoreleft;
    public static Button btnmoreright;
    private LinearLayout llmoreback;

    private PopupWindow topicImagePopu;
    private View popuview;
    private ListView lvAlbum;
    private TextView tvPreview;

    /**
     * Request code for the multi-image preview; its result replaces the whole selection.
     */
    public static final int PHOTOSHOW = 1423;

    private TextView tvPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_phtop);
        helper = AlbumHelper.getHelper();
        helper.init(this);
        initData();
        findView();
    }

    private void initData() {
        dataList = helper.getImagesBucketList(false);
        AllimageList = helper.getAllimage();
        // cameraimagelist and the new bucket's imageList refer to the same list as AllimageList,
        // so the "all" bucket and the first grid show the same images; inserting at index 0 moves
        // the helper's albums to positions 1 and up, which the album list indexes directly.
        cameraimagelist = AllimageList;
        ImageBucket imageBucket = new ImageBucket();
        imageBucket.count = AllimageList.size();
        imageBucket.bucketName = "全部图片";
        imageBucket.imageList = new ArrayList<ImageItem>();
        imageBucket.imageList = AllimageList;
        dataList.add(0, imageBucket);
        bimap = BitmapFactory
                .decodeResource(
                        getResources(),
                        R.drawable.default_image);

    }

    @Override
    public void findView() {
        super.findView();
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setOnClickListener(this);
        tvPreview = (TextView) findViewById(R.id.tvPreview);
        tvPreview.setOnClickListener(this);
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("相册");
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvPhoto = (TextView) findViewById(R.id.tvPhoto);
        tvPhoto.setOnClickListener(this);
        topicImagePopu = new PopupWindow(this);
        popuview = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.tioic_changephoto_adapta_popu, null);
        View viewPhotoTouch = popuview
                .findViewById(R.id.viewPhotoTouch);
        viewPhotoTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topicImagePopu.dismiss();
            }
        });
        // Replaces the initial empty list with the paths the caller passed in.
        hasSelect = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);
        gridView = (GridView) findViewById(R.id.main_grid);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Copies the album back to front, e.g. [a, b, c] becomes [c, b, a], so the album's last
        // items appear first in the grid.
        for (int i = cameraimagelist.size() - 1; i >= 0; i--) {
            flashbackImage.add(cameraimagelist.get(i));
        }
        // The adapter gets mHandler so it can post message 0, shown as the limit toast.
        adapter = new ImageGridAdapter(this, flashbackImage, mHandler);
        adapter.setSelectList(hasSelect);
        gridView.setAdapter(adapter);
        cameraadapta = new ImageBucketAdapter(this, dataList);
        lvAlbum = (ListView) popuview.findViewById(R.id.lvAlbum);
        lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads the current picks before the adapter is replaced, so selections made in
                // one album carry over to the next.
                hasSelect = adapter.selectlist();
                cameraimagelist = dataList.get(position).imageList;
                flashbackImage.clear();
                for (int i = cameraimagelist.size() - 1; i >= 0; i--) {
                    flashbackImage.add(cameraimagelist.get(i));
                }
                adapter = new ImageGridAdapter(MainPhotoActivity.this,
                        flashbackImage, mHandler);
                adapter.setSelectList(hasSelect);
                gridView.setAdapter(adapter);
                topicImagePopu.dismiss();
            }
        });
        lvAlbum.setAdapter(cameraadapta);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the single-image screen started by intent(); PHOTOSHOW is the preview started
        // from tvPreview.
        switch (requestCode) {
            case 123:
                if (data != null) {
                    String imageBackPath = data.getStringExtra("imagePath");
                    // Commas are stripped, e.g. "x.jpg," becomes "x.jpg"; the path is added only
                    // when not blank and not already picked, so this route never adds a duplicate.
                    if (!StringUtil.isBlank(imageBackPath.replace(",", ""))
                            && !hasSelect.contains(imageBackPath.replace(",", ""))) {
                        hasSelect.add(imageBackPath.replace(",", ""));
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < flashbackImage.size(); i++) {
                            list.add(flashbackImage.get(i).getImagePath());
                        }
                        adapter.setSelectList(hasSelect);
                        adapter.notifyDataSetChanged();

                    }
                }

                break;
            case PHOTOSHOW:
                if (data != null) {
                    String BackPath = data.getStringExtra("imagePath");
                    // The preview returns the remaining paths joined by commas; a result that is
                    // blank once commas are removed means nothing is left, so the selection
                    // becomes empty.
                    if (!StringUtil.isBlank(BackPath.replace(",", ""))) {
                        hasSelect = getImagePathlist(BackPath);
                    } else {
                        hasSelect = new ArrayList<String>();
                    }
                    adapter.setSelectList(hasSelect);
                    adapter.notifyDataSetChanged();
                }
                break;


            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * String.split drops trailing empty strings, so "a.jpg,b.jpg," yields [a.jpg, b.jpg], undoing
     * the trailing comma added in onClick.
     */
    private List<String> getImagePathlist(String path) {
        List<String> list = new ArrayList<String>();
        String[] image = path.split(",");
        for (int i = 0; i < image.length; i++) {
            list.add(image[i]);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                this.finish();
                break;
            case R.id.btnmoreright:
                Intent intent = new Intent();
                // The cast requires selectlist() to return an ArrayList; the caller receives the
                // picks under "list" with RESULT_OK.
                intent.putStringArrayListExtra("list", (ArrayList<String>) adapter.selectlist());
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.tvPhoto:
                initPopWindow();
                break;
            case R.id.tvPreview:
                hasSelect = adapter.selectlist();

                if (hasSelect.size() == 0) {
                    ToastUtil.showShort(this, "未选择图片");
                    break;
                } else {
                    Intent intentimage = new Intent(context,
                            ShowImgActivity.class);
                    intentimage.putExtra("productName", "图片预览");
                    String imagePath = "";
                    // Appends a comma after each path, e.g. [a, b] gives "a,b,".
                    for (int i = 0; i < hasSelect.size(); i++) {
                        imagePath += hasSelect.get(i) + ",";
                    }
                    intentimage.putExtra("imagePath", imagePath);
                    intentimage.putExtra("isTopic", true);
                    startActivityForResult(intentimage, PHOTOSHOW);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens the single-image screen for cameraimagelist at position; the path goes through the
     * application cache under "neighbourImgList" rather than as an extra, and the result comes
     * back as request code 123.
     */
    public void intent(int position) {
        List<String> neighbourImgList = new ArrayList<String>();
        neighbourImgList.add(cameraimagelist.get(position).imagePath);
        Intent intent = new Intent(this, ShowImgActivity.class);
        ((CommonApplication) this.getApplicationContext()).sethmCache(
                "neighbourImgList", neighbourImgList);
        intent.putExtra("productName", "图片预览");
        intent.putExtra("iscamera", true);
        startActivityForResult(intent, 123);
    }

    /**
     * Reconfigures and shows the album popup under the back row on each call; the background
     * drawable with outside-touchable lets a touch outside close it, and viewPhotoTouch inside the
     * layout closes it as well.
     */
    private void initPopWindow() {
        topicImagePopu.setFocusable(true);
        topicImagePopu.setWidth(LayoutParams.FILL_PARENT);
        topicImagePopu.setHeight(LayoutParams.FILL_PARENT);
        topicImagePopu.setContentView(popuview);
        topicImagePopu.setOutsideTouchable(true);
        topicImagePopu.setBackgroundDrawable(new BitmapDrawable());
        topicImagePopu.showAsDropDown(llmoreback);
    }

    /**
     * Receives messages from the grid adapter; what 0 shows a toast naming a limit of nine
     * pictures, other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MainPhotoActivity.this,
                            "最多选择9张图片",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        // btnmoreright is static, so it is cleared only while it still belongs to this instance; a
        // newer instance that already replaced it keeps its own button.
        if (btnmoreright != null && btnmoreright.getContext() == this) {
            btnmoreright = null;
        }
        super.onDestroy();
    }

}
