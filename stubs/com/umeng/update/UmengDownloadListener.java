/*
 * Stand-in for Umeng's UmengDownloadListener (no registry serves it): told about a new version's
 * download, which never happens here.
 */
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
