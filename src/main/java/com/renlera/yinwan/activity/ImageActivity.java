/*
 * Displays one image whose address arrives as the "image" Intent extra, handing it to the
 * application's shared image loader. The loading dialog shown in onCreate is dismissed right after
 * DisplayImage returns in findView, so it covers only that call.
 */
package com.renlera.yinwan.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;

public class ImageActivity extends UIBaseActivity {

    private ImageView ivImage;
    private String image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_layout);
        image = getIntent().getStringExtra("image");
        // pd is inherited from UIBaseActivity and reused when it already exists.
        if(null == pd){
            pd = ProgressDialog.createLoadingDialog(ImageActivity.this, "请稍后...");
        }
        pd.show();
        findView();
    }

    @Override
    public void findView() {
        super.findView();
        ivImage = (ImageView) findViewById(R.id.ivImage);
        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(image, ivImage);
        if (null != pd) {
            pd.dismiss();
        }
    }
}
