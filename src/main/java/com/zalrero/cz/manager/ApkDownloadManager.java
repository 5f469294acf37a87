/*
 * Saves a downloaded APK to one fixed file through a producer-consumer queue, and relays download
 * events to a Handler as Messages. startDownloadApk deletes the previous file and starts a single
 * writer thread. Producers then call addSaveApkDataQueue with each chunk, which is queued in a
 * Vector and signalled on saveCacheLock. The writer thread drains the queue in arrival order and
 * appends each chunk to the file. Progress, state and finish events go to the last Handler given
 * to addHandler, tagged with the MSG_ constants.
 */
package com.zalrero.cz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrero.cz.WashcarApplication;
import com.zalrero.cz.utils.CommUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ApkDownloadManager {
	public static final int MSG_GET_UPDATE_PROGRESS = 12;
	public static final int MSG_GET_STATE_CHANGE    = 13;
	public static final int MSG_GET_DOWNLOAD_FINISH = 14;
	
	private static ApkDownloadManager instance = null;
	
	private Context mContext;
	private boolean bRun = true;
	
	/**
	 * Pending chunks: producers add at the end and the writer removes from index 0, so chunks are
	 * written in the order they were queued.
	 */
	private Vector<SaveApkData> saveApkDataVec = new Vector<SaveApkData>();
	private Object saveCacheLock = new Object();
	private Object saveApkDataThreadLock = new Object();
	private Thread saveApkDataThread     = null;
	
	private Handler mHandler;
	
	private ApkDownloadManager(){
		mContext = WashcarApplication.getInstance().getContext();
	}
	
	public static ApkDownloadManager getInstance(){
		if(instance == null){
			instance = new ApkDownloadManager();
		}
		return instance;
	}
	
	/**
	 * Removes the previous download's file and starts the writer thread; the url is checked to be
	 * non-empty but the download itself happens elsewhere.
	 */
	public boolean startDownloadApk(String url){
		boolean startRet = true;
		if(null == url || 0 == url.length()){
			startRet = false;
		}
		if(startRet){
			// A new download starts from an empty file.
			new File(createFile(url)).delete();
			// Checked again inside the lock so that two callers who both saw null don't start two
			// writers.
			if(saveApkDataThread == null){
				synchronized (saveApkDataThreadLock) {
					if(saveApkDataThread == null){
						saveApkDataThread = new Thread(saveApkDataRunnable);
						saveApkDataThread.start();
					}
				}		
			}
		}
		return startRet;
	}
	
	/**
	 * Drops a chunk with no bytes unless it is the finish marker, which may carry none; the notify
	 * wakes the writer if it is waiting.
	 */
	public void addSaveApkDataQueue(String url, byte[] data, boolean bFinish, boolean bException){
		boolean bAdd = true;
		if(!bFinish){
			if(null == data || 0 == data.length){
				bAdd = false;
			}
		}
		if(bAdd){
			SaveApkData sad = new SaveApkData(url, data, bFinish, bException);
			saveApkDataVec.add(sad);
			synchronized (saveCacheLock) {
				saveCacheLock.notify();
			}
		}
	}
	
	private void saveApkData(String url, byte[] data, boolean bFinish, boolean bException) throws Exception{
		boolean bSave = true;
		if(null == url || 0 == url.length()){
			bSave = false;
		}
		if(bSave){
			if(!bFinish){
				if(null == data || 0 == data.length){
					bSave = false;
				}
			}
		}
		if(bSave){
			String path = createFile(url);
			FileOutputStream fos = null;
			// Only chunks with bytes are written, so a finish marker without data changes nothing.
			// Append mode makes each chunk extend the file, and a failed write is printed and that
			// chunk is skipped.
			if(data != null && data.length > 0) {
				try {
					File cache = new File(path);
					fos = new FileOutputStream(cache,true);
					fos.write(data);
				} catch (Exception e1) {
					e1.printStackTrace();
				}  finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
			}
		}
	}
	
	private String createFile(String url) {
        File file;
        String dirPath = CommUtils.getDefaultSavePath();
        // dirPath is joined without a separator, so getDefaultSavePath must end with one; the url
        // doesn't enter the path, so every download shares this file.
        String path = dirPath + "chedada_update.apk";
        file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(path);
        try {
            // createNewFile does nothing when the file already exists, so the chunks of one
            // download are appended to it; startDownloadApk removes the previous download.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }
	
	public void addHandler(Handler handler){
		if(null != handler){
			mHandler = handler;
		}
	}
	
	public void updateProgress(String url, int totalSize, int dealtSize){
		if(mHandler != null){
			Message m = Message.obtain();
			m.what = MSG_GET_UPDATE_PROGRESS;
			// arg1 holds the total and arg2 the amount done, so a receiver can compute arg2 * 100
			// / arg1; for example, 512000 of 2048000 gives 25.
			m.arg1 = totalSize; 
			m.arg2 = dealtSize;
			mHandler.sendMessage(m);
		}
	}
	
	public void downloadStateChange(String url, int downloadState){
		if(mHandler != null){
			Message m = Message.obtain();
			m.what = MSG_GET_STATE_CHANGE;
			m.arg1 = downloadState;
			mHandler.sendMessage(m);
		}
	}
	
	public void downloadFinish(String url, byte[] data){
		if(mHandler != null){
			Message m = Message.obtain();
			m.what = MSG_GET_DOWNLOAD_FINISH;
			m.obj = data;
			mHandler.sendMessage(m);
		}
	}
	
	class SaveApkData{
		String url = "";
		byte[] data= null;
		boolean bFinish = false;
		boolean bException = false;
		public SaveApkData(String url, byte[] data, boolean bFinish, boolean bException){
			this.url = url;
			this.data= data;
			this.bFinish = bFinish;
			this.bException = bException;
		}
	}
	
	private Runnable saveApkDataRunnable = new Runnable(){
		@Override
		public void run() {
			while(true == bRun){
				synchronized (saveCacheLock) {
					try {
						// Waits only while nothing is queued: a chunk queued meanwhile is
						// notified under this lock, so its notify can't be missed.
						if (saveApkDataVec.isEmpty()) {
							saveCacheLock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Drains every queued chunk before waiting again; an exception on one chunk is
				// printed and the loop moves on to the next.
				while(saveApkDataVec.size() > 0){
					try{
						SaveApkData sad = saveApkDataVec.remove(0);
						if(sad != null){
							saveApkData(sad.url, sad.data, sad.bFinish, sad.bException);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}	
			}
		}
	};
}
