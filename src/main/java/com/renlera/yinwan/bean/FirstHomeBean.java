/*
 * Groups home-screen function entries into two lists, topHomes and bottomHomes, and five single
 * FirstHomeFunctionBean slots: urHome, ulHome, llHome, lrHome and rollHome. Each setter stores the
 * given reference as it is and each getter returns it, so callers share the same list objects. Any
 * field that is never set stays null.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;
import java.util.List;

public class FirstHomeBean implements Serializable {

	/**
	 * Either list may be null when it was never set, so readers should check before iterating it.
	 */
	List<FirstHomeFunctionBean> bottomHomes;

	FirstHomeFunctionBean urHome;

	FirstHomeFunctionBean ulHome;

	FirstHomeFunctionBean llHome;

	FirstHomeFunctionBean lrHome;

	/**
	 * rollHome holds a single entry, unlike the two list fields.
	 */
	FirstHomeFunctionBean rollHome;

	List<FirstHomeFunctionBean> topHomes;

	public List<FirstHomeFunctionBean> getBottomHomes() {
		return bottomHomes;
	}

	public void setBottomHomes(List<FirstHomeFunctionBean> bottomHomes) {
		this.bottomHomes = bottomHomes;
	}

	public FirstHomeFunctionBean getUrHome() {
		return urHome;
	}

	public void setUrHome(FirstHomeFunctionBean urHome) {
		this.urHome = urHome;
	}

	public FirstHomeFunctionBean getUlHome() {
		return ulHome;
	}

	public void setUlHome(FirstHomeFunctionBean ulHome) {
		this.ulHome = ulHome;
	}

	public FirstHomeFunctionBean getLlHome() {
		return llHome;
	}

	public void setLlHome(FirstHomeFunctionBean llHome) {
		this.llHome = llHome;
	}

	public FirstHomeFunctionBean getLrHome() {
		return lrHome;
	}

	public void setLrHome(FirstHomeFunctionBean lrHome) {
		this.lrHome = lrHome;
	}

	public List<FirstHomeFunctionBean> getTopHomes() {
		return topHomes;
	}

	public void setTopHomes(List<FirstHomeFunctionBean> topHomes) {
		this.topHomes = topHomes;
	}

	public FirstHomeFunctionBean getRollHome() {
		return rollHome;
	}

	public void setRollHome(FirstHomeFunctionBean rollHome) {
		this.rollHome = rollHome;
	}

}
