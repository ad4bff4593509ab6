/*
 * Shows one product's details in a dialog: name, monthly sales, base and member or promotion
 * prices, a SKU list, quantity controls, and an image pager that fills in once a background
 * request returns. The constructor stores the bean, list position and context. onCreate seeds the
 * local counter, finds the views, fills them with setData, then starts LoadProductImgListTask,
 * whose result goes through fillImage to build the pages and indicator dots. The add and reduce
 * buttons send local broadcasts carrying the list position and the price from checkPrice, then
 * update the counter shown in the dialog. checkPrice and checkType follow the same VIP/promotion
 * branches, so the label always matches the price.
 */
package com.renlera.yinwan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ProductSkuAdapter;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.SKUBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.UKImageLoader;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductImageDetailActivity extends Dialog implements
        View.OnClickListener {

    /**
     * Only the four-argument constructor assigns this, yet fillImage, the SKU adapter and both
     * broadcasts in onClick read it.
     */
    private Context mContext;
    TextView tvProductName;
    TextView tvPrice;
    TextView tvContent;

    TextView tvPriceRed;//会员价格

    TextView tvTypeNumber;
    ImageView ivClose;
    LinearLayout llNumAdd;//数量加按钮
    LinearLayout llDialogNumReduce;//数量减按钮
    ListView lvDialogItem;//商品属性列表
    LinearLayout llNoSku;
    TextView tvMonthSales;


    private ViewPager vpProductImg;

    /**
     * Replaced by the constructor and by updateData; setData and the click handlers read it when
     * they run, so after updateData they use the new bean.
     */
    ProductBean productBean = new ProductBean();
    /**
     * Passed unchanged into the SKU adapter and every broadcast so a receiver can tell which list
     * entry the change belongs to.
     */
    int myPosition;

    /**
     * Page views shared with MyPagerAdapter, which indexes them by pager position; fillImage
     * clears and refills this list before setting a new adapter.
     */
    final ArrayList<View> views = new ArrayList<View>();
    private List<String> productImgList = new ArrayList<String>();

    /**
     * Count shown in tvTypeNumber, seeded from the bean in onCreate and then changed only by
     * onClick; updateData leaves it as it is.
     */
    int numselect;

    public ProductImageDetailActivity(Context context) {
        super(context);
    }

    public ProductImageDetailActivity(Context context, int theme, ProductBean tempBean, int myPostion) {
        super(context, theme);
        this.mContext = context;
        this.productBean = tempBean;//让新的dialog获取传入的商品详情
        this.myPosition = myPostion;
    }

    /**
     * Needs onCreate to have run first, because setData writes to views that findView looks up.
     */
    public void updateData(ProductBean bean) {
        this.productBean = bean;
        setData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_detail_layout);
        // The counter continues from the count the bean already has, so a bean with 2 selected
        // shows 3 after one add.
        numselect = productBean.getSelectionNum();
        // Must come before setData, which writes to every view looked up here.
        findView();
        setData();
        //加载商品图片列表
        new LoadProductImgListTask().execute();
    }

    /****
     * 获取页面控件
     */
    public void findView() {
        ivClose = (ImageView) findViewById(R.id.ivClose);
        //关闭按钮点击监听
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvPriceRed = (TextView) findViewById(R.id.tvPriceRed);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvMonthSales = (TextView) findViewById(R.id.tvMonthSales);
        llNumAdd = (LinearLayout) findViewById(R.id.llDialogNumAdd);
        llDialogNumReduce = (LinearLayout) findViewById(R.id.llDialogNumReduce);
        tvTypeNumber = (TextView) findViewById(R.id.tvDTypeNumber);
        // Both quantity buttons go to this dialog's onClick, which tells them apart by view id.
        llNumAdd.setOnClickListener(this);
        llDialogNumReduce.setOnClickListener(this);

        vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
        vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());
        index_product_images_indicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);

        lvDialogItem = (ListView) findViewById(R.id.lvDialogItem);
        llNoSku = (LinearLayout) findViewById(R.id.llNoSku);
    }

    /**
     * One dot per image, with the same index as its pager page; built by fillImage and recoloured
     * by setImageBackground, and null until the first successful image load.
     */
    private ImageView[] mIndicators;
    private LinearLayout index_product_images_indicator = null;

    private void fillImage() {
        // Clearing first keeps a rebuild from adding a second row of dots.
        index_product_images_indicator.removeAllViews();

        // With one image or none there is nothing to page between, so the dot row is hidden.
        if (productImgList.size() > 1) {
            index_product_images_indicator.setVisibility(View.VISIBLE);
        }else{
            index_product_images_indicator.setVisibility(View.GONE);
        }
        mIndicators = new ImageView[productImgList.size()];
        int i = 0;
        for (; i < productImgList.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            // Width 0 with weight 1 splits the row evenly; with 3 images each dot gets a third of
            // the width, and every dot after the first gets a 25 px left margin.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            if (i != 0) {
                params_linear.leftMargin = 25;
            }
            imageView.setLayoutParams(params_linear);

            mIndicators[i] = imageView;
            // The first dot starts red because the pager shows page 0 first.
            if (i == 0) {
                mIndicators[i]
                        .setBackgroundResource(R.drawable.home_ad_change_red);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
            }
            index_product_images_indicator.addView(imageView);
        }
        LayoutInflater mLi = LayoutInflater.from(mContext);

        views.clear();

        for (i = 0; i < productImgList.size(); i++) {
            View view = mLi.inflate(R.layout.product_img_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
            UKImageLoader.loadImage(img, productImgList.get(i) + "!middle.jpg");
                ((CommonApplication) mContext.getApplicationContext())
                        .getImgLoader().DisplayImage(productImgList.get(i), img);

            views.add(view);
        }
        // A fresh adapter makes the pager read the refilled views list again.
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter();
        vpProductImg.setAdapter(mPagerAdapter);
    }

    /**
     * Pages are built in advance, so instantiateItem only attaches views.get(position) and returns
     * that view as its key, and isViewFromObject compares by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));

            return views.get(position);
        }

    }

    /**
     * Each time a page is selected, only its dot turns red.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            setImageBackground(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /***
     * 负责对页面数据进行填充且对商品sku等进行处理
     */
    private void setData() {
        // String concatenation shows a null name as the text "null" instead of throwing.
        tvProductName.setText("" + productBean.getName());
        tvMonthSales.setText("月售 " + productBean.getMonthSales() + productBean.getUnit());
        tvPrice.setText("￥ " + productBean.getPrice());
        tvContent.setText(StringUtil.isBlank(productBean.getContent()) ? "暂无详情" : productBean.getContent());
        // Both Booleans are unboxed in the condition below, so setData needs a shop and non-null
        // flags or it throws NullPointerException.
        Boolean isVipShop = productBean.getShop().getVip();
        Boolean isPromotion = productBean.getIsPromotion();
        //如果是Vip店铺和特价 就显示划线   否则不显示划线
        if (isVipShop || isPromotion) {
            // OR-ing keeps the existing paint flags and adds strike-through; this step only adds
            // the flag and never clears it.
            tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        //设置选择数量
        if (productBean.getSelectionNum() == 0) {
            llDialogNumReduce.setVisibility(View.GONE);
            tvTypeNumber.setVisibility(View.GONE);
        } else {
            tvTypeNumber.setText("" + productBean.getSelectionNum());
        }
        //设置价格
        tvPriceRed.setVisibility(View.VISIBLE);
        // For display, the red price comes from checkPrice, which picks the lower of the two when
        // both apply.
        if (isPromotion) {
            tvPriceRed.setText("￥ " + checkPrice(isVipShop, isPromotion));
            tvPrice.setText("¥" + productBean.getPrice());
        } else if (isVipShop) {
            tvPriceRed.setText("￥ " + productBean.getVipPrice());
            tvPrice.setText("¥" + productBean.getPrice());
        } else {
            // With neither discount only the base price shows.
            tvPriceRed.setVisibility(View.GONE);
            tvPrice.setText("¥" + productBean.getPrice());
        }
        //如果商品有sku，就隐藏无sku布局
        if (productBean.getSkus() != null) {
            llNoSku.setVisibility(View.GONE);
        }
        // An empty default means the adapter always gets a list, even when the bean has no SKUs.
        List<SKUBean> sBean = new ArrayList<SKUBean>();

        if (productBean.getSkus() != null) {
            //如果商品有sku，就使用商品的sku列表
            sBean = productBean.getSkus();
        }
        // checkType passes the adapter the same price label that the add broadcast carries.
        ProductSkuAdapter adapter = new ProductSkuAdapter(mContext, sBean, myPosition, checkType(productBean.getShop().getVip(), productBean.getIsPromotion()));
        lvDialogItem.setAdapter(adapter);
        lvDialogItem.setLayoutParams(Utils.getListViewHeight(adapter, lvDialogItem));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llDialogNumAdd:
                // A nonzero limit blocks adding once the bean's selection count reaches it, and
                // zero means no limit. With limit 3, a count of 3 shows the toast and a count of 2
                // is allowed. The check uses the bean's count, not numselect.
                if (productBean.getIsPromotion() && productBean.getPromotion().getLimitNumber() != 0 && productBean.getPromotion().getLimitNumber() <= productBean.getSelectionNum()) {
                    ToastUtil.showShort(mContext, "超出限购数量");
                } else {
                    // Carries the position, the price label from checkType and the unit price from
                    // checkPrice for one added item.
                    Intent it3 = new Intent();
                    it3.setAction("productAdd");
                    it3.putExtra("myPosition", myPosition);
                    it3.putExtra("type", checkType(productBean.getShop().getVip(), productBean.getIsPromotion()));
                    it3.putExtra("productPrice", checkPrice(productBean.getShop().getVip(),
                            productBean.getIsPromotion()));
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(it3);
                    //设置数量可见
                    llDialogNumReduce.setVisibility(View.VISIBLE);
                    tvTypeNumber.setVisibility(View.VISIBLE);

                    // Only the local counter changes here; the bean's selection count does not.
                    numselect++;
                    tvTypeNumber.setText(numselect + "");
                }
                break;
            case R.id.llDialogNumReduce:
                // Unlike the add broadcast, this one carries no price label.
                Intent it2 = new Intent();
                it2.setAction("productSubtract");
                it2.putExtra("myPosition", myPosition);
                it2.putExtra("productPrice", checkPrice(productBean.getShop().getVip(),
                        productBean.getIsPromotion()));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(it2);

                numselect--;
                tvTypeNumber.setText(numselect + "");
                // Back at zero, the controls hide again, the same state setData shows for a zero
                // count.
                if (numselect == 0) {
                    llDialogNumReduce.setVisibility(View.GONE);
                    tvTypeNumber.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 计算价格显示
     **/
    private String checkPrice(Boolean isVip, Boolean isPromotion) {
        String price;
        if (isVip) {
            String tempVip = productBean.getVipPrice();
            if (isPromotion) {
                String tempPromotion = productBean.getPromotion().getPrice();
                if (Double.parseDouble(tempVip) < Double.parseDouble(tempPromotion)) {
                    price = tempVip;
                } else {
                    price = tempPromotion;
                }

            } else {
                price = tempVip;
            }
        } else if (isPromotion) {
            String tempPromotion = productBean.getPromotion().getPrice();
            price = tempPromotion;
        } else {
            price = productBean.getPrice();
        }
        return price;
    }

    /**
     * 计算价格类型
     **/
    private String checkType(Boolean isVip, Boolean isPromotion) {
        String type;
        if (isVip) {
            String tempVip = productBean.getVipPrice();
            if (isPromotion) {
                String tempPromotion = productBean.getPromotion().getPrice();
                if (Double.parseDouble(tempVip) < Double.parseDouble(tempPromotion)) {
                    type = "会员价";
                } else {
                    type = "促销价";
                }

            } else {
                type = "会员价";
            }
        } else if (isPromotion) {
            type = "促销价";
        } else {
            type = "店铺价";
        }
        return type;
    }

    
    /**
     * 图片轮播 红点改变
     **/
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < mIndicators.length; i++) {
            if (i == selectItems) {
                mIndicators[i]
                        .setBackgroundResource(R.drawable.home_ad_change_red);
            } else {
                mIndicators[i]
                        .setBackgroundResource(R.drawable.home_ad_change);
            }
        }
    }

    /**
     * 商品图片列表请求
     */
    class LoadProductImgListTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                // The search is filtered by this product's id.
                parameters.add(new PostParameter("query.productId", productBean.getId()));
                jsonObject = (new BusinessHelper()).call("product-img/search", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Only a SUCCESS status rebuilds the images; FAIL and any other status leave
                    // the pager as it is.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // Each array element is parsed as a ProductBean only to read its img
                        // field; clearing the list first makes a repeat load replace the URLs
                        // rather than append them.
                        List<ProductBean> temp = ProductBean.constractList(result.getJSONArray("productImgs"));
                        productImgList.clear();
                        for (int i = 0; i < temp.size(); i++) {
                            productImgList.add(temp.get(i).getImg());
                        }
                        // Runs on the UI thread because onPostExecute does, which fillImage needs
                        // since it changes views.
                        fillImage();
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
