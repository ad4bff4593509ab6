/*
 * Shows three collection tabs in a ViewPager whose pages are the window views of
 * MyCollectOneActivity, MyCollectTwoActivity and MyCollectThreeActivity, run inside a
 * LocalActivityManager. onCreate creates the manager and dispatches creation before findView,
 * because findView starts the child activities through getView. A cursor image under the tab
 * labels is placed with a matrix computed from screen and image width, and MyOnPageChangeListener
 * moves it while the user swipes and turns the selected label black and the others grey. Tapping a
 * label switches pages; the right header button opens product search.
 */
package com.renlera.yinwan.ui;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.ProductShopSearchActivity;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends UIBaseActivity implements View.OnClickListener {
    private TextView tvmoreleft;
    private Button btnmoreright;
    private LinearLayout llmoreback;
    private ViewPager vpMyCollect;
    private List<View> list;
    private ImageView activeBar = null;
    private TextView tvmorelew;
    private TextView tvMyCollectOne;
    private TextView tvMyCollectTwo;
    private TextView tvMyCollectThree;
    /**
     * Grey colour list for the labels of pages that are not selected, loaded in findView.
     */
    ColorStateList csl;

    private int offset = 0;// 动画图片偏移量
    /**
     * Pixel width of the cursor drawable, measured in findView.
     */
    private int imageWidth;

    LocalActivityManager manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollect_layout);
        // The manager gets this activity as parent and the saved state, so the child activities
        // can be created inside it.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        findView();
        fillData();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void findView() {
        super.findView();
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("我的收藏");
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setOnClickListener(this);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvmorelew = (TextView) findViewById(R.id.tvmorelew);
        tvmorelew.setVisibility(View.VISIBLE);
        // The subtitle reads "(location · company)" using names stored in shared preferences.
        tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · "
                + SharedPrefUtil.getCompanyName(this) + ")");
        activeBar = (ImageView) findViewById(R.id.ivCursor);

        // The cursor drawable is decoded only to read its width.
        imageWidth = BitmapFactory.decodeResource(getResources(),
                R.drawable.selector_viewpagethr).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Centres the cursor in the first third: with a 1080 px screen and a 120 px image, 1080/3
        // = 360 and (360 - 120)/2 = 120, so the image starts at x = 120; integer division drops
        // remainders.
        offset = (screenWidth / 3 - imageWidth) / 2;
        Matrix matrixInit = new Matrix();
        matrixInit.postTranslate(offset, 0);
        activeBar.setImageMatrix(matrixInit);

        tvMyCollectOne = (TextView) findViewById(R.id.tvMyCollectOne);
        tvMyCollectTwo = (TextView) findViewById(R.id.tvMyCollectTwo);
        tvMyCollectThree = (TextView) findViewById(R.id.tvMyCollectThree);
        tvMyCollectOne.setOnClickListener(this);
        tvMyCollectTwo.setOnClickListener(this);
        tvMyCollectThree.setOnClickListener(this);
        csl = this.getBaseContext().getResources()
                .getColorStateList(R.color.color_grey2);
        vpMyCollect = (ViewPager) findViewById(R.id.vpMyCollect);
        list = new ArrayList<View>();
        // Each child activity is started under its own id, "A", "B" or "C", and its decor view
        // becomes a page in that order, so pages 0 to 2 match the three labels.
        Intent intent = new Intent(this, MyCollectOneActivity.class);
        list.add(getView("A", intent));
        Intent intent2 = new Intent(this, MyCollectTwoActivity.class);
        list.add(getView("B", intent2));
        Intent intent3 = new Intent(this, MyCollectThreeActivity.class);
        list.add(getView("C", intent3));
        vpMyCollect.setAdapter(new MyViewPagerAdapter(list));
        vpMyCollect.setCurrentItem(0);
        // The listener receives the cursor view, offset and width as they are now; later changes
        // to these fields do not reach it.
        vpMyCollect.setOnPageChangeListener(new MyOnPageChangeListener(
                activeBar, offset, imageWidth));

    }

    @Override
    public void fillData() {
        super.fillData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                this.finish();
                break;
            case R.id.btnmoreright:
                Intent intentSearch = new Intent(this,
                        ProductShopSearchActivity.class);
                startActivity(intentSearch);
                break;
            // Changing the page from a label runs the page-change listener, which moves the cursor
            // and recolours the labels.
            case R.id.tvMyCollectOne:
                vpMyCollect.setCurrentItem(0);
                break;
            case R.id.tvMyCollectTwo:
                vpMyCollect.setCurrentItem(1);
                break;
            case R.id.tvMyCollectThree:
                vpMyCollect.setCurrentItem(2);
                break;
            default:
                break;
        }

    }

    /**
     * Pager adapter over a fixed list of prebuilt views; each view is its own key object, which is
     * why isViewFromObject compares by identity, and views are added to and removed from the
     * container but never recreated.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Non-static inner class so onPageSelected can reach the activity's three labels and csl.
     */
    @SuppressLint("ResourceAsColor")
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private ImageView activeBar = null;

        private int offset = 0;// 动画图片偏移量

        private int imageWidth = 0;// 动画图片宽度

        public MyOnPageChangeListener(ImageView activeBar, int offset, int imageWidth) {
            this.activeBar = activeBar;
            this.offset = offset;
            this.imageWidth = imageWidth;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

            Matrix matrix = new Matrix();

            // arg0 is the leftmost visible page and arg1 the fraction scrolled toward the next;
            // page n starts at offset + n × (2·offset + imageWidth), so page 1 gives 3·offset +
            // imageWidth and page 2 gives 5·offset + 2·imageWidth.
            switch (arg0) {
                case 0:
                    matrix.setTranslate(offset, 0);
                    break;
                case 1:
                    matrix.setTranslate(offset * 3 + imageWidth, 0);
                    break;

                case 2:
                    matrix.setTranslate(offset * 5 + imageWidth * 2, 0);
                    break;
                default:
                    break;
            }

            // Adds the scrolled fraction of one step of 2·offset + imageWidth, about a third of
            // the screen; with offset 120 and width 120 the step is 360, so halfway from page 0
            // puts the cursor at 120 + 180 = 300.
            float t = ((float) offset * 2 + imageWidth) * arg1;
            matrix.postTranslate(t, 0);
            activeBar.setImageMatrix(matrix);

        }

        @Override
        public void onPageSelected(int arg0) {
            // The selected label turns black and the other two take the grey csl list.
            switch (arg0) {
                case 0:
                    tvMyCollectOne.setTextColor(Color.BLACK);
                    tvMyCollectTwo.setTextColor(csl);
                    tvMyCollectThree.setTextColor(csl);
                    break;
                case 1:
                    tvMyCollectOne.setTextColor(csl);
                    tvMyCollectTwo.setTextColor(Color.BLACK);
                    tvMyCollectThree.setTextColor(csl);
                    break;
                case 2:
                    tvMyCollectOne.setTextColor(csl);
                    tvMyCollectTwo.setTextColor(csl);
                    tvMyCollectThree.setTextColor(Color.BLACK);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Starts the child activity under the given id in the manager and returns its window's decor
     * view; the manager must already exist, which onCreate ensures by creating it before findView.
     */
    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

}
