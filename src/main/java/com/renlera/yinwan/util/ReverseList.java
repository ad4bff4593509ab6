/*
 * Builds a four-element sample list of string-field records and walks it in reverse in two ways.
 * One way indexes from the last position down; the other pushes every element onto a Stack and
 * pops them into a new list. The reversed elements are only read, never returned; main runs the
 * stack version and then the index version, each on a fresh instance.
 */
package com.renlera.yinwan.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 反转List<object>
 *
 */
public class ReverseList {
	String id;
	String addTime;
	String content;
	String state;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * 构造一个List
	 */
	public List<ReverseList> populate(){
		List<ReverseList> list = new ArrayList<ReverseList>();
		ReverseList test = null;
		// Ids come from the counter, "0" to "3". The other fields are copied from this instance,
		// and they are null on a freshly built one.
		for(int i = 0; i < 4; i++){
			test = new ReverseList();
			test.setId(String.valueOf(i));
			test.setAddTime(getAddTime());
			test.setContent(getContent());
			test.setState(getState());
			list.add(test);
		}
		return list;
	}
	
	/**
	 * 普通反转List<Object>
	 * 
	 * 思路： 倒序遍历元素
	 */
	public void commRervese(){
		List<ReverseList> list = populate();
		for(int i = list.size()-1;i >= 0; i--){
			ReverseList item = list.get(i);
		}
	}
	
	/**
	 * Stack反转List<Object>
	 * 
	 * 思路： 利用栈先进后出特性，反转元素
	 */
	public void stackReverse(){
		List<ReverseList> list = populate();
		Stack<ReverseList> stack = new Stack<ReverseList>();
		List<ReverseList> tempList = new ArrayList<ReverseList>();
		for(ReverseList t : list){
			stack.push(t);
		}
		// Popping yields the last pushed first, so tempList ends up with ids "3", "2", "1", "0".
		while(!stack.empty()){
			tempList.add(stack.pop());
		}
		for(ReverseList item : tempList){
		}
	}
	
	public static void main(String[] args) {
		new ReverseList().stackReverse();
		new ReverseList().commRervese();
	}

}
