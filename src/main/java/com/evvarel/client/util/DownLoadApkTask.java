/*
 * Downloads a package file from the URL in params[0], saves it as xmb_client.apk in the app's
 * external files folder, and opens it with the system installer. onPreExecute creates the progress
 * dialog before doInBackground runs, and doInBackground sets its maximum to the content length.
 * Byte counts reach the dialog through publishProgress. The back key or the cancel button calls
 * onCancelled, which dismisses the dialog, sets the cancel flag, closes the connection and streams
 * held in fields, and cancels the task. finishListener hears of each dismissal.
 */
package com.evvarel.client.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.evvarel.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownLoadApkTask extends AsyncTask<Object, Integer, File> {
	private Context context;
	private ProgressDialog mProgressDialog;
	public OnFinishListener finishListener;
	/**
	 * Set by onCancelled; checked before the gzip read loop and in onPostExecute to skip the
	 * install.
	 */
	boolean cancel = false;
	/**
	 * The connection and streams are fields so that onCancelled, on the main thread, can close
	 * what doInBackground opened.
	 */
	HttpURLConnection http;
	InputStream inStream;
	FileOutputStream fos;

	public DownLoadApkTask(Context context) {
		this.context = context;
	}

	@Override
	protected File doInBackground(Object... params) {
		// The first parameter must be a String URL; any other type throws, and the catch below
		// turns that into a null result.
		String apkUrlStr = (String) params[0];
		File apkFile = null;
		try {
			URL apkUrl = new URL(apkUrlStr);
			http = (HttpURLConnection) apkUrl.openConnection();
			http.setRequestMethod("GET");
			http.setRequestProperty("Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			http.setRequestProperty("Accept-Language", "zh-CN");
			http.setRequestProperty("Referer", apkUrl.toString());
			http.setRequestProperty("Charset", "UTF-8");
			http.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			http.setRequestProperty("Connection", "Keep-Alive");

			// A status other than 200 returns null, which onPostExecute reports with tip10.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int bytesRead = 0;
				int totalSize = http.getContentLength(); 
				// A missing (-1) or zero content length returns null before anything is written,
				// since the bar needs a maximum.
				if (totalSize <= 0) {
					return apkFile;
				}
				mProgressDialog.setMax(totalSize);
				inStream = http.getInputStream();
				String contentEncodingStr = http.getContentEncoding();

				// the app's own folder, closed to other apps' writes since Android 4.4
				File dirPath = context.getExternalFilesDir(null);
				// If getExternalFilesDir returns null, the exception is caught below and the task
				// yields null.
				dirPath.mkdirs();
				// The same name every time; FileOutputStream truncates, so a new download replaces
				// the previous file.
				apkFile = new File(dirPath, "xmb_client.apk");
				// Gzip-encoded bodies are inflated while saving, and progress then counts
				// decompressed bytes against the compressed length.
				if (!"gzip".equalsIgnoreCase(contentEncodingStr)) {
					byte[] buffer = new byte[1024];
					int length = -1;
					fos = new FileOutputStream(apkFile);
					while ((length = inStream.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
						bytesRead += length;
						// 进度需通过publishProgress在主线程更新
						publishProgress(bytesRead);
					}
					fos.close();
					inStream.close();
				} else {
					GZIPInputStream inputGzipInputStream = new GZIPInputStream(
							inStream);
					byte[] buffer = new byte[1024];
					int length = -1;

					this.fos = new FileOutputStream(apkFile);
					if (!cancel) {
						while ((length = inputGzipInputStream.read(buffer)) != -1) {
							this.fos.write(buffer, 0, length);
							bytesRead += length;
							// 进度需通过publishProgress在主线程更新
							publishProgress(bytesRead);
						}
					}
					this.fos.close();
					inStream.close();
					inputGzipInputStream.close();
					
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			apkFile = null;
		}
		return apkFile;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the running byte total, not the size of one chunk.
		mProgressDialog.setProgress(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			if(finishListener != null)finishListener.onFinish();
		}
		cancel = true;
		try{
			fos.close();
			inStream.close();
			http.disconnect();
		}catch (Exception e) {
			http.disconnect();
			e.printStackTrace();
		}
		// cancel(true) also interrupts the background thread, and calls to onPostExecute are
		// replaced by the task's cancelled path.
		cancel(true);
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setTitle("软件更新");
		mProgressDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							onCancelled();
						}
						// Returning false leaves the key event to the dialog's default handling
						// after cancelling.
						return false;
					}
				});
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if(finishListener != null)finishListener.onFinish();
						onCancelled();
					}
				});
		mProgressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(File apkFile) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			if(finishListener != null)finishListener.onFinish();
		}
		// A cancelled download shows no error tip and starts no install.
		if (cancel) {
			return;
		}
		if (apkFile == null) {
			Tips.tipShort(context, R.string.tip10);
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		Uri uri = Uri.fromFile(apkFile);
		// This MIME type routes the ACTION_VIEW intent to the package installer; NEW_TASK lets any
		// Context, not only an Activity, start it.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public OnFinishListener getFinishListener() {
		return finishListener;
	}

	public void setFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public interface OnFinishListener {
		public void onFinish();
	}
}
