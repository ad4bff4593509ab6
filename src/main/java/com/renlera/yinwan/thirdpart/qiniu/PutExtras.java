/*
 * Optional upload settings: extra string params, a CRC32 check mode, a crc32 value and a MIME
 * type.
 */
package com.renlera.yinwan.thirdpart.qiniu;

import java.util.HashMap;

/**
 * 上传的可选参数 
 */
public class PutExtras {

	public static final int UNUSE_CRC32 = 0;
	public static final int AUTO_CRC32 = 1;
	public static final int SPECIFY_CRC32 = 2;

	public HashMap<String, String> params;
	public int                     checkCrc;

	public long                     crc32;

	public String mimeType;
	
	/**
	 * A new instance has an empty params map and the CRC check turned off.
	 */
	public PutExtras() {
		params = new HashMap<String, String>();
		checkCrc = UNUSE_CRC32;
	}
}
