/*
 * Turns bracketed text tokens into inline images by attaching an ImageSpan over each token's
 * characters, leaving the characters themselves unchanged. A static initializer compiles 105
 * literal tokens into quoted regex patterns, each mapped to a drawable id. addSmiles and
 * addSmallSmiles walk that shared map over a Spannable, and the getSmiled* methods first wrap
 * plain text in a new Spannable before doing so. containsKey uses the same map to test for any
 * token. getDefaultExpressionRes builds names in the same smiley_N numbering that the map's
 * drawables use.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.renlera.yinwan.R;
import com.renlera.yinwan.thirdpart.chat.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情和文字的转换类
 */
public class QEmojiUtil {
    /**
     * Each constant is the text form of one token, numbered like its drawable smiley_N. The static
     * block repeats the same literals rather than referring to these constants, so editing a
     * constant here does not change what is matched.
     */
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
    /**
     * Patterns are compiled without flags, so these Latin tokens match case-sensitively: "[ok]" or
     * "[No]" stay as text.
     */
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
    /**
     * Shared factory whose newSpannable builds a new Spannable from the given text, so the
     * getSmiled* methods set their spans on that new object rather than on the caller's
     * CharSequence.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();  
    /**
     * Maps each token pattern to a drawable id; it is filled once during class initialization and
     * only read afterwards. As a HashMap it has no fixed iteration order, so tokens are processed
     * in an order unrelated to the list below.
     */
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();  
      
