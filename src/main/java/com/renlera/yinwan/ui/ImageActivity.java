/*
 * Shows one image, passed in the "image" intent extra, through the application's shared image
 * loader in findView; a loading dialog is shown in onCreate before findView and dismissed at the
 * end of it.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.widget.ProgressDialog;

public class ImageActivity extends UIBaseActivity {
    private ImageView ivImage;
    private String image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_layout);
        image = getIntent().getStringExtra("image");
        // pd is reused if it already exists, so this screen keeps a single dialog instance.
        if (pd == null) {
            pd = ProgressDialog.createLoadingDialog(this, "请稍后...");
        }
        pd.show();
        findView();
    }

    @Override
    public void findView() {
        super.findView();
        ivImage = (ImageView) findViewById(R.id.ivImage);
        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(image, ivImage);

        if (pd != null) {
            pd.dismiss();
        }
    }

}
