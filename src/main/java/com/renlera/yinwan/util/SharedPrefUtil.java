/*
 * Keeps the app's settings, user profile fields, cached server version strings and one-time flags
 * in the application's default SharedPreferences, each behind a static setter and getter keyed by
 * the string constants below. Each call fetches the default preferences for the Context it is
 * given, so all methods share one store, and an entry written by one method is read by any other
 * that uses the same key: setUserBean and setPhoto, for example, both write PHOTO. String setters
 * skip the write when given null, so null never clears an entry, and each write ends with a
 * synchronous commit. When a key is absent, getters return a per-key fallback, and these fallbacks
 * differ: empty string, null, "0", "1", "-1" or "false". Login state is derived rather than
 * stored: checkLogin succeeds when getUserBean can build a bean, which requires the stored
 * MYUSERNAME not to be blank.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.util.base.Constants;

/**
 * Every member is static and the only fields are key constants, so no instance state exists. Each
 * call reopens the preferences through the Context passed in, and the result depends only on what
 * is stored on the device.
 */
public class SharedPrefUtil {

	/**
	 * Each constant's value is the name of an entry stored on the device. Changing a value makes
	 * existing installs stop seeing what was saved under the old name. Two constants with equal
	 * values would read and write one shared entry.
	 */
	public static final String ACCESSTOKEN = "accessToken";
	public static final String ADDRESSID = "addressid";
	public static final String ADDRESS_BOOK_VERSION = "address_book_version";
	public static final String AGE = "age";
	public static final String APPVERSIONNAME = "appversionname";
	public static final String CATEGORY_VERSION = "categoryversion";
	public static final String CITYID = "cityId";
	public static final String CITY_NAME = "cityName";
	public static final String CITY_OPENS_VERSION = "cityopens_versions";
	public static final String CLEANALL = "cleanall";
	public static final String COMPANY_ID = "companyId";
	public static final String COMPANY_NAME = "companyName";
	public static final String COMPANY_ORDER = "company_order";
	public static final String COUPON = "coupon";
	public static final String DEVICETOKEN = "deviceToken";
	public static final String DISTRICTID = "districtId";
	public static final String FENLEI_VERSION = "fenlei_version";
	public static final String FIRST_HOME_FUNCTION = "first_home_function";
	public static final String FIRST_XIAOQU = "first";
	public static final String FISTHONME_RELSET = "fisthome_relset";
	public static final String GPSCITY = "gpscity";
	public static final String GROUPON_ORDER = "groupon_order";
	public static final String GROUPSHOPID = "groupshopid";
	public static final String GROUP_VERSION = "group_version";
	public static final String HOMEPAGE_ENDDATE = "homepage_enddate";
	public static final String HOMEPAGE_IMAGEPATH = "homepage_imagepath";
	public static final String HOMEPAGE_STARTDATE = "homepage_startdate";
	public static final String HOMEPAGE_VERSION = "homepage_version";
	public static final String HOME_CITY_LOCATION = "homecitylocation";
	public static final String HOME_MINE_NOTIFY = "home_mine_notify";
	public static final String HOT_CATEGORY = "hot_category";
	public static final String HOT_CATEGORY_ID = "hot_category_id";
	public static final String HOT_CATEGORY_VERSION = "hot_category_version";
	public static final String HOT_CITYFIVE = "hotcityfive";
	public static final String HOT_CITYFOUR = "hotcityfour";
	public static final String HOT_CITYONE = "hotcityone";
	public static final String HOT_CITYTHR = "hotcitythr";
	public static final String HOT_CITYTWO = "hotcitytwo";
	/**
	 * ID is written only by setUserBean and read only by getUserBean. No single-field setter
	 * exists for it.
	 */
	public static final String ID = "id";
	public static final String INTRO = "intro";
	public static final String IS_CREATE_DESK = "is_create_Desk";
	public static final String IS_FIRST_CHANGE_LOCATION = "is_first_change_location";
	public static final String IS_FIRST_DATABASE = "isfirstdatabase";
	public static final String IS_FIRST_LOAD_FENLEI = "isfirstloadfenlei";
	public static final String IS_FIRST_LOGIN = "isfirstlogin";
	public static final String IS_FIRST_REGIST = "isfirstregist";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String LOCATION_ID = "locationId";
	public static final String LOCATION_IMG = "locationImg";
	public static final String LOCATION_NAME = "locationName";
	public static final String LOCATION_PHONE = "locationPhone";
	public static final String LOCATION_SNS = "location_sns";
	public static final String LOCATION_TYPE = "locationType";
	public static final String MALE = "male";
	public static final String MINE_HOME_FUNCTION = "mine_home_function";
	public static final String MINE_HOME_FUNCTION_VERSION = "mine_home_function_version";
	public static final String MOBILE = "mobile";
	/**
	 * MYUSERNAME alone decides whether getUserBean returns a bean. USERNAME_CACHE is a separate
	 * entry that getUserBean never reads and clearUserBean does not remove.
	 */
	public static final String MYUSERNAME = "myusername";
	public static final String NEARSEARCH = "nearsearch";
	public static final String NEW_POST = "new_post";
	public static final String NICKNAME = "nickname";
	/**
	 * PASSWD and PASSWORD are separate entries. setpasswd and getpasswd use PASSWD, while
	 * setUserBean and getUserBean use PASSWORD, so writing one never updates the other.
	 */
	public static final String PASSWD = "passwd";
	public static final String PASSWORD = "password";
	public static final String PHOTO = "photo";
	public static final String PROVINCE = "province";
	public static final String PROVINCEID = "provinceId";
	public static final String REALNAME = "realname";
	public static final String SHOP_ORDER = "shop_order";
	public static final String USERNAME_CACHE = "username_cache";
	public static final String USER_VIP = "user_vip";
	/**
	 * VALID_MOBILE is the only profile entry stored as a boolean. setUserBean writes it, and
	 * getUserBean reads it with false as the fallback.
	 */
	public static final String VALID_MOBILE = "validmobile";
	public static final String VILLAGELAT = "villagelat";
	public static final String VILLAGELNG = "villagelng";
	public static final String XIAOQUNAME = "xiaoquname";
	public static final String ZHANGHAO = "zhanghao";