    static {  
    	// Every token here starts with '[' and has its only ']' at the end, so no token can occur
    	// inside or partly overlap another. Matches of different entries therefore never collide.
    	// Pattern keeps identity equality, so even a repeated text would add a second entry
    	// instead of replacing the first.
    	addPattern(emoticons, "[微笑]", R.drawable.smiley_0);  
        addPattern(emoticons, "[撇嘴]", R.drawable.smiley_1);  
        addPattern(emoticons, "[色]", R.drawable.smiley_2);  
        addPattern(emoticons, "[发呆]", R.drawable.smiley_3);  
        addPattern(emoticons, "[得意]", R.drawable.smiley_4);  
        addPattern(emoticons, "[流泪]", R.drawable.smiley_5);  
        addPattern(emoticons, "[害羞]", R.drawable.smiley_6);  
        addPattern(emoticons, "[闭嘴]", R.drawable.smiley_7);  
        addPattern(emoticons, "[睡]", R.drawable.smiley_8);  
        addPattern(emoticons, "[大哭]", R.drawable.smiley_9);  
        addPattern(emoticons, "[尴尬]", R.drawable.smiley_10);  
        addPattern(emoticons, "[发怒]", R.drawable.smiley_11);  
        addPattern(emoticons, "[调皮]", R.drawable.smiley_12);  
        addPattern(emoticons, "[呲牙]", R.drawable.smiley_13);  
        addPattern(emoticons, "[惊讶]", R.drawable.smiley_14);  
        addPattern(emoticons, "[难过]", R.drawable.smiley_15);  
        addPattern(emoticons, "[酷]", R.drawable.smiley_16);  
        addPattern(emoticons, "[冷汗]", R.drawable.smiley_17);  
        addPattern(emoticons, "[抓狂]", R.drawable.smiley_18);  
        addPattern(emoticons, "[吐]", R.drawable.smiley_19);  
        addPattern(emoticons, "[偷笑]", R.drawable.smiley_20);  
        addPattern(emoticons, "[愉快]", R.drawable.smiley_21);  
        addPattern(emoticons, "[白眼]", R.drawable.smiley_22);  
        addPattern(emoticons, "[傲慢]", R.drawable.smiley_23);  
        addPattern(emoticons, "[饥饿]", R.drawable.smiley_24);  
        addPattern(emoticons, "[困]", R.drawable.smiley_25);  
        addPattern(emoticons, "[惊恐]", R.drawable.smiley_26);  
        addPattern(emoticons, "[流汗]", R.drawable.smiley_27);  
        addPattern(emoticons, "[憨笑]", R.drawable.smiley_28);  
        addPattern(emoticons, "[悠闲]", R.drawable.smiley_29);  
        addPattern(emoticons, "[奋斗]", R.drawable.smiley_30);  
        addPattern(emoticons, "[咒骂]", R.drawable.smiley_31);  
        addPattern(emoticons, "[疑问]", R.drawable.smiley_32);  
        addPattern(emoticons, "[嘘]", R.drawable.smiley_33);  
        addPattern(emoticons, "[晕]", R.drawable.smiley_34);  
        addPattern(emoticons, "[疯了]", R.drawable.smiley_35);  
        addPattern(emoticons, "[衰]", R.drawable.smiley_36);  
        addPattern(emoticons, "[骷髅]", R.drawable.smiley_37);  
        addPattern(emoticons, "[敲打]", R.drawable.smiley_38);  
        addPattern(emoticons, "[再见]", R.drawable.smiley_39);  
        addPattern(emoticons, "[擦汗]", R.drawable.smiley_40);  
        addPattern(emoticons, "[抠鼻]", R.drawable.smiley_41);  
        addPattern(emoticons, "[鼓掌]", R.drawable.smiley_42);  
        addPattern(emoticons, "[糗大了]", R.drawable.smiley_43);  
        addPattern(emoticons, "[坏笑]", R.drawable.smiley_44);  
        addPattern(emoticons, "[左哼哼]", R.drawable.smiley_45);  
        addPattern(emoticons, "[右哼哼]", R.drawable.smiley_46);  
        addPattern(emoticons, "[哈欠]", R.drawable.smiley_47);  
        addPattern(emoticons, "[鄙视]", R.drawable.smiley_48);  
        addPattern(emoticons, "[委屈]", R.drawable.smiley_49);  
        addPattern(emoticons, "[快哭了]", R.drawable.smiley_50);  
        addPattern(emoticons, "[阴险]", R.drawable.smiley_51);  
        addPattern(emoticons, "[亲亲]", R.drawable.smiley_52);  
        addPattern(emoticons, "[吓]", R.drawable.smiley_53);  
        addPattern(emoticons, "[可怜]", R.drawable.smiley_54);  
        addPattern(emoticons, "[菜刀]", R.drawable.smiley_55);  
        addPattern(emoticons, "[西瓜]", R.drawable.smiley_56);  
        addPattern(emoticons, "[啤酒]", R.drawable.smiley_57);  
        addPattern(emoticons, "[篮球]", R.drawable.smiley_58);  
        addPattern(emoticons, "[乒乓]", R.drawable.smiley_59);  
        addPattern(emoticons, "[咖啡]", R.drawable.smiley_60);  
        addPattern(emoticons, "[饭]", R.drawable.smiley_61);  
        addPattern(emoticons, "[猪头]", R.drawable.smiley_62);  
        addPattern(emoticons, "[玫瑰]", R.drawable.smiley_63);  
        addPattern(emoticons, "[凋谢]", R.drawable.smiley_64);  
        addPattern(emoticons, "[嘴唇]", R.drawable.smiley_65);  
        addPattern(emoticons, "[爱心]", R.drawable.smiley_66);  
        addPattern(emoticons, "[心碎]", R.drawable.smiley_67);  
        addPattern(emoticons, "[蛋糕]", R.drawable.smiley_68);  
        addPattern(emoticons, "[闪电]", R.drawable.smiley_69);  
        addPattern(emoticons, "[炸弹]", R.drawable.smiley_70);  
        addPattern(emoticons, "[刀]", R.drawable.smiley_71);  
        addPattern(emoticons, "[足球]", R.drawable.smiley_72);  
        addPattern(emoticons, "[瓢虫]", R.drawable.smiley_73);  
        addPattern(emoticons, "[便便]", R.drawable.smiley_74);  
        addPattern(emoticons, "[月亮]", R.drawable.smiley_75);  
        addPattern(emoticons, "[太阳]", R.drawable.smiley_76);  
        addPattern(emoticons, "[礼物]", R.drawable.smiley_77);  
        addPattern(emoticons, "[拥抱]", R.drawable.smiley_78);  
        addPattern(emoticons, "[强]", R.drawable.smiley_79);  
        addPattern(emoticons, "[弱]", R.drawable.smiley_80);  
        addPattern(emoticons, "[握手]", R.drawable.smiley_81);  
        addPattern(emoticons, "[胜利]", R.drawable.smiley_82);  
        addPattern(emoticons, "[抱拳]", R.drawable.smiley_83);  
        addPattern(emoticons, "[勾引]", R.drawable.smiley_84);  
        addPattern(emoticons, "[拳头]", R.drawable.smiley_85);  
        addPattern(emoticons, "[差劲]", R.drawable.smiley_86);  
        addPattern(emoticons, "[爱你]", R.drawable.smiley_87);  
        addPattern(emoticons, "[NO]", R.drawable.smiley_88);  
        addPattern(emoticons, "[OK]", R.drawable.smiley_89);  
        addPattern(emoticons, "[爱情]", R.drawable.smiley_90);  
        addPattern(emoticons, "[飞吻]", R.drawable.smiley_91);  
        addPattern(emoticons, "[跳跳]", R.drawable.smiley_92);  
        addPattern(emoticons, "[发抖]", R.drawable.smiley_93);  
        addPattern(emoticons, "[怄火]", R.drawable.smiley_94);  
        addPattern(emoticons, "[转圈]", R.drawable.smiley_95);  
        addPattern(emoticons, "[磕头]", R.drawable.smiley_96);  
        addPattern(emoticons, "[回头]", R.drawable.smiley_97);  
        addPattern(emoticons, "[跳绳]", R.drawable.smiley_98);  
        addPattern(emoticons, "[投降]", R.drawable.smiley_99);  
        addPattern(emoticons, "[激动]", R.drawable.smiley_100);  
        addPattern(emoticons, "[街舞]", R.drawable.smiley_101);  
        addPattern(emoticons, "[献吻]", R.drawable.smiley_102);  
        addPattern(emoticons, "[左太极]", R.drawable.smiley_103);  
        addPattern(emoticons, "[右太极]", R.drawable.smiley_104);  
    }  
  
