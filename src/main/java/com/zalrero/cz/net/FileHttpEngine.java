/*
 * Downloads icons and APK files over HTTP through a shared thread pool and reports the results to
 * a single download listener. sendDownloadIcon and sendDownloadApk build HttpTask objects with
 * this engine as their callback and queue them on the pool. The pool later calls
 * onReceiveResponseData with the response, or onDealHttpError on failure. For APK downloads,
 * received bytes are handed to the listener in chunks with periodic progress updates. destory
 * releases the pool and clears the singleton, so a later getInstance builds a fresh engine.
 */
package com.zalrero.cz.net;

import com.zalrero.cz.manager.IFileDownloadListener;
import com.zalrero.cz.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class FileHttpEngine implements HttpTaskListener {

	private final String TAG = "FileHttpEngine";
	
	private static FileHttpEngine instance = null;
	private IFileDownloadListener listener = null;
	
	private HttpThreadPoolController tPooler = null;
	
	private static final int RECEVIE_CACHE = 4 * 1024;
	/**
	 * Flush threshold for APK data: 40 * 8 * 1024 = 327680 bytes.
	 */
	private static final int SAVE_CACHE_SIZE_3G_WIFI = 40 * 8 * 1024;
	private static final int NOTIFY_UI_CHANGE_3G_WIFI = 36 * 1024;
	private static int saveCacheSize = SAVE_CACHE_SIZE_3G_WIFI;
	/**
	 * Counts reads, not bytes: 36 * 1024 / 4096 = 9, so progress is reported about every 9th read,
	 * which is 36 KB only when each read fills the buffer.
	 */
	private static int notifyUiChangeCount = NOTIFY_UI_CHANGE_3G_WIFI / RECEVIE_CACHE;
	
	private FileHttpEngine(IFileDownloadListener listener) {
		this.listener = listener;
		tPooler = HttpThreadPoolController.getInstance();
	}

	/**
	 * The listener argument is used only when no instance exists yet; later calls return the
	 * existing engine with its original listener.
	 */
	public static FileHttpEngine getInstance(IFileDownloadListener listener) {
		if (instance == null) {
			instance = new FileHttpEngine(listener);
		}
		return instance;
	}
	
	public void destory() {
		if (tPooler != null) {
			tPooler.destory();
			tPooler = null;
		}
		instance = null;
	}

	@Override
	public void onReceiveResponseData(int cmdType, HttpResponse response, HttpTask httpTask) {
		HttpEntity entity = null;
		InputStream inputStream = null;
		ByteArrayOutputStream arrayOutputStream = null;
		int totalLen = 0;
		int receiveLen = 0;			
		byte[] file = null;	
		boolean bException = false;
				
		byte[] temp = null;
		int saveLen = 0;
		int cacheCount = 1;
		
		entity = response.getEntity();
		byte[] receiveCache = new byte[RECEVIE_CACHE];
		// getContentLength gives -1 when the length is unknown, which the read loop treats as
		// read-to-end.
		totalLen = (int) entity.getContentLength();
		total += totalLen;
		Log.v("sohot", "totalLen = " + totalLen + " total:" + total + " url:" + httpTask.url);
		// a task stopped before reading gets no callbacks at all
		if (httpTask.bNeedStop) {
			return;
		}
		try {										
			inputStream = entity.getContent();	
			arrayOutputStream = new ByteArrayOutputStream();	
			int len = 0;	
			int num = 0;
							
			if(cmdType == CMD_DOWNLOAD_APK){
				if (listener != null) {					
					long time0 = System.currentTimeMillis();
					listener.onDownloadStateChange(httpTask.url, 1);
				}
			}				
			
			// Reading stops once Content-Length bytes have arrived or the stream ends. If the
			// length is unknown (-1), the stream is read to its end.
			while ( (totalLen < 0 || receiveLen < totalLen)&&((len = inputStream.read(receiveCache)) != -1)){
				httpTask.bHasReceiveData = true;
				
				receiveLen += len;	
				saveLen += len;					
													
				arrayOutputStream.write(receiveCache,0,len);
				
				// cacheCount starts at 1, so the first progress update comes on the 9th read, and
				// then every 9 reads after each reset.
				if(cmdType == CMD_DOWNLOAD_APK){
					if( cacheCount >= notifyUiChangeCount){
						cacheCount = 1;
						if (listener != null) {								
							listener.onProgressUpdate(httpTask.url, totalLen, receiveLen);
						}
					}else{
						cacheCount++;
					}
					// Once 327680 bytes are buffered, they go to the listener and the buffer
					// restarts. For a 1,000,000-byte body with full 4096-byte reads, three flushes
					// happen at 983040 bytes, and only the last 16960 bytes remain in file.
					if(saveLen >= saveCacheSize){
						temp = arrayOutputStream.toByteArray();	
						if (listener != null) {
							listener.onSaveApkCacheData(httpTask.url, temp);
						}
						arrayOutputStream = new ByteArrayOutputStream();
						saveLen = 0;	
						cacheCount = 1;
						
						Log.v(TAG, "savecache receiveLen:"+receiveLen+" num:"+num+++" temp:"+temp.length);
					}	
				}
			}				
			file = arrayOutputStream.toByteArray();							
		} catch (Exception e) {
			bException = true;			
			e.printStackTrace();			
			if(cmdType == CMD_DOWNLOAD_ICON){
				if (listener != null) {
					listener.onDownloadIconException(httpTask.url, 0, "");
				}
			}else if(cmdType == CMD_DOWNLOAD_APK){
				if (listener != null) {
					// Passes only the bytes received since the last cache flush, not the whole
					// download.
					file = arrayOutputStream != null ? arrayOutputStream.toByteArray() : null;
					long time0 = System.currentTimeMillis();
					listener.onDownloadApkException(httpTask.url, file, 0, "");
				}
			}
		} finally {
			try {
				// The input stream is left unclosed when the task was asked to stop.
				if ((null != inputStream)&&(!httpTask.bNeedStop)) {
					inputStream.close();
				}
				if (null != arrayOutputStream) {
					arrayOutputStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		// Icon success is reported without checking the stop flag, unlike APK success.
		if (cmdType == CMD_DOWNLOAD_ICON) {
			if (bException == false) {
				if (listener != null) {
					listener.onDownloadIconFinish(httpTask.url, file, httpTask.getParams());
				}
			}
		} else if (cmdType == CMD_DOWNLOAD_APK) {
			// A stopped APK task gets no finish callback, even if every byte arrived.
			if (!httpTask.bNeedStop) {
				if (bException == false) {
					if (listener != null) {
						listener.onDownloadApkFinish(httpTask.url, file);
					}
				}
			} else {
				if (httpTask.bNeedStopCauseByPause) {
					
				}
			}
		}
		
		
	}	
	int total = 0;

	@Override
	public void onDealHttpError(int cmdType, int errorNo, String errorMsg, HttpTask httpTask) {
		Log.v(TAG, "onDealHttpError:"+cmdType);
		if (cmdType == CMD_DOWNLOAD_ICON) {
			if (listener != null) {
				listener.onDownloadIconException(httpTask.url, errorNo, errorMsg);
			}
		} else if (cmdType == CMD_DOWNLOAD_APK) {
			if (listener != null) {
				// A transport-level error reports no partial data, unlike a failure during
				// reading.
				listener.onDownloadApkException(httpTask.url, null, errorNo, errorMsg);
			}
		}
	}
	
	public int sendDownloadIcon(String url, RequestParams params) {
		HttpTask httpTask = new HttpTask(url, CMD_DOWNLOAD_ICON, 4, params, this);
		httpTask.setPriority(HttpTask.PRIORITY_DOWNLOAD_ICON);
		httpTask.setHandler(null);

		tPooler.addHttpTask(httpTask);
		
		return httpTask.getmSerialId();
	}
	
	public int sendDownloadApk(String url, int dataRangeIndex){
		HttpTask httpTask = new HttpTask(url, CMD_DOWNLOAD_APK, 4, null, this);
		httpTask.setPriority(HttpTask.PRIORITY_DOWNLOAD_APK);	
		if (dataRangeIndex > 0) {
			// "bytes=N-" asks for everything from offset N to the end, so Content-Length then
			// covers only the remaining part.
			httpTask.addHeader("Range", "bytes=" + dataRangeIndex + "-");
			httpTask.setDataRangeIndex(dataRangeIndex);
		}
		tPooler.addHttpTask(httpTask);		
		return httpTask.getmSerialId();	
	}
	
}
