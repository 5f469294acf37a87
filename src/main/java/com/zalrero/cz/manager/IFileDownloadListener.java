/*
 * Callbacks for file downloads: progress reports total and received sizes, and icon and APK
 * downloads each get their own finish and exception callbacks, with icon completion also receiving
 * its RequestParams.
 */
package com.zalrero.cz.manager;

import com.zalrero.cz.net.RequestParams;

public interface IFileDownloadListener {
	public void onProgressUpdate(String url, int totalSize, int receivedSize);
	public void onDownloadStateChange(String url, int downloadState);
	public void onDownloadIconFinish(String url, byte[] data, RequestParams params);
	public void onDownloadIconException(String url, int status_code, String error_message);
	
	public void onDownloadApkFinish(String url, byte[] data);
	public void onDownloadApkException(String url, byte[] data, int status_code, String error_message);
	public void onSaveApkCacheData(String url, byte[] data);
}