    private static void addPattern(Map<Pattern, Integer> map, String smile,  
                                   int resource) {  
        // Quoting is required because '[' and ']' are regex syntax. Unquoted, "[色]" would be a
        // character class matching a lone 色 anywhere, and a longer token would match any single
        // one of its letters.
        map.put(Pattern.compile(Pattern.quote(smile)), resource);  
    }  
  
    /**
     * 将表情符号转换为图片
     */
    public static boolean addSmiles(Context context, Spannable spannable) {  
        // Set to true as soon as one span is placed; a return of false means no token received an
        // image. Image spans already lying wholly inside a token's range are removed and replaced,
        // while one reaching outside it makes that token be skipped. Example: in "a[OK]" the match
        // covers 1 to 5. An ImageSpan at 1..5 from an earlier call is swapped for a new one, but
        // an ImageSpan over 0..5 leaves the token untouched.
        boolean hasChanges = false;  
        for (Entry<Pattern, Integer> entry : emoticons.entrySet()) {  
            Matcher matcher = entry.getKey().matcher(spannable);  
            // find resumes after the previous match, so "[强][强]" gets one span per occurrence, at
            // 0..3 and 3..6.
            while (matcher.find()) {  
                boolean set = true;  
                for (ImageSpan span : spannable.getSpans(matcher.start(),  
                        matcher.end(), ImageSpan.class))  
                    if (spannable.getSpanStart(span) >= matcher.start()  
                            && spannable.getSpanEnd(span) <= matcher.end())  
                        spannable.removeSpan(span);  
                    else {  
                        set = false;  
                        break;  
                    }  
                if (set) {  
                    hasChanges = true;  
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted directly before or after the
                    // token outside the image span. ALIGN_BOTTOM aligns the image with the bottom
                    // of the line.
                    spannable.setSpan(new ImageSpan(context, entry.getValue(), ImageSpan.ALIGN_BOTTOM),  
                            matcher.start(), matcher.end(),  
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                }  
            }  
        }  
        return hasChanges;  
    }  
    
    /**
     * 将表情符号转换为缩小图片
     */
    public static boolean addSmallSmiles(Context context, Spannable spannable) {  
        // Matching, removal of inner spans and skipping of overlapped tokens follow the same rules
        // as addSmiles; only the image source differs.
        boolean hasChanges = false;  
        for (Entry<Pattern, Integer> entry : emoticons.entrySet()) {  
            Matcher matcher = entry.getKey().matcher(spannable);  
            while (matcher.find()) {  
                boolean set = true;  
                for (ImageSpan span : spannable.getSpans(matcher.start(),  
                        matcher.end(), ImageSpan.class))  
                    if (spannable.getSpanStart(span) >= matcher.start()  
                            && spannable.getSpanEnd(span) <= matcher.end())  
                        spannable.removeSpan(span);  
                    else {  
                        set = false;  
                        break;  
                    }  
                if (set) {  
                    hasChanges = true;  
                    // The drawable is decoded into a Bitmap again for every match and passed with
                    // 0.5f to ImageUtils.scaleBig. The ImageSpan is then built from the returned
                    // Bitmap instead of from the resource id.
                    spannable.setSpan(new ImageSpan(context, ImageUtils.scaleBig(BitmapFactory.decodeResource(context.getResources(), entry.getValue()),0.5f), ImageSpan.ALIGN_BOTTOM),  
                            matcher.start(), matcher.end(),  
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                }  
            }  
        }  
        return hasChanges;  
    }  
    
    /**
     * The boolean from addSmiles is dropped, so callers cannot tell from the result whether any
     * token was found.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {  
    	Spannable spannable = spannableFactory.newSpannable(text);  
        addSmiles(context, spannable);  
        return spannable;  
    }  
    
    /**
     * Same wrapping as getSmiledText, but images come from addSmallSmiles.
     */
    public static Spannable getSmallSmiledText(Context context, CharSequence text) {  
    	Spannable spannable = spannableFactory.newSpannable(text);  
        addSmallSmiles(context, spannable);  
        return spannable;  
    }  
    /**
     * Wraps the text without attaching any image spans, so every token stays visible as its
     * bracketed text.
     */
    public static Spannable getSmiledNoImageText(Context context,CharSequence text) {
    	return spannableFactory.newSpannable(text);
    }
    /**
     * Stops at the first pattern found anywhere in key, so "hi[OK]!" gives true. This is a
     * substring search, not a whole-string comparison.
     */
    public static boolean containsKey(String key){
    	boolean b = false;
    	for (Entry<Pattern, Integer> entry : emoticons.entrySet()) {  
            Matcher matcher = entry.getKey().matcher(key);  
            if (matcher.find()) {  
            	b = true;
                break;  
            }  
        }
    	return b;
    }
    
    /**
     * 获取默认表情的名字
     */
	public static  List<String> getDefaultExpressionRes(int sum){
		// sum = 3 gives ["smiley_0", "smiley_1", "smiley_2"]; sum of 0 or less gives an empty
		// list.
		List<String> reslist = new ArrayList<String>();
    	String filename = null;
    	// Names start at smiley_0, matching the drawables.
    	for(int i = 0;i<sum;i++){
    		filename = "smiley_"+i;
    		reslist.add(filename);
    	}
		// Only names are produced; nothing here checks that a drawable with that name exists.
		return reslist;
	}
}
