/*
 * Keeps decoded bitmaps in memory by image key and binds them to ImageViews that are waiting for
 * them. getImgBitmap either returns a cached bitmap or registers the view. It then queues a local
 * file for SaveIconThread, or asks MainLogicController to download the image; download callbacks
 * write the bytes to disk, decode them and cache them. Both paths post GET_IMAGE_SUCCESS or
 * GET_IMAGE_ERROR to RefreshImageHandle, which sets the image or requests the download again.
 * Messages are dropped until newRefreshImageHandler has run. The cid methods read and write
 * MOREFUN_PATH/cid/ directly and bypass the cache.
 */
package com.zalrero.cz.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalrero.cz.net.RequestParams;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ImageManager {

	private static final String TAG = "ImageManager";
	
	/** 获取图片成功 - 通知界面刷新 */
	public static final int GET_IMAGE_SUCCESS = 1000;
	/** 获取图片失败 - 下载当前失败图 */
	public static final int GET_IMAGE_ERROR = 1001;

	/**
	 * Root for the cid-based files: each cid gets its own subfolder, and files are named by the
	 * url's last path segment.
	 */
	public static final String MOREFUN_PATH = Environment.getExternalStorageDirectory() + "/morefun/";

	/** 内存中最大保存的图片数量 */
	public static final int MAX_IMG_NUMBER = 150;
	/* 单例 */
	private static ImageManager mIinstance = new ImageManager();

	/** 分隔符 */
	private final String separater = "' '";
	/** bitmap容器 <URL bitmap> */
	private Map<String, Bitmap> mBitmapMap = new ConcurrentHashMap<String, Bitmap>();
	/** 图片url &lt;--&gt; ImageView的映射 */
	private Map<String, ImageView> mUrl2ImageViewMap = new ConcurrentHashMap<String, ImageView>();
	/** 需要检查是否存在本地的图片 */
	private Vector<String> mNativeVec = new Vector<String>();
	/** 锁 */
	public byte[] locker = new byte[0];
	/** 是否中断全部刷新 */
	public boolean isContinueRefAllView = false;
	
	private SaveIconThread mSaveIconThread;
	/** 刷新handler */
	private RefreshImageHandle mRefreshImageHandle;

	public ImageManager() {
		mSaveIconThread = new SaveIconThread();
		mSaveIconThread.start();
	}
	/** 获取单例 */
	public static ImageManager getInstance() {
		return mIinstance;
	}

	/**
	 * 获取图片
	 * @param url 图片路径
	 * @param imgView 显示图片的控件
	 * @param isListScrollStateIdle 列表滚动空闲
	 * @return 内存中的图片，没有时为null
	 */
	public Bitmap getImgBitmap(String url, ImageView imgView,
			boolean isListScrollStateIdle) {
		Bitmap bitmap = null;
		if (url == null || url.length() <= 0) {
			return null;
		}
		try {
			boolean isValidity;
			// On a cache miss the view is registered first, so a later success message can find
			// it; this call then returns null and the image arrives later.
			if (!containsKey(url)) {
				isValidity = checkFileValidity(url);
				cacheImageView(url, imgView);
				if (!isValidity) {
					// With no local file and a list that is still scrolling, nothing is requested,
					// so the next bind with an idle list retries.
					if (!isListScrollStateIdle) {
						// 如果滚动状态非空闲，直接返回
						return null;
					} else {
						// 下载图片到本地
						MainLogicController.getInstance().sendDownloadIcon(url);
					}
				}
			} else {
				bitmap = getBitmap(url);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (OutOfMemoryError oome) {
			// On memory exhaustion the whole bitmap cache is dropped and null is returned.
			clear();
		}
		return bitmap;
	}

	/**
	 * 获取图片bitmap.
	 * 
	 */
	public Bitmap getImgBitmap(final String url, final String cid) {
		Bitmap bitmap = null;
		if (url == null || url.length() <= 0) {
			return null;
		}
		try {
			String[] str = url.split("/");
			// For url ".../a/b.png" and cid "7" the file is MOREFUN_PATH + "7/b.png"; only the
			// last path segment is kept, so urls that share a file name share one file.
			String filepath = MOREFUN_PATH + cid + "/" + str[str.length - 1];
			// 先查看本地是否有
			boolean isExists = CommUtils.checkSourceFile(filepath);
			if(isExists) {
				// 转换bitmap
				bitmap = BitmapFactory.decodeFile(filepath);
			} else {
				// Each miss starts a new thread, and no message is posted when it finishes, so the
				// caller gets null now and must call again to read the saved file.
				new Thread() {
					@Override
					public void run() {
						getAndSaveBitmap(url, cid);
					}
				}.start();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (OutOfMemoryError oome) {
			clear();
		}
		
		return bitmap;
	}
	
	/**
	 * 获取并保存Bitmap到本地.
	 */
	public static Bitmap getAndSaveBitmap(String url, String cid) {
		Bitmap bitmap = null;
		if (url != null) {
			String[] str = url.split("/");
			String filepath = MOREFUN_PATH + cid + "/" + str[str.length - 1];
			File root = new File(filepath);
			// An existing file is not downloaded again; in that case null is returned and the file
			// is not decoded.
			if (!root.exists()) {
				// 再次下载
				try {
					// 300 is the target height used to pick the sample size.
					bitmap = getBigSizeUrlImage(url, 300);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					try {
						saveBitmap(bitmap, cid, str[str.length - 1]);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 把图片保存到本地.
	 */
	public static void saveBitmap(Bitmap bm, String cid, String fileName) throws IOException {
		File dirFile = new File(MOREFUN_PATH); 
		if (!dirFile.exists()) {
			// mkdir creates a single level only, so the root is made here and the cid folder
			// below, and both exist before writing.
			dirFile.mkdir();
		}
		File myCaptureFile = new File(MOREFUN_PATH + cid + "/"  + fileName);
		File foldFile = myCaptureFile.getParentFile();
		if (!foldFile.exists()) {
			foldFile.mkdir();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// PNG is lossless, so the quality argument 80 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		bos.flush();
		bos.close();
	}
	
	/**
	 * Decodes in two passes: a bounds-only pass reads the height, then the real pass subsamples.
	 * Each pass opens its own stream because the first pass consumes it. Example: outHeight 1200
	 * with quality 300 gives rate 4, so the image is decoded at a quarter of each dimension; an
	 * image under 300 pixels high gives rate 0, which is clamped to 1.
	 */
	public static Bitmap getBigSizeUrlImage(String path, int quality)
			throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 位图不返回，可以直接获取属性值。
		options.inJustDecodeBounds = true;
		try (InputStream in = getImageStream(path)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		// 高度。
		int rate = (int) (options.outHeight / (float) quality);
		if (rate <= 0) {
			rate = 1;
		}
		options.inSampleSize = rate;// 设置缩放。
		options.inJustDecodeBounds = false;// 关闭Bound,返回位图。
		try (InputStream in = getImageStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	/**
	 * Sends a GET with a 5 second connect timeout and returns the body stream only for HTTP 200;
	 * any other status gives null.
	 */
	public static InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/** 添加bitmap到容器 */
	private void putBitmap(String url, Bitmap bitmap) {
		// Eviction is all or nothing: with 150 entries a put makes 151, and the next put clears
		// everything and leaves 1.
		if (bitmap != null) {
			// 超过上限时清空容器
			if (mBitmapMap.size() > MAX_IMG_NUMBER) {
				mBitmapMap.clear();
			}
			mBitmapMap.put(url, bitmap);
		}
	}

	/** 获取bitmap */
	private Bitmap getBitmap(String url) {
		return mBitmapMap.get(url);
	}
	/**
	 * 判断url是否存在bitmap
	 * @param url 图片路经
	 * @return 是否存在
	 */
	private boolean containsKey(String url) {
		return mBitmapMap.containsKey(url);
	}

	/**
	 * 保存图片和通知刷新界面
	 * @param url 图片路经
	 * @param data 数据
	 * @param params 参数
	 */
	public void
			onDownloadIconFinish(String url, byte[] data, RequestParams params) {
		// The key joins the url with the request's folder, so images in different folders stay
		// apart and getAbsolutePath can split the key again.
		String tempUrl = url + separater + params.get("folder");
		saveImageToSdcard(tempUrl, data);
		Bitmap bmp = getImageToSdcard(tempUrl);
		if (bmp != null) {
			putBitmap(tempUrl, bmp);
		}
		// 创建消息
		createMessage(tempUrl, bmp);
	}
	/**
	 * 如果下载失败，记录错误信息，界面不会显示图片<br>
	 * 下次刷新界面时会重新下载图片
	 * @param url 图片路经
	 * @param errorInfo 错误信息
	 */
	public void onDownloadIconFail(String url, String errorInfo) {
		// The url becomes msg.obj, and the handler passes it to sendDownloadIcon to fetch it again.
		createMessage(url, errorInfo);
	}

	/** 生成消息 */
	private void createMessage(String url, Object obj) {
		// A pooled message: obj is always the key, and the type of obj only chooses the what code.
		Message msg = Message.obtain();
		if (obj instanceof Bitmap) {
			msg.what = GET_IMAGE_SUCCESS;
			msg.obj = url;
		} else if (obj instanceof String) {
			msg.what = GET_IMAGE_ERROR;
			msg.obj = url;
		}
		if (mRefreshImageHandle != null) {
			mRefreshImageHandle.sendMessage(msg);
		}
	}

	private void clear() {
		mBitmapMap.clear();
	}
	
	/**
	 * 保存下载中的图片
	 * @param url 图片路经
	 * @param imgView 图片宿主
	 */
	private void cacheImageView(String url, ImageView imgView) {
		if (imgView != null) {
			if (mUrl2ImageViewMap.containsKey(url)) {
				mUrl2ImageViewMap.remove(url);
			}
			mUrl2ImageViewMap.put(url, imgView);
		}
	}
	/**
	 * 界面设置完图片后移除容器
	 * @param url 图片路经
	 */
	private void removeImageView(String url) {
		if (mUrl2ImageViewMap.containsKey(url)) {
			mUrl2ImageViewMap.remove(url);
		}
	}

	/**
	 * 根据url刷新界面图片
	 * @param url 图片路经
	 */
	public void refreshImageView(String url) {
		Bitmap bitMap = getBitmap(url);
		ImageView imgView = mUrl2ImageViewMap.get(url);
		// The tag check skips any view whose tag no longer equals this key, so a view that now
		// shows another url is left alone.
		if (!isContinueRefAllView) {
			if (imgView != null && imgView.getTag() != null
					&& imgView.getTag().equals(url)) {
				if (bitMap != null) {
					imgView.setImageBitmap(bitMap);
					// Once its image is set, the view is unregistered so later refreshes leave it
					// alone.
					removeImageView(url);
				} else {
					cacheImageView(url, imgView);
				}
			}
		}
	}

	/**
	 * 刷新全部界面图片
	 */
	public void refreshAllImageView() {
		if (mUrl2ImageViewMap.size() == 0) {
			return;
		}
		// 如果为true，表示不用刷新页面
		if (isContinueRefAllView) {
			return;
		}
		// ConcurrentHashMap iterators tolerate concurrent changes, and iterator.remove removes the
		// entry from the map itself.
		Iterator<String> iterator = mUrl2ImageViewMap.keySet().iterator();
		if (iterator == null) {
			return;
		}
		ImageView imgView = null;
		while (iterator.hasNext()) {
			// 刷新图片期间被要求中断，则跳出
			if (isContinueRefAllView)
				break;
			String iconUrl = iterator.next();
			if (iconUrl == null) {
				continue;
			}
			imgView = mUrl2ImageViewMap.get(iconUrl);
			Bitmap bmp = getBitmap(iconUrl);
			// Entries that have no bitmap yet stay registered for a later refresh.
			if (bmp != null) {
				if (imgView.getTag() != null
						&& imgView.getTag().equals(iconUrl)) {
					imgView.setImageBitmap(bmp);
					iterator.remove();
				}
			}
		}
	}

	/** 初始化刷新界面 */
	public synchronized void newRefreshImageHandler() {
		// The no-argument Handler binds to the calling thread's Looper, so this must run on the
		// thread that owns the views.
		if (mRefreshImageHandle == null) {
			mRefreshImageHandle = new RefreshImageHandle();
		}
	}

	/**
	 * 刷新界面<br>
	 * 如果图片存在刷新界面；如果图片不存在，再次请求下载
	 */
	public class RefreshImageHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_IMAGE_ERROR: {
					final String tempUrl = (String) msg.obj;
					MainLogicController.getInstance().
							sendDownloadIcon(tempUrl);
					break;
				}
				case GET_IMAGE_SUCCESS: {
					String url = (String) msg.obj;
					refreshImageView(url);
					break;
				}
			}
		}
	}

	/** 获取绝对路经 */
	public String getAbsolutePath(String url,
			String separater,
			String join,
			boolean isObtainFileName) {
		// The key is split with the same separator that built it. The second element names the
		// subfolder under the default save path, and the first element's hashCode names the file,
		// which may start with a minus sign. With isObtainFileName false, only the folder path
		// ending in join is returned.
		String[] temp = CommUtils.parseUrlToArray(url, separater);

		String absolutePath = "";
		if (isObtainFileName) {
			absolutePath = CommUtils.getDefaultSavePath() + temp[1] + join
					+ temp[0].hashCode();
		} else {
			absolutePath = CommUtils.getDefaultSavePath() + temp[1] + join;
		}
		return absolutePath;
	}

	/**
	 * 根据url从本地获取bitmap
	 * @param url 图片路经
	 * @return bitmap
	 */
	public Bitmap getImageToSdcard(String url) {
		String path = getAbsolutePath(url, separater, "/", true);
		Bitmap bmp = null;
		boolean isExists = CommUtils.checkSourceFile(path);
		if (isExists) {
			bmp = CommUtils.getBitmap(path);
		}
		return bmp;
	}

	/**
	 * 检测文件是否存在
	 * @param url 图片路经
	 */
	public boolean checkFileValidity(String url) {
		// A true result also queues the key and wakes SaveIconThread, so the bitmap is decoded and
		// cached off the caller's thread.
		String path = getAbsolutePath(url, separater, "/", true);
		boolean isExists = CommUtils.checkSourceFile(path);
		if (isExists) {
			mNativeVec.add(url);
			synchronized (locker) {
				locker.notify();
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 保存图片
	 * @param url 图片url
	 * @param imgData 图片流
	 */
	public void saveImageToSdcard(String url, byte[] imgData) {
		FileOutputStream writer = null;
		try {
			String tempPath = getAbsolutePath(url, separater, "/", false);
			File tempFile = new File(tempPath);
			// mkdirs creates every missing level of the folder path.
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			String filePath = getAbsolutePath(url, separater, "/", true);
			File file = new File(filePath);
			if (file.exists()) {
				// Any old file is deleted first, so the append-mode stream below writes into an
				// empty file that ends up holding only imgData.
				file.delete();
			}
			file.createNewFile();
			writer = new FileOutputStream(file, true);
			writer.write(imgData);
			
		} catch (Exception e) {
			// Write errors are only printed; the caller then finds no file and gets a null bitmap.
			e.printStackTrace();
		} finally {
			try {
				if (null != writer) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the worker and empties the cache; the singleton stays, but from then on no thread
	 * drains mNativeVec.
	 */
	public void destory() {
		clear();
		mSaveIconThread.destory();
		mSaveIconThread = null;
		// An empty cache, not null, so the background thread and pending refreshes still find one.
		mBitmapMap = new ConcurrentHashMap<String, Bitmap>();
	}
	
	class SaveIconThread extends Thread {
		private boolean bRun = true;
		Bitmap bmp = null;
		
		@Override
		public void run() {
			while (bRun) {
				synchronized (locker) {
					try {
						// Waits only while the queue is empty and checks the size again after
						// waking, so a wake from destory, or an interrupt with nothing queued,
						// processes nothing.
						if (mNativeVec.size() <= 0) {
							locker.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (mNativeVec.size() > 0) {
						bmp = getImageToSdcard(mNativeVec.get(0));
						if (bmp != null) {
							putBitmap(mNativeVec.get(0), bmp);
							// A success message is posted only when some view is waiting;
							// otherwise the bitmap is just cached.
							if (mUrl2ImageViewMap.size() > 0) {
								createMessage(mNativeVec.get(0), bmp);
							}
						}
						// The head is removed whether or not decoding succeeded, so an unreadable
						// file is not retried over and over.
						mNativeVec.remove(0);
					}
				}
			}
		}
        /** 销毁资源 */
		public void destory() {
			// Clears the loop flag and wakes the worker so it leaves its wait and exits.
			bRun = false;
			synchronized (locker) {
				locker.notify();
			}
		}
	}
}
