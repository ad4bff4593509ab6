/*
 * Stand-in for Baidu Map's MKGeneralListener (no registry serves it): network and key state of the
 * map engine, which the app never starts.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
