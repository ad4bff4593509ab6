package com.renlera.yinwan.thirdpart.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.renlera.yinwan.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字（如 "[微笑]"）与表情图片的转换。字段名 smiley_N 同时是表情图片的资源名，
 * 表情面板通过反射按名字取到对应的文字。
 */
public class SmileUtils {

	public static final String smiley_0 = "[微笑]";
	public static final String smiley_1 = "[撇嘴]";
	public static final String smiley_2 = "[色]";
	public static final String smiley_3 = "[发呆]";
	public static final String smiley_4 = "[得意]";
	public static final String smiley_5 = "[流泪]";
	public static final String smiley_6 = "[害羞]";
	public static final String smiley_7 = "[闭嘴]";
	public static final String smiley_8 = "[睡]";
	public static final String smiley_9 = "[大哭]";
	public static final String smiley_10 = "[尴尬]";
	public static final String smiley_11 = "[发怒]";
	public static final String smiley_12 = "[调皮]";
	public static final String smiley_13 = "[呲牙]";
	public static final String smiley_14 = "[惊讶]";
	public static final String smiley_15 = "[难过]";
	public static final String smiley_16 = "[酷]";
	public static final String smiley_17 = "[冷汗]";
	public static final String smiley_18 = "[抓狂]";
	public static final String smiley_19 = "[吐]";
	public static final String smiley_20 = "[偷笑]";
	public static final String smiley_21 = "[愉快]";
	public static final String smiley_22 = "[白眼]";
	public static final String smiley_23 = "[傲慢]";
	public static final String smiley_24 = "[饥饿]";
	public static final String smiley_25 = "[困]";
	public static final String smiley_26 = "[惊恐]";
	public static final String smiley_27 = "[流汗]";
	public static final String smiley_28 = "[憨笑]";
	public static final String smiley_29 = "[悠闲]";
	public static final String smiley_30 = "[奋斗]";
	public static final String smiley_31 = "[咒骂]";
	public static final String smiley_32 = "[疑问]";
	public static final String smiley_33 = "[嘘]";
	public static final String smiley_34 = "[晕]";
	public static final String smiley_35 = "[疯了]";
	public static final String smiley_36 = "[衰]";
	public static final String smiley_37 = "[骷髅]";
	public static final String smiley_38 = "[敲打]";
	public static final String smiley_39 = "[再见]";
	public static final String smiley_40 = "[擦汗]";
	public static final String smiley_41 = "[抠鼻]";
	public static final String smiley_42 = "[鼓掌]";
	public static final String smiley_43 = "[糗大了]";
	public static final String smiley_44 = "[坏笑]";
	public static final String smiley_45 = "[左哼哼]";
	public static final String smiley_46 = "[右哼哼]";
	public static final String smiley_47 = "[哈欠]";
	public static final String smiley_48 = "[鄙视]";
	public static final String smiley_49 = "[委屈]";
	public static final String smiley_50 = "[快哭了]";
	public static final String smiley_51 = "[阴险]";
	public static final String smiley_52 = "[亲亲]";
	public static final String smiley_53 = "[吓]";
	public static final String smiley_54 = "[可怜]";
	public static final String smiley_55 = "[菜刀]";
	public static final String smiley_56 = "[西瓜]";
	public static final String smiley_57 = "[啤酒]";
	public static final String smiley_58 = "[篮球]";
	public static final String smiley_59 = "[乒乓]";
	public static final String smiley_60 = "[咖啡]";
	public static final String smiley_61 = "[饭]";
	public static final String smiley_62 = "[猪头]";
	public static final String smiley_63 = "[玫瑰]";
	public static final String smiley_64 = "[凋谢]";
	public static final String smiley_65 = "[嘴唇]";
	public static final String smiley_66 = "[爱心]";
	public static final String smiley_67 = "[心碎]";
	public static final String smiley_68 = "[蛋糕]";
	public static final String smiley_69 = "[闪电]";
	public static final String smiley_70 = "[炸弹]";
	public static final String smiley_71 = "[刀]";
	public static final String smiley_72 = "[足球]";
	public static final String smiley_73 = "[瓢虫]";
	public static final String smiley_74 = "[便便]";
	public static final String smiley_75 = "[月亮]";
	public static final String smiley_76 = "[太阳]";
	public static final String smiley_77 = "[礼物]";
	public static final String smiley_78 = "[拥抱]";
	public static final String smiley_79 = "[强]";
	public static final String smiley_80 = "[弱]";
	public static final String smiley_81 = "[握手]";
	public static final String smiley_82 = "[胜利]";
	public static final String smiley_83 = "[抱拳]";
	public static final String smiley_84 = "[勾引]";
	public static final String smiley_85 = "[拳头]";
	public static final String smiley_86 = "[差劲]";
	public static final String smiley_87 = "[爱你]";
	public static final String smiley_88 = "[NO]";
	public static final String smiley_89 = "[OK]";
	public static final String smiley_90 = "[爱情]";
	public static final String smiley_91 = "[飞吻]";
	public static final String smiley_92 = "[跳跳]";
	public static final String smiley_93 = "[发抖]";
	public static final String smiley_94 = "[怄火]";
	public static final String smiley_95 = "[转圈]";
	public static final String smiley_96 = "[磕头]";
	public static final String smiley_97 = "[回头]";
	public static final String smiley_98 = "[跳绳]";
	public static final String smiley_99 = "[投降]";
	public static final String smiley_100 = "[激动]";
	public static final String smiley_101 = "[街舞]";
	public static final String smiley_102 = "[献吻]";
	public static final String smiley_103 = "[左太极]";
	public static final String smiley_104 = "[右太极]";

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/** 表情文字 → 图片资源 */
	private static final Map<Pattern, Integer> emoticons = new LinkedHashMap<Pattern, Integer>();

