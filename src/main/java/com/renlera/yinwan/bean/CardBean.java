/*
 * Holds a membership card's number, holder details, grade, balances, points, state and location.
 * Most getters return their field unchanged. getGradeStr instead derives a display name from grade
 * when the text name is missing, using the GRADE_NAMES table.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 会员卡
 */
public class CardBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by grade: 0 is 普通卡 and 4 is 黑金卡, so only grades 0 to 4 have a name.
	 */
	private static final String[] GRADE_NAMES = { "普通卡", "银卡", "金卡", "白金卡", "黑金卡" };

	private String id;
	private String no;
	private String name;
	private String mobile;
	private String address;
	private String gradeStr;
	/**
	 * Boxed, so the grade may be null. The null and range checks in getGradeStr guard the lookup.
	 */
	private Integer grade;
	private String money;
	private Integer point;
	private String valid;
	private String state;
	/**
	 * Boxed, so the flag is null when absent.
	 */
	private Boolean enabled;
	private String reason;
	private String frzMoney;
	private String frzpPoint;
	private LocationBean location;

	public CardBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** 服务器给的等级名称；没有时取等级对应的卡名 */
	public String getGradeStr() {
		// With gradeStr null and grade 2, this returns 金卡. With grade 5, -1 or null, it returns
		// null. A non-null gradeStr such as "VIP" is returned whatever the grade.
		if (gradeStr == null && grade != null && grade >= 0 && grade < GRADE_NAMES.length) {
			return GRADE_NAMES[grade];
		}
		return gradeStr;
	}

	public void setGradeStr(String gradeStr) {
		this.gradeStr = gradeStr;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getFrzMoney() {
		return frzMoney;
	}

	public void setFrzMoney(String frzMoney) {
		this.frzMoney = frzMoney;
	}

	public String getFrzpPoint() {
		return frzpPoint;
	}

	public void setFrzpPoint(String frzpPoint) {
		this.frzpPoint = frzpPoint;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

}
