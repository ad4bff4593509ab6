/*
 * Binds a shared list of neighbourhood topics into list rows. Each row shows the author, time,
 * text with smileys, up to three comments, the likers, images and like/delete controls. getView
 * inflates and caches row views in a ViewHoldertop, resets every optional section because rows are
 * recycled, then fills them from the topic at that position. Clicks open other activities with
 * data in intents or the application cache, pass the topic to TopicInterface, or change the list
 * in place, save it under "list" with CustomSharedPref and call notifyDataSetChanged. Deletion
 * goes through showDialog, which also removes the matching TopicDao row.
 */
package com.renlera.yinwan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.NeighbourBodyDetailActivity;
import com.renlera.yinwan.activity.NeighbourBodyPostDetailActivity;
import com.renlera.yinwan.activity.NeighbourMainActivity;
import com.renlera.yinwan.activity.NeighbourService;
import com.renlera.yinwan.bean.LocationBean;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.TopicComment;
import com.renlera.yinwan.bean.TopicFavoriter;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.db.dao.TopicDao;
import com.renlera.yinwan.thirdpart.chat.utils.DisplayImageOptionsFactory;
import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.UKImageLoader;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.MGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * 邻里
 * 
 */
public class NeighbourTopicAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter shares one list. The constructor and setList
	 * replace it for all of them.
	 */
	private static List<Topic> topiclist=new ArrayList<Topic>();
   private ImageLoader imageLoader=ImageLoader.getInstance();
   private DisplayImageOptions options = DisplayImageOptionsFactory
			.getDefaultDisplayImageOptions();
   /**
    * Loaded once in the constructor from R.anim.nn and replayed on the "+1" or "-1" text each time
    * a like is toggled.
    */
   private Animation animation;
   /**
    * Replaced by a new NeighbourImageAdapter whenever a row shows the image grid, so it refers
    * only to the grid adapter built most recently.
    */
   NeighbourImageAdapter imageAdapter;
   
	private Context mContext;
	/**
	 * Static list that is set to empty and saved under the "SPFTopic" key when the user deletes a
	 * topic whose getIssucess is false.
	 */
	private static List<Topic> SPFTopic = new ArrayList<Topic>();
	private Boolean isMyLocation=false;
	private TopicInterface topicInterface;
   /**
    * Id of the topic last liked or unliked, passed to favoriteTopci on the main activity.
    */
   private int favoriteId;
   //记录删除的话题ID
   private int DeleteTopic;
   /**
    * Set from the row tag when a row opens the detail screen; public, so code outside the adapter
    * can read which row that was.
    */
   public int DeletPosition;
	/**
	 * The cast to BitmapDrawable requires R.drawable.default_avatar to be a bitmap drawable, or
	 * construction fails. Its bitmap, bm, is the avatar shown when a topic has no photo URL.
	 * Assigning topiclist replaces the static list for every instance.
	 */
	public NeighbourTopicAdapter(Context context, List<Topic> topiclist1,TopicInterface topicInterfac) {
		this.mContext = context;
		this.topiclist = topiclist1;
		d = mContext.getResources().getDrawable(R.drawable.default_avatar);
		BitmapDrawable bd = (BitmapDrawable) d;  
		topicInterface = topicInterfac;
	    bm = bd.getBitmap();
	    animation = AnimationUtils.loadAnimation(context, R.anim.nn);  
	}

	@Override
	public int getCount() {
		return topiclist.size();
	}

	@Override
	public Topic getItem(int arg0) {
		return topiclist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Returns the position itself, so an item's id changes when rows above it are removed.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoldertop viewHoldertop;
		// On first use the row layout is inflated and its views are stored in a holder kept in the
		// view's tag. A recycled view reuses that holder and skips the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.neighbour_main_item_layout, null);
			viewHoldertop = new ViewHoldertop();
			viewHoldertop.ivUserPhoto = (CircularImage) convertView
					.findViewById(R.id.ivUserPhoto);
			viewHoldertop.ivAgree = (ImageView) convertView
					.findViewById(R.id.ivAgree);
			viewHoldertop.ivOnleOne = (ImageView) convertView.findViewById(R.id.ivOnleOne);
			viewHoldertop.ivmainComment=(ImageView) convertView.findViewById(R.id.ivmainComment);
			viewHoldertop.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHoldertop.tvAddTime = (TextView) convertView
					.findViewById(R.id.tvAddTime);
			viewHoldertop.tvState = (TextView) convertView
					.findViewById(R.id.tvNeighbourState);
			viewHoldertop.tvCountent = (TextView) convertView
					.findViewById(R.id.tvCountent);
			viewHoldertop.llBodyInfo = (LinearLayout) convertView
					.findViewById(R.id.llBodyInfo);
			viewHoldertop.gvTopicImage = (MGridView) convertView
					.findViewById(R.id.gvTopicImage);
			viewHoldertop.tvAnimationAdd=(TextView) convertView.findViewById(R.id.tvAnimationAdd);
			viewHoldertop.llNeighbourMain=(LinearLayout) convertView.findViewById(R.id.llNeighbourMain);
			viewHoldertop.tvDeletTopic=(TextView) convertView.findViewById(R.id.tvDeletTopic);
			viewHoldertop.llAgree=(LinearLayout) convertView.findViewById(R.id.llAgree);
			viewHoldertop.tvLocationName = (TextView) convertView.findViewById(R.id.tvLocationName);
			viewHoldertop.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
			viewHoldertop.comment_layout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
			viewHoldertop.btn_all_comment = (LinearLayout) convertView.findViewById(R.id.btn_all_comment);
			viewHoldertop.comment_content_layout = (LinearLayout) convertView.findViewById(R.id.comment_content_layout);
			viewHoldertop.comment_like = (LinearLayout) convertView.findViewById(R.id.comment_like);
			viewHoldertop.comment_likers = (TextView) convertView.findViewById(R.id.comment_likers);
			viewHoldertop.btn_re_send = (LinearLayout) convertView.findViewById(R.id.btn_re_send);
			viewHoldertop.vSplitLine=convertView.findViewById(R.id.vSplitLine);
			convertView.setTag(viewHoldertop);
		} else {
			viewHoldertop = (ViewHoldertop) convertView.getTag();
		}
		final Topic topic = getItem(position);
		// Hidden first so that a recycled row does not keep the previous topic's location when
		// this topic has none.
		viewHoldertop.tvLocationName.setVisibility(View.GONE);
		if (topic.getLocation() != null) {
			viewHoldertop.tvLocationName.setVisibility(View.VISIBLE);
			viewHoldertop.tvLocationName.setText("" + topic.getLocation().getName());
		}
		String str = topic.getContent();
		// If ToDBC throws, str keeps the raw content and the row still renders.
		try {
			str = StringUtil.ToDBC(str);
		} catch (Exception e) {

		}
		// A releaseStaue of -1 shows the resend button. Tapping it hands the topic and position to
		// topicInterface.onClick.
		if (topic.getReleaseStaue()==-1) {
			viewHoldertop.btn_re_send.setVisibility(View.VISIBLE);
		}else {
			viewHoldertop.btn_re_send.setVisibility(View.GONE);
		}
		viewHoldertop.btn_re_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				topicInterface.onClick(topic, position);
			}
		});
		try {
			// Blank content hides the text view. Otherwise the text is shown with smiley spans,
			// and a long press passes the topic to topicInterface.onLongClick and consumes the
			// event.
			if (!StringUtil.isBlank(str)) {
				viewHoldertop.tvCountent.setVisibility(View.VISIBLE);
				viewHoldertop.tvCountent.setText(SmileUtils.getSmallSmiledText(mContext, str),
						BufferType.SPANNABLE);
				viewHoldertop.tvCountent.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						topicInterface.onLongClick(topic, position);
						return true;
					}
				});
			}else {
				viewHoldertop.tvCountent.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e) {

			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		List<TopicComment> comments = topic.getTopicComments();
		List<TopicFavoriter> favoriters = topic.getFavorites();
		// Clears the comment views and hides every optional section before filling them, since a
		// recycled row still holds the views and visibility left by an earlier topic.
		viewHoldertop.comment_content_layout.removeAllViews();
		viewHoldertop.comment_like.setVisibility(View.GONE);
		viewHoldertop.comment_layout.setVisibility(View.GONE);
		viewHoldertop.vSplitLine.setVisibility(View.GONE);
		viewHoldertop.btn_all_comment.setVisibility(View.GONE);
		// Nicknames are joined with "， " and followed by the count. For example, likers A, B and C
		// give "A， B， C共3人".
		if (favoriters!=null&&favoriters.size()>0) {
			viewHoldertop.comment_like.setVisibility(View.VISIBLE);
			String favs=null;
			for (int i = 0; i < favoriters.size(); i++) {
				if (i==0) {
					favs=favoriters.get(i).getUser().getNickname();
				}else {
					favs=favs+"， "+ favoriters.get(i).getUser().getNickname();
				}
			}
			favs = favs +"共"+favoriters.size()+"人";
			viewHoldertop.comment_likers.setText(favs);
		}
		if (comments != null) {
			int commentNum = comments.size();
			if ( commentNum > 0) {
				viewHoldertop.vSplitLine.setVisibility(View.VISIBLE);
				viewHoldertop.comment_layout.setVisibility(View.VISIBLE);
				int showCommentNum = 0;
				// At most three comments are shown inline. With five comments the loop runs three
				// times.
				showCommentNum = commentNum<3?commentNum:3;
				for (int i = 0; i < showCommentNum; i++) {
					String commenter = ":  "; 
					if (comments.get(i).getUser() != null) {
						commenter =  comments.get(i).getUser().getNickname()+commenter; 
					}
					String comment =  comments.get(i).getContent();
					TextView commentTextView = new TextView(mContext);
					int contentPaddingTop = 4;
					if (viewHoldertop.comment_like.getVisibility() != View.GONE && i==0) {
						
						commentTextView.setPadding(0, contentPaddingTop, 0, contentPaddingTop);
					} else {
						commentTextView.setPadding(0, contentPaddingTop, 0, contentPaddingTop);
					}
					commentTextView.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
					commentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					// The commenter prefix is coloured red through an HTML font tag, and the
					// comment text follows it. A comment with no user gets only the ":  " prefix.
					Spanned span = Html.fromHtml("<font color='#E15352'>" + commenter + "</font>" + comment);
                    commentTextView.setText(SmileUtils.getSmallSmiledText(mContext, span), BufferType.SPANNABLE);
					viewHoldertop.comment_content_layout.addView(commentTextView);		
				}
			}
			// The "view all" button appears only for more than three comments. With five, it reads
			// "查看5条全部评论 >>"; with exactly three, it stays hidden.
			if (commentNum > 3) {
				viewHoldertop.tvCommentNum.setText("查看" + commentNum + "条全部评论 >>");
				viewHoldertop.btn_all_comment.setVisibility(View.VISIBLE);
			}
		}
		// Cuts away everything up to and including the first '-' and everything from the last ':'
		// on. A value shaped "year-month-day hour:minute:second" becomes "month-day hour:minute".
		// A null time is set as-is.
		String time = topiclist.get(position).getAddTime();
		if (time != null) {
			time = time.substring(time.indexOf("-") + 1, time.length());
			time = time.substring(0, time.lastIndexOf(":"));
		} 
		viewHoldertop.tvAddTime.setText(time);
		 String nickName="";
		 String imgUrl="";
		
		    
			// Comparing through string concatenation matches both a Boolean and a String "true".
			// Anonymous topics and topics with no user show 匿名用户 with a blank URL, which falls
			// back to the default bitmap bm.
			if ((""+topiclist.get(position).getAnonymous()).equals("true")) {
				nickName = "匿名用户";
				imgUrl = "";
			} else {
				if (topiclist.get(position).getUser() == null) {
					nickName = "匿名用户";
					imgUrl = "";
				} else {
					nickName = topiclist.get(position).getUser().getNickname();
					imgUrl = topiclist.get(position).getUser().getPhoto();
				}
			}
		
		
		
		viewHoldertop.tvUserName.setText(nickName);
		if (StringUtil.isBlank(imgUrl)) {
			viewHoldertop.ivUserPhoto.setImageBitmap(bm);
		}else{
            ((CommonApplication)(mContext.getApplicationContext())).getImgLoader().DisplayImage(imgUrl,viewHoldertop.ivUserPhoto);
		}
		// 处理邻里界是否显示与显示内容

		if (StringUtil.isBlank("" + topiclist.get(position).getType())) {
			viewHoldertop.tvState.setVisibility(View.GONE);
		} else {
			viewHoldertop.tvState.setVisibility(View.VISIBLE);
			viewHoldertop.tvState.setText(topiclist.get(position).getType());
		}
		
		viewHoldertop.ivUserPhoto.setTag(Integer.valueOf(position));
		viewHoldertop.ivUserPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Anonymous authors only get a toast. Otherwise the author's UserBean and the
				// topic's LocationBean are put into the bundle as Serializable extras for
				// NeighbourBodyDetailActivity.
				if (("" + topiclist.get(position).getAnonymous()).equals("true")) {
					ToastUtil.showShort(mContext, "此用户为匿名用户");
				} else {
					Intent bodyinfo = new Intent(mContext,NeighbourBodyDetailActivity.class);
					UserBean userBean = topiclist.get(position).getUser();
					LocationBean locationBean = topiclist.get(position).getLocation();
					Bundle bundle = new Bundle();
					bundle.putSerializable("location", locationBean);
					bundle.putSerializable("bodyInfo", userBean);
					bodyinfo.putExtras(bundle);
					mContext.startActivity(bodyinfo);
				}
				
			}
		});
		// The delete link shows only when someone is logged in and the topic's user id equals the
		// stored user's id. In every other case it stays hidden.
		if(SharedPrefUtil.checkLogin(mContext)){
			 if(topiclist.get(position).getUser() != null
					 && topiclist.get(position).getUser().getId().equals(SharedPrefUtil.getUserBean(mContext).getId())){
				 //删除
				  viewHoldertop.tvDeletTopic.setVisibility(View.VISIBLE);
			 }else{
				 viewHoldertop.tvDeletTopic.setVisibility(View.GONE);
			 }
			 
		 }else{
			 viewHoldertop.tvDeletTopic.setVisibility(View.GONE);
		 }
		viewHoldertop.tvDeletTopic.setTag(Integer.valueOf(position));
		viewHoldertop.tvDeletTopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id goes into DeleteTopic only for topics whose getIssucess is true, because
				// only that branch of the dialog sends the id to deletTopci.
				int indx=(Integer)v.getTag();
				if (topiclist.get(position).getIssucess()) {
					DeleteTopic =topiclist.get(position).getId();
				}
				showDialog(indx,"是否删除此动态？",1);
			}
		});
		//点赞图标
		viewHoldertop.ivAgree.setTag(Integer.valueOf(position));
		viewHoldertop.llAgree.setTag(Integer.valueOf(position));
		// The thumb icon follows the topic's isLike flag and is redrawn on every bind after a
		// toggle.
		if (topiclist.get(position).getIsLike()) {
			viewHoldertop.ivAgree.setBackgroundResource(R.drawable.topic_thumbs_up_red);
		}else {
			viewHoldertop.ivAgree.setBackgroundResource(R.drawable.topic_thumbs_up_normal);
		}
		final TextView tvAnimatiAdd = viewHoldertop.tvAnimationAdd;
		viewHoldertop.llAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer)v.getTag();
				// Without a login the tap only opens LoginActivity, and neither the like state nor
				// the list changes.
				if (!SharedPrefUtil.checkLogin(mContext)) {
					Intent login = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(login);
				}else {
					// The toggle flips isLike and moves the string count by one. For example, an
					// unlike turns "7" into "6". A likeSize that isn't a number makes parseInt
					// throw NumberFormatException.
					if (topiclist.get(index).getIsLike()) {
						topiclist.get(index).setIsLike(false);
						topiclist.get(index).setLikeSize(""+(Integer.parseInt(topiclist.get(index).getLikeSize())-1));
						//显示赞变化+-1
						tvAnimatiAdd.setText("-1");
						Utils.amintion(tvAnimatiAdd, animation);
					}else {
						topiclist.get(index).setIsLike(true);
						topiclist.get(index).setLikeSize(""+(Integer.parseInt(topiclist.get(index).getLikeSize())+1));
						//显示赞变化+-1
						tvAnimatiAdd.setText("+1");
						Utils.amintion(tvAnimatiAdd, animation);
					}
				// The main activity is called only for topics whose getIssucess is true. Either
				// way the list is redrawn and saved under "list", so the toggle persists locally.
				if (topiclist.get(position).getIssucess()) {
					favoriteId = topiclist.get(position).getId();
					NeighbourMainActivity.neighbourMainActivity.favoriteTopci(favoriteId);
				}
				notifyDataSetChanged();
				CustomSharedPref.setData(mContext, "list", topiclist);
				}
			}
		});
		// 跳转到详情界面
		viewHoldertop.llNeighbourMain.setTag(Integer.valueOf(position));
		viewHoldertop.llNeighbourMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The topic goes through the application cache under "postDetail" rather than the
				// intent. Because of the cast to Activity, mContext must be an Activity here.
				DeletPosition = (Integer)v.getTag();
				Intent detailintent = new Intent(mContext,NeighbourBodyPostDetailActivity.class);
				((CommonApplication) mContext.getApplicationContext()).sethmCache("postDetail", topiclist.get(position));
				int POST_DETAIL = 4213;
				detailintent.putExtra("position", position);
				((Activity) mContext).startActivityForResult(detailintent,POST_DETAIL);
			}
		});
		
		// Image URLs come from one comma-separated string. For example, "a,b,c" yields three
		// entries and takes the grid branch.
		List<String> topicImagelist = new ArrayList<String>();
		if (!StringUtil.isBlank("" + topiclist.get(position).getImgs())) {
			String[] imagelist = topiclist.get(position).getImgs().split(",");
			for (int i = 0; i < imagelist.length; i++) {
				topicImagelist.add(imagelist[i]);
			}
		} 
		
		viewHoldertop.gvTopicImage.setTag(position);
		// A single image is drawn straight into ivOnleOne with "!middle.jpg" appended when
		// getIssucess is true. Otherwise that one image goes through the grid adapter instead.
		if (topicImagelist.size() == 1) {
			viewHoldertop.gvTopicImage.setVisibility(View.GONE);
			if (!StringUtil.isBlank("" + topicImagelist.get(0))) {
				viewHoldertop.ivOnleOne.setVisibility(View.VISIBLE);
				
				if((""+topiclist.get(position).getIssucess()).equals("true")){
					UKImageLoader.loadImage(viewHoldertop.ivOnleOne, topicImagelist.get(0) + "!middle.jpg");
				}else{
					viewHoldertop.ivOnleOne.setVisibility(View.GONE);
					viewHoldertop.gvTopicImage.setVisibility(View.VISIBLE);
					imageAdapter = new NeighbourImageAdapter(mContext, position,
							topicImagelist.size(),topiclist.get(position).getIssucess(),topicImagelist);
					viewHoldertop.gvTopicImage.setAdapter(imageAdapter);
				}
			} else {
				viewHoldertop.ivOnleOne.setVisibility(View.GONE);
			}
		} else if (topicImagelist.size() > 1) {
			viewHoldertop.ivOnleOne.setVisibility(View.GONE);
			viewHoldertop.gvTopicImage.setVisibility(View.VISIBLE);
			imageAdapter = new NeighbourImageAdapter(mContext, position,
					topicImagelist.size(),topiclist.get(position).getIssucess(),topicImagelist);
			viewHoldertop.gvTopicImage.setAdapter(imageAdapter);
		} else {
			viewHoldertop.ivOnleOne.setVisibility(View.GONE);
			viewHoldertop.gvTopicImage.setVisibility(View.GONE);
		}
		// Kept final so the click listener can read the bitmap currently displayed.
		final ImageView img = viewHoldertop.ivOnleOne;
		viewHoldertop.ivOnleOne.setTag(Integer.valueOf(position));
		viewHoldertop.ivOnleOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The URL list is rebuilt from the topic named by the view's tag and cached under
				// "neighbourImgList". The viewer then opens at index 0 with the fromNeighbour
				// flag.
				int indx=(Integer)v.getTag();
				List<String> tempImgs=new ArrayList<String>();
				String[] temourls = topiclist.get(indx).getImgs().split(",");
				for (int i = 0; i < temourls.length; i++) {
				     tempImgs.add(temourls[i]);
				   }
				
				((CommonApplication) mContext.getApplicationContext()).sethmCache("neighbourImgList",  tempImgs);  
					
				// Reuses the bitmap already shown in ivOnleOne, sent as PNG bytes, when the view
				// holds one. Otherwise the viewer opens without it.
				Intent intent = new Intent(mContext, ViewPagerActivity.class);
				Drawable shown = img.getDrawable();
				if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null) {
					Bitmap bmp = ((BitmapDrawable) shown).getBitmap();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					intent.putExtra("bitmap", baos.toByteArray());
				}
				intent.putExtra("fromNeighbour",true);
				intent.putExtra("position", 0);
				mContext.startActivity(intent);		
			}
		});
		return convertView;
	}
    /**
     * Caches one row's child views so a recycled row can be filled again without looking them up.
     */
    static class ViewHoldertop {
    	TextView tvUserName, tvAddTime, tvState, tvCountent, tvLocationName, tvCommentNum,tvDeletTopic;
    	CircularImage ivUserPhoto;
    	ImageView ivAgree, ivOnleOne,ivmainComment;
    	TextView tvAnimationAdd;
    	LinearLayout llTopic, llBodyInfo, comment_layout, btn_all_comment, comment_content_layout, btn_re_send;
    	MGridView gvTopicImage;
    	LinearLayout llNeighbourMain,llAgree,comment_like;
    	TextView comment_likers; 
    	View vSplitLine;
	}
    
    private Drawable d;  
    private  Bitmap bm =null ;  
    
	@SuppressWarnings("deprecation")
	public void showDialog( int indx,final String strMessage,final int state) {
		final int position = indx;
		final CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage(strMessage);
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (state) {
						case 1:
							// Topics whose getIssucess is true are deleted through the main
							// activity by the DeleteTopic id. Otherwise the SPFTopic list is saved
							// as empty and NeighbourService is stopped, and a failure to stop it
							// is only logged.
							if (topiclist.get(position).getIssucess()) {
								NeighbourMainActivity.neighbourMainActivity.deletTopci(DeleteTopic);
							} else {
								SPFTopic=new ArrayList<Topic>();
								CustomSharedPref.setData(mContext,"SPFTopic",SPFTopic);
								try {
									//停止服务
									mContext.stopService(new Intent(mContext, NeighbourService.class));
								} catch (Exception e) {
									Log.i("删除话题  406", "服务结束异常");
								}
							}
							// The local row is deleted by the topic's add time, then the topic is
							// removed at the index captured when the dialog opened. The list must
							// not shift while the dialog is open, or another topic would be
							// removed.
							TopicDao dao = new TopicDao(mContext);
							dao.delete(topiclist.get(position).getAddTime());
							topiclist.remove(position);
							CustomSharedPref.setData(mContext,"list",topiclist);
							notifyDataSetChanged();
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Replaces the shared static list for all instances but does not call notifyDataSetChanged
	 * itself.
	 */
	public void setList(List<Topic> list){
		this.topiclist = list;
	}
	
	public void isLocation(Boolean islocation){
		this.isMyLocation = islocation;
	}
	/**
	 * onLongClick fires on a long press of the content text. onClick fires from the resend button
	 * shown for topics with releaseStaue -1.
	 */
	public interface TopicInterface {
		void onLongClick(Topic topic, int position);
		void onClick(Topic topic, int position);
	}
}