	static {
		addPattern(emoticons, smiley_0, R.drawable.smiley_0);
		addPattern(emoticons, smiley_1, R.drawable.smiley_1);
		addPattern(emoticons, smiley_2, R.drawable.smiley_2);
		addPattern(emoticons, smiley_3, R.drawable.smiley_3);
		addPattern(emoticons, smiley_4, R.drawable.smiley_4);
		addPattern(emoticons, smiley_5, R.drawable.smiley_5);
		addPattern(emoticons, smiley_6, R.drawable.smiley_6);
		addPattern(emoticons, smiley_7, R.drawable.smiley_7);
		addPattern(emoticons, smiley_8, R.drawable.smiley_8);
		addPattern(emoticons, smiley_9, R.drawable.smiley_9);
		addPattern(emoticons, smiley_10, R.drawable.smiley_10);
		addPattern(emoticons, smiley_11, R.drawable.smiley_11);
		addPattern(emoticons, smiley_12, R.drawable.smiley_12);
		addPattern(emoticons, smiley_13, R.drawable.smiley_13);
		addPattern(emoticons, smiley_14, R.drawable.smiley_14);
		addPattern(emoticons, smiley_15, R.drawable.smiley_15);
		addPattern(emoticons, smiley_16, R.drawable.smiley_16);
		addPattern(emoticons, smiley_17, R.drawable.smiley_17);
		addPattern(emoticons, smiley_18, R.drawable.smiley_18);
		addPattern(emoticons, smiley_19, R.drawable.smiley_19);
		addPattern(emoticons, smiley_20, R.drawable.smiley_20);
		addPattern(emoticons, smiley_21, R.drawable.smiley_21);
		addPattern(emoticons, smiley_22, R.drawable.smiley_22);
		addPattern(emoticons, smiley_23, R.drawable.smiley_23);
		addPattern(emoticons, smiley_24, R.drawable.smiley_24);
		addPattern(emoticons, smiley_25, R.drawable.smiley_25);
		addPattern(emoticons, smiley_26, R.drawable.smiley_26);
		addPattern(emoticons, smiley_27, R.drawable.smiley_27);
		addPattern(emoticons, smiley_28, R.drawable.smiley_28);
		addPattern(emoticons, smiley_29, R.drawable.smiley_29);
		addPattern(emoticons, smiley_30, R.drawable.smiley_30);
		addPattern(emoticons, smiley_31, R.drawable.smiley_31);
		addPattern(emoticons, smiley_32, R.drawable.smiley_32);
		addPattern(emoticons, smiley_33, R.drawable.smiley_33);
		addPattern(emoticons, smiley_34, R.drawable.smiley_34);
		addPattern(emoticons, smiley_35, R.drawable.smiley_35);
		addPattern(emoticons, smiley_36, R.drawable.smiley_36);
		addPattern(emoticons, smiley_37, R.drawable.smiley_37);
		addPattern(emoticons, smiley_38, R.drawable.smiley_38);
		addPattern(emoticons, smiley_39, R.drawable.smiley_39);
		addPattern(emoticons, smiley_40, R.drawable.smiley_40);
		addPattern(emoticons, smiley_41, R.drawable.smiley_41);
		addPattern(emoticons, smiley_42, R.drawable.smiley_42);
		addPattern(emoticons, smiley_43, R.drawable.smiley_43);
		addPattern(emoticons, smiley_44, R.drawable.smiley_44);
		addPattern(emoticons, smiley_45, R.drawable.smiley_45);
		addPattern(emoticons, smiley_46, R.drawable.smiley_46);
		addPattern(emoticons, smiley_47, R.drawable.smiley_47);
		addPattern(emoticons, smiley_48, R.drawable.smiley_48);
		addPattern(emoticons, smiley_49, R.drawable.smiley_49);
		addPattern(emoticons, smiley_50, R.drawable.smiley_50);
		addPattern(emoticons, smiley_51, R.drawable.smiley_51);
		addPattern(emoticons, smiley_52, R.drawable.smiley_52);
		addPattern(emoticons, smiley_53, R.drawable.smiley_53);
		addPattern(emoticons, smiley_54, R.drawable.smiley_54);
		addPattern(emoticons, smiley_55, R.drawable.smiley_55);
		addPattern(emoticons, smiley_56, R.drawable.smiley_56);
		addPattern(emoticons, smiley_57, R.drawable.smiley_57);
		addPattern(emoticons, smiley_58, R.drawable.smiley_58);
		addPattern(emoticons, smiley_59, R.drawable.smiley_59);
		addPattern(emoticons, smiley_60, R.drawable.smiley_60);
		addPattern(emoticons, smiley_61, R.drawable.smiley_61);
		addPattern(emoticons, smiley_62, R.drawable.smiley_62);
		addPattern(emoticons, smiley_63, R.drawable.smiley_63);
		addPattern(emoticons, smiley_64, R.drawable.smiley_64);
		addPattern(emoticons, smiley_65, R.drawable.smiley_65);
		addPattern(emoticons, smiley_66, R.drawable.smiley_66);
		addPattern(emoticons, smiley_67, R.drawable.smiley_67);
		addPattern(emoticons, smiley_68, R.drawable.smiley_68);
		addPattern(emoticons, smiley_69, R.drawable.smiley_69);
		addPattern(emoticons, smiley_70, R.drawable.smiley_70);
		addPattern(emoticons, smiley_71, R.drawable.smiley_71);
		addPattern(emoticons, smiley_72, R.drawable.smiley_72);
		addPattern(emoticons, smiley_73, R.drawable.smiley_73);
		addPattern(emoticons, smiley_74, R.drawable.smiley_74);
		addPattern(emoticons, smiley_75, R.drawable.smiley_75);
		addPattern(emoticons, smiley_76, R.drawable.smiley_76);
		addPattern(emoticons, smiley_77, R.drawable.smiley_77);
		addPattern(emoticons, smiley_78, R.drawable.smiley_78);
		addPattern(emoticons, smiley_79, R.drawable.smiley_79);
		addPattern(emoticons, smiley_80, R.drawable.smiley_80);
		addPattern(emoticons, smiley_81, R.drawable.smiley_81);
		addPattern(emoticons, smiley_82, R.drawable.smiley_82);
		addPattern(emoticons, smiley_83, R.drawable.smiley_83);
		addPattern(emoticons, smiley_84, R.drawable.smiley_84);
		addPattern(emoticons, smiley_85, R.drawable.smiley_85);
		addPattern(emoticons, smiley_86, R.drawable.smiley_86);
		addPattern(emoticons, smiley_87, R.drawable.smiley_87);
		addPattern(emoticons, smiley_88, R.drawable.smiley_88);
		addPattern(emoticons, smiley_89, R.drawable.smiley_89);
		addPattern(emoticons, smiley_90, R.drawable.smiley_90);
		addPattern(emoticons, smiley_91, R.drawable.smiley_91);
		addPattern(emoticons, smiley_92, R.drawable.smiley_92);
		addPattern(emoticons, smiley_93, R.drawable.smiley_93);
		addPattern(emoticons, smiley_94, R.drawable.smiley_94);
		addPattern(emoticons, smiley_95, R.drawable.smiley_95);
		addPattern(emoticons, smiley_96, R.drawable.smiley_96);
		addPattern(emoticons, smiley_97, R.drawable.smiley_97);
		addPattern(emoticons, smiley_98, R.drawable.smiley_98);
		addPattern(emoticons, smiley_99, R.drawable.smiley_99);
		addPattern(emoticons, smiley_100, R.drawable.smiley_100);
		addPattern(emoticons, smiley_101, R.drawable.smiley_101);
		addPattern(emoticons, smiley_102, R.drawable.smiley_102);
		addPattern(emoticons, smiley_103, R.drawable.smiley_103);
		addPattern(emoticons, smiley_104, R.drawable.smiley_104);
	}

