/*
 * Holds a status, a message and paging counts as strings, plus a nested TaskInfo.
 */
package com.renlera.yinwan.bean;

public class TaskInfo {
    private TaskInfo tasks;
    private String status;
    private String msg;
    private String total;
    private String pageSize;
    private String totalPage;
}
