/*
 * Sorts function entries into four groups: companyServes, appreciationServes, homeServes and
 * platformServes. Each is a FirstHomeFunctionBean list that its setter stores as given and its
 * getter returns unchanged, so the caller and this bean share one list. Any group that is never
 * set stays null. It implements Serializable with no serialVersionUID declared.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;
import java.util.List;

public class MoreFunctionBean implements Serializable {

	List<FirstHomeFunctionBean> companyServes;

	List<FirstHomeFunctionBean> appreciationServes;

	List<FirstHomeFunctionBean> homeServes;

	List<FirstHomeFunctionBean> platformServes;

	public List<FirstHomeFunctionBean> getCompanyServes() {
		return companyServes;
	}

	public void setCompanyServes(List<FirstHomeFunctionBean> companyServes) {
		this.companyServes = companyServes;
	}

	public List<FirstHomeFunctionBean> getAppreciationServes() {
		return appreciationServes;
	}

	public void setAppreciationServes(
			List<FirstHomeFunctionBean> appreciationServes) {
		this.appreciationServes = appreciationServes;
	}

	public List<FirstHomeFunctionBean> getHomeServes() {
		return homeServes;
	}

	public void setHomeServes(List<FirstHomeFunctionBean> homeServes) {
		this.homeServes = homeServes;
	}

	public List<FirstHomeFunctionBean> getPlatformServes() {
		return platformServes;
	}

	public void setPlatformServes(List<FirstHomeFunctionBean> platformServes) {
		this.platformServes = platformServes;
	}

}
