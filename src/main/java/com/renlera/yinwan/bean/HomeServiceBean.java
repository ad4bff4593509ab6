/*
 * Adds no members; it reuses ServeOrderBean's state under its own serializable type.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

public class HomeServiceBean extends ServeOrderBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
}
