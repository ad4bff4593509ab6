/*
 * Shows an existing product review for editing, lets the user re-pick a star rating, and posts the
 * edited text and score back to the server. onCreate reads the serialized comment from the
 * launching intent and seeds the shared score field from it, binds the views, then fills them.
 * Star taps and the submit task both read and write that one score field. Submitting runs a
 * background task that shows a loading dialog and calls "product-comment/save" with the token,
 * comment id, content and score. On success it marks the "comment" cache entry, returns result
 * code 10 and closes.
 */
package com.renlera.yinwan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewUpdateActivity extends UIBaseActivity implements View.OnClickListener {

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	/**
	 * The review being edited, taken from the "CommentBean" intent extra; it supplies the product
	 * shown on screen and the id sent on save.
	 */
	ProductCommentsBean CommentBean;
	private ImageView ivProductImg;
	private TextView tvProductName;
	private ImageView ivStar1;
	private ImageView ivStar2;
	private ImageView ivStar3;
	private ImageView ivStar4;
	private ImageView ivStar5;
	/**
	 * Current rating, 0 to 5. The default of 5 is replaced in onCreate by the bean's score,
	 * changed by star taps, and sent as productComment.score.
	 */
	private int score = 5;
	private TextView tvProductCategory;
	private TextView tvPrice;
	private TextView tvUpdateState;
	private EditText etContent;
	private Button btnSubmitReview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_update_layout);
		// The launching intent must carry a ProductCommentsBean under "CommentBean" whose score is
		// a decimal integer string, or the parse below throws.
		CommentBean = (ProductCommentsBean) getIntent().getSerializableExtra("CommentBean");
		score = Integer.parseInt(CommentBean.getScore());
		// findview must run first, because initData writes into the views it assigns.
		findview();
		initData();
	}

	/**
	 * 填充数据
	 */
	private void initData() {
		((CommonApplication) getApplicationContext()).imageLoader.DisplayImage(CommentBean.getProduct().getImg(), ivProductImg);
		tvProductName.setText(CommentBean.getProduct().getName());
		// The category name is written only when a category exists and its string form is not
		// blank; otherwise the layout's own text stays.
		if (CommentBean.getProduct().getProductCategory() != null && !StringUtil.isBlank(CommentBean.getProduct().getProductCategory().toString())) {
			tvProductCategory.setText(CommentBean.getProduct().getProductCategory().getName());
		}

		tvPrice.setText("￥ " + CommentBean.getProduct().getPrice());

		etContent.setText(CommentBean.getContent());

		// Paints the stored rating; a value outside 0 to 5 falls to showScore's default branch and
		// leaves the stars as laid out.
		showScore(Integer.parseInt(CommentBean.getScore()), ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
	}

	private void findview() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("修改评论");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// This screen does not use the header's right button.
		btnmoreright.setVisibility(Button.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		ivProductImg = (ImageView) findViewById(R.id.ivProductImg);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		ivStar1 = (ImageView) findViewById(R.id.ivStar1);
		ivStar2 = (ImageView) findViewById(R.id.ivStar2);
		ivStar3 = (ImageView) findViewById(R.id.ivStar3);
		ivStar4 = (ImageView) findViewById(R.id.ivStar4);
		ivStar5 = (ImageView) findViewById(R.id.ivStar5);
		ivStar1.setOnClickListener(this);
		ivStar2.setOnClickListener(this);
		ivStar3.setOnClickListener(this);
		ivStar4.setOnClickListener(this);
		ivStar5.setOnClickListener(this);
		tvProductCategory = (TextView) findViewById(R.id.tvProductCategory);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvUpdateState = (TextView) findViewById(R.id.tvUpdateState);
		etContent = (EditText) findViewById(R.id.etContent);
		btnSubmitReview = (Button) findViewById(R.id.btnSubmitReview);
		btnSubmitReview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping the star equal to the current score lowers it by one, and any other star sets
		// the score to that star. With score 3, tapping star 3 gives 2 and tapping star 5 gives 5.
		// With score 1, tapping star 1 gives 0, the only way to reach zero.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.ivStar1:
			if (score == 1) {
				showScore(0, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 0;
			} else {
				showScore(1, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 1;
			}
			break;
		case R.id.ivStar2:
			if (score == 2) {
				showScore(1, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 1;
			} else {
				showScore(2, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 2;
			}
			break;
		case R.id.ivStar3:
			if (score == 3) {
				showScore(2, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 2;
			} else {
				showScore(3, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 3;
			}
			break;
		case R.id.ivStar4:
			if (score == 4) {
				showScore(3, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 3;
			} else {
				showScore(4, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 4;
			}
			break;
		case R.id.ivStar5:
			if (score == 5) {
				showScore(4, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 4;
			} else {
				showScore(5, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5);
				score = 5;
			}
			break;
		case R.id.btnSubmitReview:
			// Every tap starts a new request; the loading dialog shown in onPreExecute covers the
			// screen while it runs.
			new LoadUpdateCommentTask().execute();
			break;
		}
	}

	/**
	 * The parameter shadows the score field, so this only repaints; callers update the field
	 * themselves. It lights the first N stars, grays the rest, and sets the label: 0 to 2 give
	 * "差评", 3 gives "中评", and 4 to 5 give "好评".
	 */
	public void showScore(int score, ImageView iv1, ImageView iv2, ImageView iv3, ImageView iv4, ImageView iv5) {
		switch (score) {
		case 0:
			tvUpdateState.setText("差评");
			iv1.setBackgroundResource(R.drawable.star_gray);
			iv2.setBackgroundResource(R.drawable.star_gray);
			iv3.setBackgroundResource(R.drawable.star_gray);
			iv4.setBackgroundResource(R.drawable.star_gray);
			iv5.setBackgroundResource(R.drawable.star_gray);
			break;
		case 1:
			tvUpdateState.setText("差评");
			iv1.setBackgroundResource(R.drawable.star);
			iv2.setBackgroundResource(R.drawable.star_gray);
			iv3.setBackgroundResource(R.drawable.star_gray);
			iv4.setBackgroundResource(R.drawable.star_gray);
			iv5.setBackgroundResource(R.drawable.star_gray);
			break;
		case 2:
			tvUpdateState.setText("差评");
			iv1.setBackgroundResource(R.drawable.star);
			iv2.setBackgroundResource(R.drawable.star);
			iv3.setBackgroundResource(R.drawable.star_gray);
			iv4.setBackgroundResource(R.drawable.star_gray);
			iv5.setBackgroundResource(R.drawable.star_gray);
			break;
		case 3:
			tvUpdateState.setText("中评");
			iv1.setBackgroundResource(R.drawable.star);
			iv2.setBackgroundResource(R.drawable.star);
			iv3.setBackgroundResource(R.drawable.star);
			iv4.setBackgroundResource(R.drawable.star_gray);
			iv5.setBackgroundResource(R.drawable.star_gray);
			break;
		case 4:
			tvUpdateState.setText("好评");
			iv1.setBackgroundResource(R.drawable.star);
			iv2.setBackgroundResource(R.drawable.star);
			iv3.setBackgroundResource(R.drawable.star);
			iv4.setBackgroundResource(R.drawable.star);
			iv5.setBackgroundResource(R.drawable.star_gray);
			break;
		case 5:
			tvUpdateState.setText("好评");
			iv1.setBackgroundResource(R.drawable.star);
			iv2.setBackgroundResource(R.drawable.star);
			iv3.setBackgroundResource(R.drawable.star);
			iv4.setBackgroundResource(R.drawable.star);
			iv5.setBackgroundResource(R.drawable.star);
			break;
		default:
			break;
		}
	}

	class LoadUpdateCommentTask extends AsyncTask<String, Void, JSONObject> {
		protected LoadUpdateCommentTask() {
		};

		@Override
		protected void onPreExecute() {
			// pd is held by the base activity; it is created on first use and reused for later
			// submits.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(ReviewUpdateActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(ReviewUpdateActivity.this)));
				// The id of the edited comment tells the save endpoint to update it rather than
				// create one.
				parameters.add(new PostParameter("id", CommentBean.getId()));
				parameters.add(new PostParameter("productComment.content", etContent.getText().toString()));
				parameters.add(new PostParameter("productComment.score", score));

				BusinessHelper helper = new BusinessHelper();
				// If the call throws SystemException, jsonObject stays null, and onPostExecute
				// reports that as a load failure.
				jsonObject = helper.call("product-comment/save", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}

			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on every outcome.
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result != null) {
					// Status 1 marks the "comment" cache entry and returns result code 10 to the
					// caller before closing. Status 0 shows the server's message, and any other
					// status shows nothing.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ReviewUpdateActivity.this, "评论修改成功", Toast.LENGTH_LONG).show();
						((CommonApplication) getApplicationContext()).sethmCache("comment", 10);
						ReviewUpdateActivity.this.setResult(10);
						ReviewUpdateActivity.this.finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ReviewUpdateActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null result means the request failed in doInBackground.
					Toast.makeText(ReviewUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// Reached when the response lacks a numeric "status" or, on failure, a "msg"
				// string.
				e.printStackTrace();
				Toast.makeText(ReviewUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