	private static void addPattern(Map<Pattern, Integer> map, String smile, int resource) {
		map.put(Pattern.compile(Pattern.quote(smile)), resource);
	}

	/**
	 * 把文字中的表情文字换成表情图片
	 */
	public static boolean addSmiles(Context context, Spannable spannable) {
		return addSmiles(context, spannable, 1f);
	}

	/**
	 * scale 为 1 时用原图，否则按比例缩放后显示
	 */
	private static boolean addSmiles(Context context, Spannable spannable, float scale) {
		boolean hasChanges = false;
		for (Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(),
						ImageSpan.class)) {
					if (spannable.getSpanStart(span) >= matcher.start()
							&& spannable.getSpanEnd(span) <= matcher.end()) {
						spannable.removeSpan(span);
					} else {
						set = false;
						break;
					}
				}
				if (set) {
					hasChanges = true;
					ImageSpan imageSpan;
					if (scale == 1f) {
						imageSpan = new ImageSpan(context, entry.getValue(), ImageSpan.ALIGN_BOTTOM);
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
								entry.getValue());
						imageSpan = new ImageSpan(context, ImageUtils.scaleBig(bitmap, scale),
								ImageSpan.ALIGN_BOTTOM);
					}
					spannable.setSpan(imageSpan, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hasChanges;
	}

	/**
	 * 带表情图片的文字
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
		addSmiles(context, spannable, 1f);
		return spannable;
	}

	/**
	 * 带缩小一半的表情图片的文字（用于列表）
	 */
	public static Spannable getSmallSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
		addSmiles(context, spannable, 0.5f);
		return spannable;
	}

	/**
	 * 文字中是否含有表情文字
	 */
	public static boolean containsKey(String key) {
		for (Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			if (entry.getKey().matcher(key).find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 前 sum 个表情的名字：smiley_0、smiley_1 ……
	 */
	public static List<String> getDefaultExpressionRes(int sum) {
		List<String> reslist = new ArrayList<String>();
		for (int i = 0; i < sum; i++) {
			reslist.add("smiley_" + i);
		}
		return reslist;
	}
}
