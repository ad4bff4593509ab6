/*
 * Shows a service evaluation screen: onCreate inflates the layout and assignViews binds its image,
 * text, five star, input and submit views to fields. No data, listeners or submission are set up
 * in this class.
 */
package com.renlera.yinwan.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class ServeEvaluateActivity extends UIBaseActivity {

    /**
     * Type codes 0 and 1 are declared for callers; nothing in this class reads them.
     */
    public static final int TYPE＿ADDEDVALUE = 0;
    //家政评价
    public static final int TYPE_HOMESERVE = 1;

    private ImageView ivProductImg;
    private TextView tvServeName;
    private TextView tvServeType;
    private TextView tvCompany;
    private TextView tvOrderData;
    private TextView tvFinishTime;
    /**
     * Five separate star images make up the rating display, kept as individual fields.
     */
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;
    private TextView tvState;
    private EditText etContent;
    private Button btnSubmitAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serce_evaluate);
        assignViews();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void assignViews() {
        ivProductImg = (ImageView) findViewById(R.id.ivProductImg);
        tvServeName = (TextView) findViewById(R.id.tvServeName);
        tvServeType = (TextView) findViewById(R.id.tvServeType);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvOrderData = (TextView) findViewById(R.id.tvOrderData);
        tvFinishTime = (TextView) findViewById(R.id.tvFinishTime);
        ivStar1 = (ImageView) findViewById(R.id.ivStar1);
        ivStar2 = (ImageView) findViewById(R.id.ivStar2);
        ivStar3 = (ImageView) findViewById(R.id.ivStar3);
        ivStar4 = (ImageView) findViewById(R.id.ivStar4);
        ivStar5 = (ImageView) findViewById(R.id.ivStar5);
        tvState = (TextView) findViewById(R.id.tvState);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSubmitAdd = (Button) findViewById(R.id.btnSubmitAdd);
    }
}
