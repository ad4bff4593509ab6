package com.renlera.yinwan.thirdpart.chat.utils;

import com.renlera.yinwan.util.QEmojiUtil;

/**
 * 表情文字与表情图片的转换：聊天和邻里界面用的就是 util.QEmojiUtil（字段 smiley_N、getSmiledText 等都继承自它）。
 */
public class SmileUtils extends QEmojiUtil {
}
