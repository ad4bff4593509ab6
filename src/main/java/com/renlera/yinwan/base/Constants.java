/*
 * Global constants and mutable static fields shared across screens: storage paths derived from the
 * external storage root, request result codes, message type codes, refresh and navigation flags,
 * and lists of chat ids, users, nicknames and photos. The non-final fields are process-wide state
 * that any class can read or overwrite without synchronization. They return to these initial
 * values whenever the process restarts.
 */
package com.renlera.yinwan.base;

import android.os.Environment;

import com.renlera.yinwan.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class Constants {

	// 手机SD 卡的根路径
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	// 主目录
	public static final String BASE_PATH = Constants.SD_PATH +"/yinwan/";
		// 缓存图片根目录
	public static final String BASE_IMAGE_CACHE =BASE_PATH+ "cache/images/";

	/**
	 * 请求成功
	 */
	public static final int SUCCESS = 1;

	/**
	 * 请求失败
	 */
	public static final int FAIL = 0;


	public static Boolean isProductToCart = false;
	public static Boolean isRefreshHome =false;

	public static Boolean isCartProduct = false;
	public static Boolean isTuiSong = true;
	public static String oldCityName = "";
	/** 城市记录 */
	public static String endCityName = "";
    // 发现地址标签值（首页顶部）
    public static  String TempAddress;
    /**
     * TempAddress, TempTel and TempUserName start as null, unlike the string fields initialized to
     * "", so readers must handle null.
     */
    public static  String TempTel;
    public static  String TempUserName;

	// 添加产品数量
	public static String productNumber = "1";
	// 支付确认订单
	public static int index = 0;
	// 登出系统
	public static Boolean isExitLogin = false;
	public static String cancelContent="买错了";
	public static final int RELOGIN = -9;
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
    // 标识语音通话消息的属性key
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static String SEARCHNAME = "";//搜索商店关键字
	public static boolean VERIFYINTENT = false;//验证登录页面跳转
	public static boolean ADDRESSCHANGE = false;//邻里我家修改商店刷新
	public static boolean SHOPPINGCARTNUM = false;//购物车防止重复添加
	public static boolean REVIEWISFRESH = false;//评论是否刷新
	public static Boolean ISADDRESS = false;//邻里我家区分下拉刷新
	public static String HOUSEID = "";//邻里我家应该刷新的小区
	public static String HOUSECHANGENAME = "";//邻里我家刷新的名字
	// tip 页面评论是否刷新
	public static Boolean isShowTip = false;
	// 帖子评论数
	public static Integer COMMENTNUM=0;
	// 帖子详情页，评论赞
	public static Boolean COMMENTLIKE = false;
	public static Boolean TIPICREFRESH = false;
	public static Boolean IS_CLEAR = false;
	public static final class MessageType {
		// 请求失败
		public static final int ERROR = 4;
		// 网络异常
		public static final int NETWORK_ANOMALY = 10;

		public static final int G_ICON_BITMAP = 6;
	}

	/**
	 * These lists are created once and shared; code that adds to them keeps entries until it
	 * clears them or the process ends.
	 */
	public static List<String> easemobIds = new ArrayList<>();
	public static List<UserBean> userList = new ArrayList<>();
	public static List<String> tempNickName = new ArrayList<>();
	public static List<String> tempPhoto = new ArrayList<>();
	public final static String server_url ="https://msp.alipay.com/x.htm";

}
