/*
 * Shows a swipeable, zoomable gallery of image URLs that the caller leaves in the application
 * cache, with one indicator dot per image marking the current page. findView builds the pager and
 * dots, and the pager adapter fills each page from the on-disk image cache, an async network load,
 * or a placeholder decoded from the launching intent, depending on connectivity and what is
 * cached. Touches on a page go to its ImageControl and set the shared volatile fields image and
 * isSignle, which a background polling thread reads to close the screen after a tap that stays
 * still. A long press offers to write the shown bitmap to external storage as a JPEG named by the
 * current time.
 */
package uk.co.senab.photoview.sample;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.AsyncImageLoader;
import com.renlera.yinwan.util.ImageFileCache;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ImageControl;
import com.renlera.yinwan.view.ImageShowProgress;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * UI中邻里图片展示界面，支持手动对图片进行缩放、拖动操作
 */
public class NeighbourTopicImageActivity extends UIBaseActivity implements
                View.OnClickListener {

        // 适配器
        private ViewPagerAdapter viewPagerAdapter;

        /**
         * Pager holding one page per URL in productImgList; its adapter is attached only at the
         * end of findView, after the list and dots exist.
         */
        private ViewPager vpProductImg;
        private View view;
        /**
         * Set in onCreate before findView runs, because the adapter inflates every page layout
         * through it.
         */
        LayoutInflater inflater;

        /**
         * One dot per image, in the same order and of the same length as productImgList;
         * setImageBackground marks the selected index red.
         */
        private ImageView[] mIndicators;

        AsyncImageLoader asyncImageLoader;
        final ArrayList<View> views = new ArrayList<View>();

        /**
         * Replaced in findView by the list from the application cache; its order gives the page
         * positions, and each entry also serves as the page image's tag.
         */
        private List<String> productImgList = new ArrayList<String>();

        /**
         * One-based index of the first page to show, read from the intent with 1 as the default.
         */
        private int myPosition;

        Bitmap bitmap = null;
        /**
         * Placeholder decoded from the byte array the launching intent passes as extra "bitmap";
         * shown on pages that have no loaded image yet.
         */
        Bitmap defaultbmp;

        private LinearLayout mIndicator = null;

        /**
         * Static handle to the live instance for other code; onDestroy clears it only while it
         * still points to this instance, so a newer instance keeps its reference.
         */
        public static NeighbourTopicImageActivity intence = null;

        /**
         * Page image last touched; written on the UI thread by the touch listeners, cleared by
         * page scrolls, and read by the timer thread, hence volatile.
         */
        volatile ImageControl image;
        /**
         * Set on a first-finger press and cleared when that finger moves or a second finger lands;
         * the timer only waits and checks while it is true.
         */
        volatile boolean isSignle = false;
        /**
         * Loop flag of the timer thread; cleared by the timer itself, by the handler on close and
         * in onDestroy, so the thread ends with the screen.
         */
        volatile boolean isRun = true;

        /**
         * Created while the activity is constructed, so it runs on the main thread; the timer
         * thread uses it to have finish() called there.
         */
        Handler mHandler = new Handler() {
                public void handleMessage(Message msg) {
                        switch (msg.what) {
                        // Message 100 is the only one handled; the timer sends it once the touched
                        // image is at rest after a tap.
                        case 100:
                                isRun = false;
                                finish();
                                break;
                        }
                };
        };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
                // The static reference to this instance is set here and is cleared in
                // onDestroy.
                super.onCreate(savedInstanceState);
                // The layout must be set before findView looks up the pager and the indicator
                // container.
                setContentView(R.layout.neighbour_topicimage_layout);

                inflater = getLayoutInflater();
                intence = this;

                // Builds the pages and dots and starts the tap timer; it needs the inflater set
                // above because the adapter uses it.
                findView();

        }

        /**
         * Polls for a single-finger tap. After a press that has not moved or added a second finger,
         * it waits 300 ms. If the touched image's mode is then NONE, it stops itself and asks the
         * main-thread handler to close the screen.
         */
        Thread timer = new Thread() {

                @Override
                public void run() {
                        while (isRun) {
                                if (isSignle) {
                                        // 中间状态
                                        try {
                                                // The mode is read only after the 300 ms wait, so a
                                                // drag or zoom that changes it within that time
                                                // keeps the screen open.
                                                Thread.sleep(300);
                                                if (image != null
                                                                && image.mode == ImageControl.NONE) {
                                                        isRun = false;
                                                        // Finishing must happen on the main thread, so the
                                                        // request is posted to mHandler instead of calling
                                                        // finish here.
                                                        mHandler.sendEmptyMessage(100);
                                                }
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }
                                }
                        }
                }
        };

        @Override
        public void findView() {
                super.findView();
                Intent intent = getIntent();
                if (intent != null) {
                        // Expects a byte-array extra "bitmap"; its bytes become the placeholder
                        // used for pages without an image.
                        byte[] bis = intent.getByteArrayExtra("bitmap");
                        defaultbmp = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                }
                asyncImageLoader = new AsyncImageLoader();
                // The URL list is read from the application-wide cache under "neighbourImgList".
                // onDestroy deletes that entry when the screen finishes, so the caller must store
                // it again before each launch.
                productImgList = (List<String>) ((CommonApplication) getApplicationContext())
                                .gethmCache("neighbourImgList");
                // Position extra is one-based; findView subtracts one before selecting the page.
                myPosition = getIntent().getIntExtra("position", 1);
                vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
                // Page changes move the red dot and clear the touched image.
                vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());

                LayoutInflater mLi = LayoutInflater.from(this);
                // The timer is started once here; a Thread cannot be started twice, so findView
                // must run only once per instance.
                timer.start();
                // Inflates item views and hands each URL with the "!big.jpg" suffix to the
                // application's image loader; these views are collected in views.
                for (int i = 0; i < productImgList.size(); i++) {
                        View view = mLi.inflate(R.layout.product_img_item, null);
                        final ImageControl img = (ImageControl) view
                                        .findViewById(R.id.ivProductImg);
                        ((CommonApplication) getApplicationContext())
                                        .getImgLoader().DisplayImage(
                                                        productImgList.get(i) + "!big.jpg",
                                                        img);

                        views.add(view);
                }

                // 引导图片
                mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
                // One indicator slot per URL, filled in the loop below.
                mIndicators = new ImageView[productImgList.size()];

                for (int i = 0; i < productImgList.size(); i++) {
                        ImageView imageView = new ImageView(this);
                        // Width 0 with weight 1 splits the indicator row equally among the dots.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        // Every dot after the first gets a 25-pixel left gap.
                        if (i != 0)
                                params.leftMargin = 25;
                        imageView.setLayoutParams(params);
                        mIndicators[i] = imageView;
                        // 引导图片默认是第一张图片
                        if (i == 0) {
                                mIndicators[i]
                                                .setBackgroundResource(R.drawable.home_ad_change_red);
                        } else {
                                mIndicators[i]
                                                .setBackgroundResource(R.drawable.home_ad_change);
                        }
                        mIndicator.addView(imageView);
                }

                // 当数量是1时，原点不显示
                if (mIndicators.length <= 1) {
                        mIndicator.setVisibility(View.GONE);
                }

                viewPagerAdapter = new ViewPagerAdapter();

                vpProductImg.setAdapter(viewPagerAdapter);

                // Converts the one-based position to a pager index: position 1 selects page 0,
                // position 3 page 2; for any index other than 0 the pager reports the change and
                // the listener moves the red dot.
                vpProductImg.setCurrentItem(myPosition - 1);

        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {

                }
        }

        /**
         * 改变显示图片的指示点선택된 도트 이미지를 변경한다!
         */
        private void setImageBackground(int selectItemsIndex) {
                // Repaints every dot, so exactly one is red when the index lies in 0..length-1; an
                // index outside that range leaves all dots plain.
                for (int i = 0; i < mIndicators.length; i++) {
                        if (i == selectItemsIndex) {
                                mIndicators[i]
                                                .setBackgroundResource(R.drawable.home_ad_change_red);
                        } else {
                                mIndicators[i]
                                                .setBackgroundResource(R.drawable.home_ad_change);
                        }
                }
        }

        // 适配器

        private class ViewPagerAdapter extends PagerAdapter {
                // 显示的图片个数
                @Override
                public int getCount() {
                        // Page count follows the URL list, so the list must not change while the
                        // pager shows it unless the adapter is notified.
                        return productImgList.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                        // Pages are keyed by their root layout, which instantiateItem returns as
                        // the key object.
                        return view.equals(object);
                }

                // 移除不再显示的页面
                @Override
                public void destroyItem(View container, int position, Object object) {
                        ((ViewPager) container).removeView((View) object);
                }

                // 创建页面
                @Override
                public Object instantiateItem(View view, final int position) {
                        // Each page gets a fresh layout; the ImageControl inside is tagged with
                        // its URL so later lookups by tag find it.
                        final View imageLayout = inflater.inflate(
                                        R.layout.neighbour_topic_imageshow_layout, null);
                        final ImageControl imageView = (ImageControl) imageLayout
                                        .findViewById(R.id.ivNeighbourImgShow);

                        // The tag equals the URL, which the async callback and the offline branch
                        // use with findViewWithTag to reach this view again.
                        imageView.setTag(productImgList.get(position));

                        // Online: try the file cache, then an async download; offline: only the
                        // file cache, else the placeholder.
                        if (NetUtil.checkNet(NeighbourTopicImageActivity.this)) {
                                Bitmap bmpFromSD = null;
                                try {
                                        // A cache hit fills the page at full size without using
                                        // the network.
                                        bmpFromSD = ImageFileCache.getInstance().getBmp(
                                                        productImgList.get(position));
                                } catch (Exception e) {
                                        imageView.setImageBitmap(defaultbmp);
                                        // If reading the file cache throws, the page gets the
                                        // placeholder and the layout is added to the pager as is.
                                        ((ViewPager) view).addView(imageLayout, 0);
                                        return imageLayout;
                                }

                                if (bmpFromSD != null) {
                                        imageView
                                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                                        LinearLayout.LayoutParams.MATCH_PARENT));
                                        imageView.setImageBitmap(bmpFromSD);
                                } else {
                                        // The progress dialog stays up until the callback or an
                                        // immediate result calls dialogMiss.
                                        showpd();
                                        // The code treats a non-null return as an image ready now
                                        // and null as a pending load that ends in imageLoaded.
                                        Drawable cachedImage = asyncImageLoader
                                                        .loaDrawable(productImgList.get(position),
                                                                        new AsyncImageLoader.ImageCallBack() {
                                                                                @Override
                                                                                public void imageLoaded(
                                                                                                Drawable imageDrawable) {
                                                                                        dialogMiss();
                                                                                        // The drawable must be a BitmapDrawable, as
                                                                                        // drawToBmp casts it; the bitmap is then stored in
                                                                                        // the file cache under its URL so later visits and
                                                                                        // offline views can read it.
                                                                                        Bitmap bitmap = drawToBmp(imageDrawable);
                                                                                        ImageFileCache
                                                                                                        .getInstance()
                                                                                                        .savaBmpData(
                                                                                                                        productImgList
                                                                                                                                        .get(position),
                                                                                                                        bitmap);
                                                                                        ImageView img_tmp = null;
                                                                                        if (bitmap != null) {
                                                                                                // findViewWithTag also matches the view it is called
                                                                                                // on, so this returns imageView itself while its tag
                                                                                                // is still the URL.
                                                                                                img_tmp = (ImageView) imageView
                                                                                                                .findViewWithTag(productImgList
                                                                                                                                .get(position));
                                                                                        }

                                                                                        if (img_tmp != null
                                                                                                        && bitmap != null) {
                                                                                                img_tmp.setImageBitmap(bitmap);
                                                                                                img_tmp.setLayoutParams(new LinearLayout.LayoutParams(
                                                                                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                                LinearLayout.LayoutParams.MATCH_PARENT));
                                                                                        }
                                                                                }
                                                                        });
                                        // Pending load: the placeholder is shown at a fixed
                                        // 200x200 size until the callback swaps in the full-size
                                        // image.
                                        if (cachedImage == null) {
                                                imageView
                                                                .setLayoutParams(new LinearLayout.LayoutParams(
                                                                                200, 200));
                                                imageView.setImageBitmap(defaultbmp);
                                        } else {
                                                // The image came back at once, so the dialog is
                                                // closed here and the page is shown at full size.
                                                dialogMiss();
                                                Bitmap bitmap = drawToBmp(cachedImage);
                                                imageView
                                                                .setLayoutParams(new LinearLayout.LayoutParams(
                                                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                LinearLayout.LayoutParams.MATCH_PARENT));
                                                imageView.setImageBitmap(bitmap);
                                        }
                                }
                        } else {
                                // Offline, only the file cache is consulted; a miss leaves the
                                // placeholder at its current layout size.
                                Bitmap bmpFromSD = ImageFileCache.getInstance().getBmp(
                                                productImgList.get(position));
                                if (bmpFromSD != null) {
                                        // Reaches imageView itself through its own URL tag.
                                        ImageView img_tmp = (ImageView) imageView
                                                        .findViewWithTag(productImgList.get(position));
                                        img_tmp.setLayoutParams(new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.MATCH_PARENT));
                                        img_tmp.setImageBitmap(bmpFromSD);
                                } else {
                                        imageView.setImageBitmap(defaultbmp);
                                }
                        }

                        ((ViewPager) view).addView(imageLayout, 0);
                        if (imageView instanceof ImageControl) {
                                // Builds the bitmap handed to ImageControl: a copy of the drawing
                                // cache if one exists, else the bitmap of the current drawable,
                                // which must then be a BitmapDrawable.
                                Bitmap bmp = null;
                                if (imageView.getDrawingCache() != null) {
                                        bmp = Bitmap.createBitmap(imageView.getDrawingCache());
                                } else {
                                        BitmapDrawable drawable = (BitmapDrawable) imageView
                                                        .getDrawable();
                                        bmp = drawable.getBitmap();
                                }
                                // Passes screen size and status-bar height so ImageControl can fit
                                // the bitmap on screen.
                                setImageView(bmp, imageView);

                                imageView.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                                // Records which page's image is being touched, so
                                                // the timer thread checks that one.
                                                image = imageView;
                                                // ACTION_MASK strips the pointer index, so a second
                                                // finger's press arrives as ACTION_POINTER_DOWN.
                                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                                case MotionEvent.ACTION_DOWN:
                                                        imageView.mouseDown(event);
                                                        // Opens a pending single tap for the timer to check.
                                                        isSignle = true;
                                                        break;
                                                case MotionEvent.ACTION_MOVE:
                                                        imageView.mouseMove(event);
                                                        // A drag or a second finger cancels the pending tap,
                                                        // so the screen stays open.
                                                        isSignle = false;
                                                        break;
                                                case MotionEvent.ACTION_POINTER_DOWN:
                                                        imageView.mousePointDown(event);
                                                        isSignle = false;
                                                        break;
                                                case MotionEvent.ACTION_UP:
                                                        imageView.mouseUp();
                                                        break;
                                                }
                                                // Returning false leaves the event unconsumed, so
                                                // the view's own touch handling, including
                                                // long-press detection, still runs.
                                                return false;
                                        }
                                });
                        } else {
                                imageView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                finish();
                                        }
                                });
                        }

                        // A long press offers to save the bitmap now shown; this also needs the
                        // drawable to be a BitmapDrawable.
                        imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                        Bitmap bmp;
                                        BitmapDrawable drawable = (BitmapDrawable) imageView
                                                        .getDrawable();
                                        bmp = drawable.getBitmap();

                                        showAlertDialog(bmp);
                                        return false;
                                }
                        });

                        // The layout is both the child added to the pager and the key that
                        // isViewFromObject and destroyItem receive.
                        return imageLayout;
                }
        }

        /**
         * Returns the bitmap behind a BitmapDrawable, or null for a null drawable; any other
         * Drawable subclass fails the cast.
         */
        public Bitmap drawToBmp(Drawable d) {
                Bitmap bitmap = null;
                if (d != null) {
                        BitmapDrawable bd = (BitmapDrawable) d;
                        bitmap = bd.getBitmap();
                }
                return bitmap;
        }

        /**
         * Does nothing if no dialog was created yet; pd comes from the base activity.
         */
        public void dialogMiss() {
                if (pd != null) {
                        pd.dismiss();
                }
        }

        /**
         * Creates the loading dialog on first use and reuses it after that, so one dialog serves
         * all page loads.
         */
        public void showpd() {
                if (pd == null) {
                        pd = ImageShowProgress.createLoadingDialog(NeighbourTopicImageActivity.this);
                }
                pd.show();
        }

        public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

                @Override
                public void onPageSelected(int position) {
                        // Keeps the red dot on the selected page index.
                        setImageBackground(position);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                        // Any scroll drops the touched image, so the timer finds nothing to check
                        // and a swipe does not close the screen.
                        image = null;
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                        image = null;
                }

        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Stops the timer loop so its thread ends with the screen.
                isRun = false;
                if (intence == this) {
                        intence = null;
                }
                // Only a finishing screen drops the shared URL list; a destroy for a configuration
                // change keeps it for the next instance.
                if (isFinishing()) {
                        ((CommonApplication) getApplicationContext())
                                        .deletehmCache("neighbourImgList");
                }
        }

        /**
         * Asks for confirmation first; the positive button writes the bitmap through savaBmpData,
         * the negative one only closes the dialog.
         */
        public void showAlertDialog(final Bitmap bit) {
                CommonDialog.Builder builder = new CommonDialog.Builder(
                                NeighbourTopicImageActivity.this);
                builder.setTitle("提示");
                builder.setMessage("保存图片");
                builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                        int which) {
                                                savaBmpData(bit);
                                                dialog.dismiss();
                                        }
                                });
                builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                        int which) {
                                                dialog.dismiss();
                                        }
                                });
                builder.create().show();
        }

        /**
         * Reads the screen size and the top of the visible window frame and passes them with the
         * bitmap to ImageControl.imageInit, along with a completion callback that does nothing.
         */
        private void setImageView(Bitmap bitmap, ImageControl image) {
                DisplayMetrics dm = new DisplayMetrics();
                (this).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels; // 屏幕宽度（像素）
                int screenHeight = dm.heightPixels; // 屏幕高度（像素）

                // 获取状态栏高度
                Rect frame = new Rect();
                (this).getWindow().getDecorView()
                                .getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;

                image.imageInit(bitmap, screenWidth, screenHeight, statusBarHeight,
                                new ImageControl.ICustomMethod() {
                                        @Override
                                        public void customMethod(Boolean currentStatus) {

                                                // 完成缩放回调函数
                                        }
                                });

        }

        /**
         * Names the file by date and time to the second under the res folder of external storage;
         * a file already at that path is deleted first, and the method returns true whatever
         * writeToFile reports.
         */
        public boolean savaBmpData(Bitmap bmp) {

                String strPathHead = null;
                if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                        strPathHead = Environment.getExternalStorageDirectory()
                                        .toString();
                } else {
                        strPathHead = Environment.getExternalStorageDirectory()
                                        .toString();
                }

                String strImgPath = strPathHead + "/yinwan/res/";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                String nowDate = sdf
                                .format(new Date(System.currentTimeMillis()));

                File imgFileDirs = new File(strImgPath + nowDate + ".jpg");
                if (!imgFileDirs.exists()) {
                        imgFileDirs.mkdirs();
                }
                File fImg = new File(strImgPath + nowDate + ".jpg");
                if (fImg.exists()) {// 如果存在就删除掉，保证数据最新
                        fImg.delete();
                }
                writeToFile(bmp, fImg);
                return true;
        }

        /**
         * Writes the bitmap as a JPEG at quality 100 through a buffered stream and shows a toast
         * on success; returns false for a null bitmap or an I/O error.
         */
        private boolean writeToFile(Bitmap bmp, File file) {

                FileOutputStream fos = null;
                if (file.exists()) {
                        file.delete();
                }

                try {
                        fos = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);

                        if (bmp != null) {
                                // 这里图片的压缩也可以选择其它的
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                                bos.close();
                                ToastUtil.showShort(this,"图片保存成功");
                                return true;
                        }
                        bos.close();
                        return false;
                } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                } finally {
                        // Closes fos on every path, including an exception thrown before the
                        // buffered stream was closed.
                        if (fos != null) {
                                try {
                                        fos.close();
                                } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.v("错误", "图片写入缓存文件错误");
                                }
                        }
                }

        }

}
