/*
 * Downloads a URL into a file under the external storage directory's 3ds folder and reports
 * progress to an optional progress bar and text view. A downloadTask thread reads the content
 * length, splits it into byte ranges, starts one FileDownloadThread per range writing into the
 * same file through RandomAccessFile, and once a second sums their counts into downloadedSize and
 * pings the handler. The handler turns downloadedSize and fileSize, both written by the monitor
 * thread, into a percentage; at 100 it renames 3ds.apk.free to 3ds.apk and signals installHandler.
 * stopThread sets stoprun, which only the monitor loop reads.
 */
package com.cn.pelvavio.pet.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadDemo {
	String FileName;
	private int downloadedSize = 0;
	private int fileSize = 0;
	Context context;
	String downloadUrl = "", downloadFileName = "";
	ProgressBar downloadProgressBar = null;
	boolean flag = true;
	private NotificationManager updateNotificationManager = null;
	private PendingIntent updatePendingIntent = null;
	private Notification updateNotification = null;

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds this object; that thread must have one, and the views are touched on it. Progress is
	 * downloadedSize / fileSize * 100 truncated, e.g. 512 of 1024 gives 50.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress = Double.valueOf(downloadedSize * 1.0 / fileSize * 100).intValue();
			System.out.println("progress:::进" + progress);
			if (progress == 100) {
				// Only the name written by downloadapk matches this rename; files from download
				// end in ".fvr.free" and are left as they are.
				File f = new File(Environment.getExternalStorageDirectory() + "/3ds/3ds.apk.free");
				File mm = new File(Environment.getExternalStorageDirectory() + "/3ds/3ds.apk");
				if (f.renameTo(mm)) {
					System.out.println("修改成功!");
					if (installHandler != null) {
						installHandler.sendEmptyMessage(1);
					}
				}

			}
			if (progressMessage != null) {
				if (progress == 100) {
					progressMessage.setText("完成！");
				} else {
					progressMessage.setText(progress + "%");
				}

			}
			if (downloadProgressBar != null)
				downloadProgressBar.setProgress(progress);
		}
	};

	int downLoadFilePosition;
	private Button downloadBt;
	private String downloadThreadNum;
	private TextView progressMessage;
	Handler installHandler;

	/**
	 * Volatile because the caller sets it while the monitor thread polls it.
	 */
	volatile boolean stoprun = false;

	/**
	 * Stores the views and notification objects in fields, creates the 3ds folder if needed, and
	 * starts one monitor thread; the call returns immediately.
	 */
	public void download(final String downloadUrl, final String downloadFileName,
			final ProgressBar downloadProgressBar, TextView progressMessage,
			NotificationManager updateNotificationManager, PendingIntent updatePendingIntent,
			Notification updateNotification, Context context) {

		this.downloadFileName = downloadFileName;
		this.downloadProgressBar = downloadProgressBar;
		this.progressMessage = progressMessage;
		this.updateNotificationManager = updateNotificationManager;
		this.updatePendingIntent = updatePendingIntent;
		this.updateNotification = updateNotification;
		this.context = context;

		downloadThreadNum = "1";

		System.out.println("下载地址：" + downloadUrl + "文件名称：" + downloadFileName);
		// 创建下载目录
		String dowloadDir = Environment.getExternalStorageDirectory() + "/3ds/";
		File file = new File(dowloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// downloadThreadNum was just set to "1", so the download always runs as a single range.
		int downloadTN = Integer
				.valueOf("".equals(downloadThreadNum) ? "1" : downloadThreadNum);
		String fileName = downloadFileName + ".fvr.free";
		if (downloadProgressBar != null)
			downloadProgressBar.setProgress(0);

		new downloadTask(downloadUrl, downloadTN, dowloadDir + fileName)
				.start();

	}

	/**
	 * Sets flag false and wires installHandler so that reaching 100 percent renames the fixed
	 * 3ds.apk.free file and posts message 1 there.
	 */
	public void downloadapk(String downloadUrl, TextView progressMessage, Handler handler) {
		this.progressMessage = progressMessage;
		installHandler = handler;
		flag = false;
		downloadThreadNum = "1";

		System.out.println("下载地址：" + downloadUrl + "文件名称：" + downloadFileName);
		// 创建下载目录
		String dowloadDir = Environment.getExternalStorageDirectory() + "/3ds/";
		File file = new File(dowloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		int downloadTN = Integer
				.valueOf("".equals(downloadThreadNum) ? "1" : downloadThreadNum);
		String fileName = "3ds.apk.free";
		if (downloadProgressBar != null)
			downloadProgressBar.setProgress(0);
		new downloadTask(downloadUrl, downloadTN, dowloadDir + fileName)
				.start();
	}

	public void stopThread() {
		stoprun = true;
	}

	public class downloadTask extends Thread {
		private int threadNum = 5;
		String urlStr;
		String fileName;
		String threadNo;

		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		private int blockSize;

		private int downloadSizeMore;

		@Override
		public void run() {
			FileDownloadThread[] threads = new FileDownloadThread[threadNum];

			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				fileSize = conn.getContentLength();
				// Each worker gets blockSize bytes, e.g. 1000 bytes over 3 workers gives ranges
				// 0-332, 333-665 and 666-998; the leftover 1 byte is added to downloadedSize up
				// front instead of being fetched.
				blockSize = fileSize / threadNum;
				// 整除后剩余的字节数
				downloadSizeMore = (fileSize % threadNum);
				File file = new File(fileName);
				for (int i = 0; i < threadNum; i++) {
					// 启动线程，分别下载每个线程需要下载的部分
					FileDownloadThread fdt = new FileDownloadThread(url, file,
							blockSize * (i), (i + 1) * blockSize - 1);

					fdt.setName("Thread" + i);
					fdt.start();
					threads[i] = fdt;
				}

				boolean finished = false;
				while (!finished) {
					// 先把整除的余数搞定
					downloadedSize = downloadSizeMore;
					finished = true;
					for (int i = 0; i < threads.length; i++) {
						downloadedSize += threads[i].getDownloadSize();
						if (!threads[i].isFinished()) {
							finished = false;
						}
					}
					handler.sendEmptyMessage(0);
					// Checked after the progress post, so a stop still reports once; the workers
					// are not told to stop and keep running.
					if (stoprun) {
						break;
					}
					sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public class FileDownloadThread extends Thread {
		private static final int BUFFER_SIZE = 1024;
		private URL url;
		private File file;
		private int startPosition;
		private int curPosition;
		private int endPosition;
		private volatile boolean finished = false;
		private volatile int downloadSize = 0;

		public FileDownloadThread(URL url, File file, int startPosition, int endPosition) {
			this.url = url;
			this.file = file;
			this.startPosition = startPosition;
			this.curPosition = startPosition;
			this.endPosition = endPosition;
		}

		@Override
		public void run() {
			BufferedInputStream bis = null;
			RandomAccessFile fos = null;
			byte[] buf = new byte[BUFFER_SIZE];
			URLConnection con = null;
			try {
				con = url.openConnection();
				con.setAllowUserInteraction(true);
				// The Range header asks for the inclusive byte span, and seek writes it at the
				// matching offset of the shared file.
				con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
				fos = new RandomAccessFile(file, "rw");
				fos.seek(startPosition);
				bis = new BufferedInputStream(con.getInputStream());
				while (curPosition <= endPosition) {
					int len = bis.read(buf, 0, BUFFER_SIZE);
					if (len == -1) {
						break;
					}
					fos.write(buf, 0, len);
					curPosition = curPosition + len;
					// Counts only bytes up to the range end, e.g. start 0, end 999 and one
					// 1024-byte read gives 1024 - 25 + 1 = 1000.
					if (curPosition > endPosition) {
						downloadSize += len - (curPosition - endPosition) + 1;
					} else {
						downloadSize += len;
					}
				}
			} catch (IOException e) {
				Log.d(getName() + " Error:", e.getMessage());
			} finally {
				// 出错也关闭文件并结束本线程，监控线程才会停下
				try {
					if (bis != null)
						bis.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
				}
				finished = true;
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public int getDownloadSize() {
			return downloadSize;
		}
	}

}
