/*
 * Optional upload settings: extra string parameters, a MIME type, a CRC32 value and a mode flag
 * taking one of three constants.
 */
package com.renlera.yinwan.qiniu;

import java.util.HashMap;

public class PutExtras {
	public static final int UNUSE_CRC32 = 0;
	public static final int AUTO_CRC32 = 1;
	public static final int SPECIFY_CRC32 = 2;

	public HashMap<String,String> params;
	public String mimeType;
	public long crc32;
	public int checkCrc;

	public PutExtras(){
		params = new HashMap<String,String>();
		// Defaults to UNUSE_CRC32 (0), the same value a new int field already holds.
		checkCrc = UNUSE_CRC32;
	}
}