	public static void setFisthonmeRelset(Context context,String fisthome_relset) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		// A null argument skips the put, but the empty edit is still committed. Any earlier value
		// for the key therefore survives the call.
		if (fisthome_relset != null) {
			e.putString(FISTHONME_RELSET, fisthome_relset);
		}
		// commit() writes synchronously, so the value is persisted by the time this method
		// returns.
		e.commit();
	}
	
	public static String getFisthonmeRelset(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string until setFisthonmeRelset has stored a value.
		return sp.getString(FISTHONME_RELSET, "");
	}
	public static void setHomepagImagepath(Context context,String imagePath) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (imagePath != null) {
			e.putString(HOMEPAGE_IMAGEPATH, imagePath);
		}
		e.commit();
	}
	
	public static String getHomepagImagepath(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike most string getters here, the fallback is a fixed path rather than an empty
		// string, so callers always get a non-empty path. A stored value equal to that path cannot
		// be told apart from no value.
		return sp.getString(HOMEPAGE_IMAGEPATH, "/yinwanapp");
	}
	/**
	 * Stores under HOMEPAGE_VERSION. The value is kept as opaque text, and nothing here parses or
	 * compares it.
	 */
	public static void setHomepag(Context context,String version) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (version != null) {
			e.putString(HOMEPAGE_VERSION, version);
		}
		e.commit();
	}
	
	public static String getHomepag(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string until a version has been stored.
		return sp.getString(HOMEPAGE_VERSION, "");
	}
	public static void setHomepagStartDate(Context context,String startDate) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (startDate != null) {
			e.putString(HOMEPAGE_STARTDATE, startDate);
		}
		e.commit();
	}
	
	public static String getHomepagStartDate(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The start date is kept as text and is never parsed here. When absent, a fixed date
		// string is returned, so any comparison a caller makes runs on that fallback rather than
		// failing.
		return sp.getString(HOMEPAGE_STARTDATE, "2014-12-20 00:00:00");
	}
	/**
	 * Start and end dates are written by separate calls, each with its own commit. A reader
	 * running between the two calls can see a new start date paired with the old end date.
	 */
	public static void setHomepagEndDate(Context context,String endDate) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (endDate != null) {
			e.putString(HOMEPAGE_ENDDATE, endDate);
		}
		e.commit();
	}
	
	public static String getHomepagEndDate(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Like the start date, the end date has a fixed non-empty fallback string.
		return sp.getString(HOMEPAGE_ENDDATE, "2014-12-25 12:12:12");
	}
	
	/**
	 * The hot category text and its id are separate entries with separate commits, so callers must
	 * call both setters to keep them matched.
	 */
	public static void setHotCategory(Context context,String hotCategory) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (hotCategory != null) {
			e.putString(HOT_CATEGORY, hotCategory);
		}
		e.commit();
	}
	
	public static String getHotCategory(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(HOT_CATEGORY, "");
	}
	
	public static void setHotCategoryId(Context context,String hotCategoryId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (hotCategoryId != null) {
			e.putString(HOT_CATEGORY_ID, hotCategoryId);
		}
		e.commit();
	}
	
	public static String getHotCategoryId(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string, not null, when no id has been stored.
		return sp.getString(HOT_CATEGORY_ID, "");
	}
	public static void setcategoryversion(Context context,String CategoryVersion) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (CategoryVersion != null) {
			e.putString(CATEGORY_VERSION, CategoryVersion);
		}
		e.commit();
	}
	
	public static String getcategoryversion(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is the text "0", not an int. Callers get a numeric-looking string even
		// before any category version was saved.
		return sp.getString(CATEGORY_VERSION, "0");
	}
	
	/**
	 * Writes the entry that getHotCcategoryVersion reads. The two methods have differently spelled
	 * names but share HOT_CATEGORY_VERSION.
	 */
	public static void setHotCategoryVersion(Context context,String CategoryVersion) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (CategoryVersion != null) {
			e.putString(HOT_CATEGORY_VERSION, CategoryVersion);
		}
		e.commit();
	}
	
	public static String getHotCcategoryVersion(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "0" when no hot-category version is stored.
		return sp.getString(HOT_CATEGORY_VERSION, "0");
	}
	
	public static void setAddressBookVersion(Context context,String addressBookVersion) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (addressBookVersion != null) {
			e.putString(ADDRESS_BOOK_VERSION, addressBookVersion);
		}
		e.commit();
	}
	
	public static String getAddressBookVersion(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "0" until an address book version has been saved.
		return sp.getString(ADDRESS_BOOK_VERSION, "0");
	}
	
	public static void setNearSearch(Context context,String nearSearch) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (nearSearch != null) {
			e.putString(NEARSEARCH, nearSearch);
		}
		e.commit();
	}
	
	public static String getNearSearch(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when nothing is stored.
		return sp.getString(NEARSEARCH, "");
	}
	
	/**
	 * HOME_CITY_LOCATION is a separate entry from CITY_NAME and GPSCITY. Writing one of these
	 * three leaves the others unchanged.
	 */
	public static void sethomecity(Context context,String homeCity) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (homeCity != null) {
			e.putString(HOME_CITY_LOCATION, homeCity);
		}
		e.commit();
	}
	
	public static String gethomecity(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(HOME_CITY_LOCATION, "");
	}
	
	
	
	/**
	 * One-way flag setter. It always writes false, and no method in this class writes true back. A
	 * fresh install reads true from isFistDatabase, and after one call every later read returns
	 * false.
	 */
	public static void setFistDatabase(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(IS_FIRST_DATABASE, false);
		e.commit();
	}
	
	public static boolean isFistDatabase(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is true, so a true result means setFistDatabase has never run against this
		// preference store.
		return sp.getBoolean(IS_FIRST_DATABASE, true);
	}
	/**
	 * Same one-way pattern as setFistDatabase. It only ever stores false under
	 * IS_FIRST_CHANGE_LOCATION.
	 */
	public static void setFistChangeLocation(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(IS_FIRST_CHANGE_LOCATION, false);
		e.commit();
	}
	
	public static boolean isFistChangeLocation(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads true until setFistChangeLocation has run once.
		return sp.getBoolean(IS_FIRST_CHANGE_LOCATION, true);
	}
	
	
	/**
	 * Stores false under CLEANALL. After one call, iscleanall returns false from then on.
	 */
	public static void setcleanall(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(CLEANALL, false);
		e.commit();
	}
	
	public static boolean iscleanall(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// True here means setcleanall has not yet been called, because the key is absent and true
		// is the fallback.
		return sp.getBoolean(CLEANALL, true);
	}
	public static void setzhanghao(Context context,String zhanghao) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (zhanghao != null) {
			e.putString(ZHANGHAO, zhanghao);
		}
		e.commit();
	}
	
	public static String getzhanghao(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// ZHANGHAO is written only here and read only by getzhanghao. Its fallback is the empty
		// string.
		return sp.getString(ZHANGHAO, "");
	}
	/**
	 * Writes PASSWD, which getUserBean never reads. The profile password in UserBean comes from
	 * PASSWORD instead.
	 */
	public static void setpasswd(Context context,String passwd) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (passwd != null) {
			e.putString(PASSWD, passwd);
		}
		e.commit();
	}
	
	public static String getpasswd(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(PASSWD, "");
	}
	/**
	 * DEVICETOKEN is not among the keys clearUserBean removes, so the stored device token survives
	 * logout.
	 */
	public static void setdeviceToken(Context context,String devicetoken) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (devicetoken != null) {
			e.putString(DEVICETOKEN, devicetoken);
		}
		e.commit();
	}
	
	public static String getdeviceToken(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string before any device token is stored.
		return sp.getString(DEVICETOKEN, "");
	}
	
	public static void setgroupshopid(Context context,String groupshopid) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (groupshopid != null) {
			e.putString(GROUPSHOPID, groupshopid);
		}
		e.commit();
	}
	
	public static String getgroupshopid(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is null rather than empty, so callers must check for null before using the
		// result.
		return sp.getString(GROUPSHOPID, null);
	}
	
	public static void setprovinceId(Context context, String provinceId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (provinceId != null) {
			e.putString(PROVINCEID, provinceId);
		}
		e.commit();
	}
	
	public static String getprovinceId(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to the string "1" rather than empty, so the result is never empty when the
		// key is absent.
		return sp.getString(PROVINCEID, "1");
	}
	
	public static void setcityId(Context context, String cityId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (cityId != null) {
			e.putString(CITYID, cityId);
		}
		e.commit();
	}
	
	public static String getcityId(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Like the province id, the city id falls back to the text "1" when absent.
		return sp.getString(CITYID, "1");
	}
	
	public static void setdistrictId(Context context, String districtId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (districtId != null) {
			e.putString(DISTRICTID, districtId);
		}
		e.commit();
	}
	
	public static String getdistrictId(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "1" when no district id has been stored.
		return sp.getString(DISTRICTID, "1");
	}
	
	
	/**
	 * Writes CITY_OPENS_VERSION, which getopenversionv reads back.
	 */
	public static void setcityopenv(Context context, String cityopen_version) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (cityopen_version != null) {
			e.putString(CITY_OPENS_VERSION, cityopen_version);
		}
		e.commit();
	}
	
	public static String getopenversionv(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback "-1" differs from the "0" or "" used by the other version getters in this
		// class.
		return sp.getString(CITY_OPENS_VERSION, "-1");
	}
	
	public static void setAPPVersionName(Context context, String appversionname) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (appversionname != null) {
			e.putString(APPVERSIONNAME, appversionname);
		}
		e.commit();
	}
	
	public static String getAPPVersionName(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "0" until an app version name has been saved.
		return sp.getString(APPVERSIONNAME, "0");
	}
	
	
	/**
	 * One-way flag. It stores false under IS_FIRST_LOGIN, and nothing here restores true.
	 */
	public static void setFistLogined(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(IS_FIRST_LOGIN, false);
		e.commit();
	}
	
	public static boolean isFistLogin(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads true until setFistLogined has run once.
		return sp.getBoolean(IS_FIRST_LOGIN, true);
	}
	/**
	 * 是否创建桌面快捷方式
	 * @param context
	 */
	public static void setIsDesk(Context context) {
		// Writes true, the reverse of the "first" flags above. getIsDesk therefore reads false
		// until this has run once, and nothing here resets it.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(IS_CREATE_DESK, true);
		e.commit();
	}
	
	public static boolean getIsDesk(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is false, so false means either setIsDesk never ran or the store was
		// cleared.
		return sp.getBoolean(IS_CREATE_DESK, false);
	}
	
	/**
	 * Stores false under IS_FIRST_REGIST and never writes true.
	 */
	public static void setFistregist(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(IS_FIRST_REGIST, false);
		e.commit();
	}
	
	public static boolean isFistregist(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads true until setFistregist has run once.
		return sp.getBoolean(IS_FIRST_REGIST, true);
	}
	
	/**
	 * Stores false under IS_FIRST_LOAD_FENLEI and never writes true.
	 */
	public static void setFistLoadFenLei(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(IS_FIRST_LOAD_FENLEI, false);
		e.commit();
	}
	
	public static boolean isFistLoadFenLei(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads true until setFistLoadFenLei has run once.
		return sp.getBoolean(IS_FIRST_LOAD_FENLEI, true);
	}
	
	
	
	public static void setGpscity(Context context,String gpscity) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (gpscity != null) {
			e.putString(GPSCITY, gpscity);
		}
		e.commit();
	}
	
	public static String getgpscity(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no GPS city has been stored.
		return sp.getString(GPSCITY, "");
	}
	
	/**
	 * VILLAGELAT and VILLAGELNG are separate entries from LAT and LNG. Updating the current
	 * position does not move these.
	 */
	public static void setvillageLat(Context context,String villageLat){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (villageLat != null) {
			e.putString(VILLAGELAT, villageLat);
		}
		e.commit();
	}
	
	public static String getvillageLat(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Coordinates are stored as text. When absent, the text "1" is returned; parsed with
		// Double.parseDouble it would give 1.0.
		return sp.getString(VILLAGELAT, "1");
	}
	
	
	/**
	 * The longitude is committed separately from setvillageLat, so the two values are only
	 * consistent after both calls finish.
	 */
	public static void setvillageLng(Context context,String villageLng){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (villageLng != null) {
			e.putString(VILLAGELNG, villageLng);
		}
		e.commit();
	}
	
	public static String getvillageLng(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to the text "1" like getvillageLat.
		return sp.getString(VILLAGELNG, "1");
	}
	
	
	
	/**
	 * Latitude and longitude are written by separate calls and commits. A reader between setLat
	 * and setLng sees the new latitude paired with the old longitude.
	 */
	public static void setLat(Context context, String mLat) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (mLat != null) {
			e.putString(LAT, mLat);
		}
		e.commit();
	}
	
	public static String getLat(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "1" when no latitude is stored.
		return sp.getString(LAT, "1");
	}
	
	public static void setLng(Context context, String mLng) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (mLng != null) {
			e.putString(LNG, mLng);
		}
		e.commit();
	}
	
	public static String getLng(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "1" when no longitude is stored.
		return sp.getString(LNG, "1");
	}
	
	public static void setCityName(Context context, String mCityName) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (mCityName != null) {
			e.putString(CITY_NAME, mCityName);
		}
		e.commit();
	}
	
	public static String getCityName(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no city name is stored.
		return sp.getString(CITY_NAME, "");
	}
	
	
	/**
	 * Writes FENLEI_VERSION, which getVerSion reads back.
	 */
	public static void setVersion(Context context, String version) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (version != null) {
			e.putString(FENLEI_VERSION, version);
		}
		e.commit();
	}
	
	public static String getVerSion(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string, not "0", when no version is stored.
		return sp.getString(FENLEI_VERSION, "");
	}
	
	public static void setLocationName(Context context,String locationName){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (locationName != null) {
			e.putString(LOCATION_NAME, locationName);
		}
		e.commit();
	}
	
	public static String getLocationName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no location name is stored.
		return sp.getString(LOCATION_NAME, "");
	}
	
	public static String getLocationImg(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no location image is stored.
		return sp.getString(LOCATION_IMG, "");
	}
	
	public static void setLocationImg(Context context, String locationImg){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (locationImg != null) {
			e.putString(LOCATION_IMG, locationImg);
		}
		e.commit();
	}
	
	
	public static void setLocationId(Context context,String locationId){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (locationId != null) {
			e.putString(LOCATION_ID, locationId);
		}
		e.commit();
	}
	
	public static String getLocationId(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The location id falls back to the text "1", unlike the other location getters, which
		// return "" or null.
		return sp.getString(LOCATION_ID, "1");
	}
	
	
	public static void setLocationType(Context context,String locationtype){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (locationtype != null) {
			e.putString(LOCATION_TYPE, locationtype);
		}
		e.commit();
	}
	
	public static String getLocationType(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is null, so callers must handle null before calling methods on the result.
		return sp.getString(LOCATION_TYPE, null);
	}
	
	
	public static void setLocationPhone(Context context,String locationPhone){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (locationPhone != null) {
			e.putString(LOCATION_PHONE, locationPhone);
		}
		e.commit();
	}
	
	public static String getLocationPhone(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no location phone is stored.
		return sp.getString(LOCATION_PHONE, "");
	}
	
	public static void setLocationSns(Context context,String location_sns){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (location_sns != null) {
			e.putString(LOCATION_SNS, location_sns);
		}
		e.commit();
	}
	
	public static String getLocationSns(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when nothing is stored under LOCATION_SNS.
		return sp.getString(LOCATION_SNS, "");
	}
	
	
	/**
	 * The company id and company name are separate entries with separate commits.
	 */
	public static void setCompanyId(Context context,String companyId){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (companyId != null) {
			e.putString(COMPANY_ID, companyId);
		}
		e.commit();
	}
	
	public static String getCompanyId(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no company id is stored.
		return sp.getString(COMPANY_ID, "");
	}
	
	public static void setCompanyName(Context context,String companyName){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (companyName != null) {
			e.putString(COMPANY_NAME, companyName);
		}
		e.commit();
	}
	
	public static String getCompanyName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no company name is stored.
		return sp.getString(COMPANY_NAME, "");
	}
	
	/**
	 * NICKNAME is shared with setUserBean, which overwrites it when its bean carries a nickname.
	 * clearUserBean removes it.
	 */
	public static void setNICKNAME(Context context, String nickName) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (nickName != null) {
			e.putString(NICKNAME, nickName);
		}
		e.commit();
	}
	
	public static String getNickName(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string both before any write and after clearUserBean.
		return sp.getString(NICKNAME, "");
	}

	/**
	 * Passing null keeps the previous token, so this method cannot be used to clear it.
	 * clearUserBean removes ACCESSTOKEN.
	 */
	public static void setToken(Context context, String accessToken) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (accessToken != null) {
			e.putString(ACCESSTOKEN, accessToken);
		}
		e.commit();
	}

	public static String getToken(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no token is stored, including after clearUserBean.
		return sp.getString(ACCESSTOKEN, "");
	}
	
	public static void setNameCache(Context context, String userName_Cache) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (userName_Cache != null) {
			e.putString(USERNAME_CACHE, userName_Cache);
		}
		e.commit();
	}

	public static String getNameCache(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is null. This entry is not removed by clearUserBean, so it keeps its value
		// across logout.
		return sp.getString(USERNAME_CACHE, null);
	}

	public static void setUserVip(Context context, String uservip) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (uservip != null) {
			e.putString(USER_VIP, uservip);
		}
		e.commit();
	}

	public static String getUserVip(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is the text "false", not a boolean. USER_VIP is not removed by
		// clearUserBean.
		return sp.getString(USER_VIP, "false");
	}
	
	/**
	 * MALE is shared with setUserBean and is removed by clearUserBean.
	 */
	public static void setMale(Context context, String male) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (male != null) {
			e.putString(MALE, male);
		}
		e.commit();
	}

	public static String getMale(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses "false" as the fallback, while getUserBean reads the same key with "". With nothing
		// stored, this returns "false" but the bean's male field is empty.
		return sp.getString(MALE, "false");
	}
	
	
	public static void setIntro(Context context, String intro) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (intro != null) {
			e.putString(INTRO, intro);
		}
		e.commit();
	}

	/**
	 * Reads INTRO, the same entry that setUserBean writes and clearUserBean removes.
	 */
	public static String getIntro(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(INTRO, "");
	}
	
	public static void setXqu(Context context, String qu) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (qu != null) {
			e.putString(XIAOQUNAME, qu);
		}
		e.commit();
	}

	public static String getXqu(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is null, so the result must be null-checked.
		return sp.getString(XIAOQUNAME,null);
	}
	
	/**
	 * The age is kept as text and is not parsed here. AGE is shared with setUserBean.
	 */
	public static void setAge(Context context, String age) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (age != null) {
			e.putString(AGE, age);
		}
		e.commit();
	}

	public static String getAge(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(AGE, "");
	}

	public static void setPhoto(Context context, String photo) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (photo != null) {
			e.putString(PHOTO, photo);
		}
		e.commit();
	}

	public static String getPhoto(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the same PHOTO entry that setUserBean writes.
		return sp.getString(PHOTO, "");
	}

	/**
	 * Each field is written only when its getter returns non-null. A partly filled bean updates
	 * just the fields it carries and leaves older values for the rest. All puts go into one editor
	 * and one commit, which applies them together.
	 */
	public static void setUserBean(Context context, UserBean userBean) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		// userBean must be non-null, because this first getter call dereferences it before
		// anything is written.
		if (userBean.getId() != null) {
			e.putString(ID, userBean.getId());
		}
		if (userBean.getPhoto() != null) {
			e.putString(PHOTO, userBean.getPhoto());
		}
		if (userBean.getUsername() != null) {
			e.putString(MYUSERNAME, userBean.getUsername());
		}
		if (userBean.getRealname() != null) {
			e.putString(REALNAME, userBean.getRealname());
		}
		if (userBean.getNickname() != null) {
			e.putString(NICKNAME, userBean.getNickname());
		}
		if (userBean.getPassword() != null) {
			e.putString(PASSWORD, userBean.getPassword());
		}
		if (userBean.getMobile() != null) {
			e.putString(MOBILE, userBean.getMobile());
		}
		if (userBean.getMale() != null) {
			e.putString(MALE, userBean.getMale());
		}
		if (userBean.getAge() != null) {
			e.putString(AGE, userBean.getAge());
		}
		if (userBean.getIntro() != null) {
			e.putString(INTRO, userBean.getIntro());
		}
		if (userBean.getValidMobile() != null) {
			// The null check shows getValidMobile returns a reference type. putBoolean unboxes it,
			// which is only reached once the value is known to be non-null.
			e.putBoolean(VALID_MOBILE, userBean.getValidMobile());
		}
		e.commit();
	}

	public static UserBean getUserBean(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Every string is read with "" as its fallback, so when a key is absent the constructor
		// receives an empty string rather than null.
		String id = sp.getString(ID, "");
		String username = sp.getString(MYUSERNAME, "");
		String password = sp.getString(PASSWORD, "");
		String nickname = sp.getString(NICKNAME, "");
		String mobile = sp.getString(MOBILE, "");
		String photo = sp.getString(PHOTO, "");
		String realname = sp.getString(REALNAME, "");
		String age = sp.getString(AGE, "");
		String male = sp.getString(MALE, "");
		String intro = sp.getString(INTRO, "");
		// The primitive result of getBoolean is boxed into Boolean for the constructor. It is
		// false when VALID_MOBILE is absent.
		Boolean validmobile = sp.getBoolean(VALID_MOBILE, false);
		
		// Only the username decides the result. If MYUSERNAME is missing or blank per
		// StringUtil.isBlank, null is returned even when ID, PHOTO and the rest are present. For
		// example, after clearUserBean removes MYUSERNAME, getString yields "" and this returns
		// null.
		return StringUtil.isBlank(username) == false ?
				new UserBean(id, username, password, nickname, mobile, photo,realname, age, male, intro, validmobile) 
				: null;
	}

	
	/**
	 * REALNAME is shared with setUserBean and removed by clearUserBean.
	 */
	public static void setRealName(Context context,String realname){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (realname != null) {
			e.putString(REALNAME, realname);
		}
		e.commit();
	}
	
	public static String getRealName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when absent, while getUserBean reads the same key with "", so the two
		// report an unset name differently.
		return sp.getString(REALNAME, null);
	}
	
	/**
	 * MOBILE is the same entry that setUserBean writes and getUserBean reads.
	 */
	public static void setMobile(Context context, String mobile) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (mobile != null) {
			e.putString(MOBILE, mobile);
		}
		e.commit();
	}

	public static String getMobile(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no mobile number is stored.
		return sp.getString(MOBILE, "");
	}

	public static void clearUserBean(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Removes the session keys in a single commit. ID, PHOTO, MOBILE and ZHANGHAO are
		// not removed, so their getters still return the old values afterwards. Login state ends
		// only because MYUSERNAME is gone.
		sp.edit().remove(ACCESSTOKEN).remove(NICKNAME).remove(MYUSERNAME).remove(REALNAME).remove(PASSWORD).remove(PASSWD).remove(AGE).remove(MALE).remove(INTRO).remove(VALID_MOBILE).commit();
		// Set only after commit returns. It is a static field in Constants, so it lives in this
		// process's memory and is not persisted like the entries removed above.
		Constants.isExitLogin=true;
	}

	/**
	 * Builds a full UserBean only to test it against null. ACCESSTOKEN is not consulted, so a
	 * stored token without a username still counts as logged out.
	 */
	public static boolean checkLogin(Context context) {
		UserBean userBean = getUserBean(context);
		return userBean != null;
	}

	/**
	 * PROVINCE holds the province text and is separate from PROVINCEID, which setprovinceId
	 * writes.
	 */
	public static void setProvince(Context context,String province){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (province != null) {
			e.putString(PROVINCE, province);
		}
		e.commit();
	}
	
	public static String getProvince(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is null, unlike getprovinceId, which falls back to "1".
		return sp.getString(PROVINCE, null);
	}
	
	
	/**
	 * The five hot-city slots each have their own key and commit. This pair uses HOT_CITYONE.
	 */
	public static void sethotcity(Context context,String hotcityone){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (hotcityone != null) {
			e.putString(HOT_CITYONE, hotcityone);
		}
		e.commit();
	}
	
	public static String gethotcity(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when slot one is empty, as do the other four hot-city getters.
		return sp.getString(HOT_CITYONE, null);
	}
	
	/**
	 * Writes slot two, HOT_CITYTWO.
	 */
	public static void sethotcitytwo(Context context,String hotcitytwo) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (hotcitytwo != null) {
			e.putString(HOT_CITYTWO, hotcitytwo);
		}
		e.commit();
	}
	
	public static String gethotcitytwo(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when slot two is empty.
		return sp.getString(HOT_CITYTWO, null);
	}
	
	/**
	 * Writes slot three, HOT_CITYTHR.
	 */
	public static void sethotcitythr(Context context,String hotcitythr) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (hotcitythr != null) {
			e.putString(HOT_CITYTHR, hotcitythr);
		}
		e.commit();
	}
	
	public static String gethotcitythr(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when slot three is empty.
		return sp.getString(HOT_CITYTHR, null);
	}
	
	
	/**
	 * Writes slot four under HOT_CITYFOUR.
	 */
	public static void sethotcityfor(Context context,String hotcityfor) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (hotcityfor != null) {
			e.putString(HOT_CITYFOUR, hotcityfor);
		}
		e.commit();
	}
	
	public static String gethotcityfor(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when slot four is empty.
		return sp.getString(HOT_CITYFOUR, null);
	}
	
	/**
	 * Writes slot five, HOT_CITYFIVE.
	 */
	public static void sethotcityfive(Context context,String hotcityfive) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (hotcityfive != null) {
			e.putString(HOT_CITYFIVE, hotcityfive);
		}
		e.commit();
	}
	
	
	public static String gethotcityfive(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when slot five is empty.
		return sp.getString(HOT_CITYFIVE, null);
	}
	
	/**
	 * The status is stored as free text. getNewPost falls back to "false", so callers compare
	 * strings rather than booleans.
	 */
	public static void setNewPost(Context context, String status) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (status != null) {
			e.putString(NEW_POST, status);
		}
		e.commit();
	}
	
	public static String getNewPost(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "false" when nothing has been stored under NEW_POST.
		return sp.getString(NEW_POST, "false");
	}
	
	//商家订单
    public static void setShopOrder(Context context, String order) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor e = sp.edit();
		if (order != null) {
			e.putString(SHOP_ORDER, order);
		}
		e.commit();
	}
	
	public static String getShopOrder(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "0" when no shop order value is stored.
		return sp.getString(SHOP_ORDER, "0");
	}
	
	//物业订单
    public static void setCompanyOrder(Context context, String order) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor e = sp.edit();
		if (order != null) {
			e.putString(COMPANY_ORDER, order);
		}
		e.commit();
	}
	
	public static String getCompanyOrder(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "0" when no company order value is stored.
		return sp.getString(COMPANY_ORDER, "0");
	}
	
	//团购订单
    public static void setGrouponOrder(Context context, String order) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor e = sp.edit();
		if (order != null) {
			e.putString(GROUPON_ORDER, order);
		}
		e.commit();
	}
	
	public static String getGrouponOrder(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the text "0" when no groupon order value is stored.
		return sp.getString(GROUPON_ORDER, "0");
	}
	
    public static void setCoupon(Context context, String coupon){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (coupon != null) {
			e.putString(COUPON, coupon);
		}
		e.commit();
	}
	
	public  static String getCoupon(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is null, so the result must be null-checked.
		return sp.getString(COUPON, null);
	}
	
	/**
	 * Stores the boolean exactly as given. Unlike the one-way "first" flags, this one can be
	 * switched back and forth.
	 */
	public static void setMyComment(Context context, boolean notity){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(HOME_MINE_NOTIFY, notity);
		e.commit();
	}
	
	public static Boolean getMyComment(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The primitive read is boxed into the Boolean return type and is false when
		// HOME_MINE_NOTIFY is absent.
		return sp.getBoolean(HOME_MINE_NOTIFY, false);
	}
	
	public static void setAddressId(Context context,String id){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (id != null) {
			e.putString(ADDRESSID, id);
		}
		e.commit();
	}
	
	public static String getAddressId(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string when no address id is stored.
		return sp.getString(ADDRESSID, "");
	}
	
	  //团购市场信息版本
    public static String getGroupVersion(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	// Returns the empty string when no group version is stored.
    	return sp.getString(GROUP_VERSION, "");
    }
    public static void setGroupVersion(Context context, String version) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (version != null) {
			e.putString(GROUP_VERSION, version);
		}
		e.commit();
    }
    
  //团购市场页码
    public static int getGroupPageNum(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	// Uses a literal key that has no constant above, so any other code touching this entry
    	// must spell "group_page_num" identically. The fallback is 1.
    	return sp.getInt("group_page_num", 1);
    }
    public static void setGroupPageNum(Context context, int pageNum) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		// Stores whatever int is passed. Nothing checks that it is positive.
		e.putInt("group_page_num", pageNum);
		e.commit();
    }
    
    //获取距上次获取验证码经过的秒数，最多120
    public static int getLastCodeTime(Context context){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	// Reads the epoch-millisecond timestamp saved by setLastCodeTimeMills. Both an absent key
    	// and a stored 0 give 0 here.
    	long lastTime = sp.getLong("code_wait_time", 0);
    	//无记录时间数据
    	int time = 0;
    	// A zero timestamp means no request is recorded, and the method returns 0 without reading
    	// the clock.
    	if(lastTime != 0){
    		long curTime = System.currentTimeMillis();
    		//正常情况不会小于0
    		time = (int) ((curTime - lastTime)/1000);
    		//容错
    		if(time > 120){
    			// Worked example: stored 1,000,000 and now 1,130,500 give 130,500 ms, which is 130
    			// s. That clamps to 120 and the record is reset. With now at 1,045,900 the result
    			// is 45, because integer division drops the fraction.
    			time = 120;
    			// Resetting the record means a caller sees 120 only once after the limit passes.
    			// The next call finds 0 and reports 0, the same as when no code was ever
    			// requested.
    			setLastCodeTimeMills(context,0);
    		}
    	}
    	// The result lies between 0 and 120 while the clock moves forward. If the current time is
    	// earlier than the stored stamp, the negative difference is returned unclamped.
    	return time;
    }
    
    //保存获取验证码时间戳
    public static void setLastCodeTimeMills(Context context,long timeMills){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		// getLastCodeTime subtracts this value from System.currentTimeMillis(), so it must be in
		// epoch milliseconds to produce meaningful seconds. Storing 0 clears the record.
		e.putLong("code_wait_time", timeMills);
		e.commit();
    }
    
    /*
     * 首页的功能分类字符串
     */
    public static void setFirstHomeFunction(Context context,String firstHomeFunction){
    	// The function list is stored as a single opaque string, and nothing here parses it.
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (firstHomeFunction != null) {
			e.putString(FIRST_HOME_FUNCTION, firstHomeFunction);
		}
		e.commit();
    }
    
    public static String getFirstHomeFunction(Context context){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	// The fallback is null, so callers must handle the case where no function string was ever
    	// stored.
    	return sp.getString(FIRST_HOME_FUNCTION, null);
    }
    
    /*
     * 我的模块的功能分类字符串
     */
    public static void setMineHomeFunction(Context context,String mineHomeFunction){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (mineHomeFunction != null) {
			e.putString(MINE_HOME_FUNCTION, mineHomeFunction);
		}
		e.commit();
    }
    
    public static String getMineHomeFunction(Context context){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	// Returns null when no function string for this module is stored.
    	return sp.getString(MINE_HOME_FUNCTION, null);
    }
    
    /*
     * 我的模块的功能分类版本
     */
    public static void setMineHomeFunctionVersion(Context context,String mineHomeFunctionVersion){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		if (mineHomeFunctionVersion != null) {
			e.putString(MINE_HOME_FUNCTION_VERSION, mineHomeFunctionVersion);
		}
		e.commit();
    }
    
    /**
     * This version getter falls back to null, unlike the other version getters, which return "0",
     * "-1" or "".
     */
    public static String getMineHomeFunctionVersion(Context context){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	return sp.getString(MINE_HOME_FUNCTION_VERSION, null);
    }
    
}
