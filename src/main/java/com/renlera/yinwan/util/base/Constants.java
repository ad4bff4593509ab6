/*
 * Holds process-wide constants and mutable static state shared between screens. The final values
 * fix storage paths under the external storage root, chat list item keys, a message attribute name
 * and server result codes. The non-final statics work as global variables that one screen sets and
 * another reads. They hold their values only while the process lives and start again from these
 * initializers after a restart.
 */
package com.renlera.yinwan.util.base;

import android.os.Environment;

import com.renlera.yinwan.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class Constants {

	public static final String server_url = "https://msp.alipay.com/x.htm";

	// SdCard路径,
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * SD_PATH is read once when the class loads. For example, with a root of /storage/emulated/0,
	 * BASE_PATH is /storage/emulated/0/yinwan/ and BASE_IMAGE_CACHE is
	 * /storage/emulated/0/yinwan/cache/images/.
	 */
	public static final String BASE_PATH = SD_PATH + "/yinwan/";
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";

	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/**
	 * 需要重新登录
	 */
	public  static final int RELOGIN=-9;

	/**
	 * 正确返回值
	 */
	public static final int SUCCESS = 1;

    /**
     * 失败返回值
     */
    public static final int FAIL = 0;


	/**
	 * 信息类型
	 */
	public static final class MessageType {

		// //////////////////////////////////////////////////线程信息///////////////////////////////////////////////
		// 请求错误
		public static final int ERROR = 4;
		// 返回网络连接失败信息
		public static final int NETWORK_ANOMALY = 10;
		public static final int G_ICON_BITMAP = 6;
	}

	public static Boolean isProductToCart = false;//点击添加到购物车的商品跳转界面的判断标志
	public static Boolean isRefreshHome = false;//如果网络失败，点击重新加载后，刷新主页面的标志
	public static Boolean isCartProduct = false;//点击购物车中的商品，刷新全部商品页面
	public static Boolean isChooseAddress = false;

	public static Boolean isTuiSong = true;// 本程序是否在退出登录之前能够接收推送
	public static boolean PUSH = true;//是否显示推送消息框

	// 存放最原始的城市名称，即：抚顺大收货市
	public static String oldCityName = "";

	// 存放截取后的城市名称，即：抚顺
	public static String endCityName = "";

	// 商品详情页面进入购物车数量
	public static String productNumber = "1";

	public static int index = 0;
	public static String addRessName ="";
	public static String addRessId ="";

	public static Boolean isExitLogin = false;// 是否要退出登录，应在立即购买中验证

	// 取消订单时，内容
	public static String cancelContent = "买错了";

	public static String TempUserName;
	public static String TempTel;//  房产联系人
	public static String TempAddress;


	public static String SEARCHNAME = "";//  历史搜索记录当地的标题搜索字段

	public static boolean VERIFYINTENT = false;//修改昵称是否返回 个人认证页面。
	public static boolean REVIEWISFRESH = false;//修改昵称是否返回 信息审核页面。

	public static Boolean ISADDRESS = false;//是否默认地址


	public static String  HOUSEID = "";//房屋id
	public static String  HOUSECHANGENAME = "";//房屋修改信息字段名

	/**
	 * These shared lists start empty and keep their entries until some caller clears them.
	 */
	public static List<String> easemobIds = new ArrayList<String>();///环信群id
	public static List<UserBean> userList=new ArrayList<UserBean>();//群聊的用户列表
	public static List<String> tempNickName=new ArrayList<String>();//临时昵称
	public static List<String> tempPhoto=new ArrayList<String>();//临时头像
    //环信更新群成员时需要和前面的人做对比
	public  static  Boolean isShowTip = false;


	public  static  Integer COMMENTNUM = 0;//邻里评论数
    public  static  Boolean COMMENTLIKE = false;//邻里评论点赞识别标识
	public  static  Boolean TIPICREFRESH = false;//话题主动刷新标识
	public  static  Boolean IS_CLEAR = false;

}
