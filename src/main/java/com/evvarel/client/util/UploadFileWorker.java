/*
 * Uploads one file to an HTTP endpoint in fixed-size blocks on its own thread, each block in its
 * own POST, and reports progress and outcome to an UploadRequestCallBack. doUploadFile splits the
 * file, sends each block with a position flag and a byte-range header, and retries a failed block.
 * Ids parsed from the JSON replies are kept in fields and carried into later requests. Every event
 * is posted as a Message to handler, which calls the callback on the thread its Looper belongs to,
 * and stopUpload ends the loop through a shared volatile flag.
 */
package com.evvarel.client.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadFileWorker extends Thread {
	private final int BASE_ACTION = 1000;
	private final int UPLOAD_START = BASE_ACTION + 1;
	private final int UPLOAD_STOP = BASE_ACTION + 2;
	private final int UPLOAD_FAIL = BASE_ACTION + 3;
	private final int UPLOAD_SUCCESS = BASE_ACTION + 4;
	private final int UPLOAD_LOADING = BASE_ACTION + 5;
	private final int CHUNK_SIZE = 8192;
	private final int UPLOAD_MAX_RETRY_COUNT = 3;
	/**
	 * Counts failures of the current block and is set back to zero once a block succeeds, so the
	 * limit of three applies to each block on its own.
	 */
	private int UPLOAD_RETRY_COUNT = 0;

	private String uploadRequestUrl;
	private UploadRequestCallBack uploadRequestCallBack;
	private File file;
	/**
	 * Volatile because stopUpload writes it from another thread while the worker reads it before
	 * each block and each buffer read.
	 */
	private volatile boolean continueUpload = true;
	/**
	 * Taken from the first successful reply. Once set, setUrlAddParams appends it to every later
	 * request, and later replies no longer change it.
	 */
	private String picId;
	private String finalFileId;
	private String filename ="";
	private long fileSize =0;
	private String md5Str;
	private String token="";


	public UploadFileWorker(File file, String token,String uploadRequestUrl,
			UploadRequestCallBack uploadRequestCallBack) {
		super();
		this.uploadRequestUrl = uploadRequestUrl;
		this.file = file;
		this.token = token;
		this.md5Str = MyMD5.getMD5(file);
		this.uploadRequestCallBack = uploadRequestCallBack;
	}
	
	public UploadFileWorker(String filePath,String uploadRequestUrl,
			UploadRequestCallBack uploadRequestCallBack) {
		super();
		this.uploadRequestUrl = uploadRequestUrl;
		this.file = new File(filePath);
		this.token = token;
		this.md5Str = MyMD5.getMD5(file);
		this.uploadRequestCallBack = uploadRequestCallBack;
	}

	/**
	 * Created during construction with no Looper argument, so it binds to the Looper of the thread
	 * that builds the worker and throws if that thread has none. All callbacks therefore run on
	 * that thread, not on the upload thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_START:
				uploadStart();
				break;
			case UPLOAD_STOP:
				uploadStopped();
				break;
			case UPLOAD_FAIL: {
				String errMsg = (String) msg.obj;
				uploadFail(errMsg == null ? "上传失败" : errMsg);
				break;
			}
			case UPLOAD_SUCCESS: {
				String result = (String)msg.obj;
				uploadSuccess(result);
				break;
			}
			case UPLOAD_LOADING: {
				// arg1 holds the bytes sent so far and arg2 the file size, so onLoading gets the
				// total first and the current count second.
				uploadLoading(msg.arg2, msg.arg1);
				break;
			}
			default:
				break;
			}
		};
	};

	private final String ENCODING = "UTF-8";

	private void doUploadFile() {
		// Sent before the existence check, so onStart always comes first; the early return for a
		// missing file posts no UPLOAD_STOP.
		handler.sendEmptyMessage(UPLOAD_START);
		if (file == null || !file.exists()) {
			// Like every other failure, this one reaches the callback through handler.
			handler.obtainMessage(UPLOAD_FAIL, "文件不存在").sendToTarget();
			return;
		}
		this.filename = file.getName();
		this.fileSize = file.length();
		RandomAccessFile raf = null;
		int blockNum = 1;
		// Rounds up: a 20000-byte file gives 20000 / 8192 = 2 with a remainder, so 3 blocks. An
		// empty file gives 0 blocks, sends no request and ends with only onStopped.
		if (this.fileSize % CHUNK_SIZE == 0) {
			blockNum = (int) (fileSize / CHUNK_SIZE);
		} else {
			blockNum = (int) (fileSize / CHUNK_SIZE + 1);
		}

		try {
			try {
				raf = new RandomAccessFile(file, "r");
				HttpURLConnection conn = null;
				byte[] chunkedData = null;
				InputStream is = null;
				OutputStream os = null;
				for (int i = 0; i < blockNum && continueUpload; i++) {
					// 本块的开始位置
					int startPos = i * CHUNK_SIZE;
					// 本块的结束位置
					int endPos = startPos + CHUNK_SIZE - 1;
					// 定位该次应该开始读写的位置
					raf.seek(startPos);
					// 最后一块大小可能不足CHUNK_SIZE
					if (endPos > fileSize - 1) {
						// In the 20000-byte example the third block starts at 16384, and its end
						// is clamped from 24575 to 19999, so it carries 3616 bytes.
						endPos = (int) (fileSize - 1);
					}

					try {
						String flag;

						if (i == 0 && i == blockNum - 1) { // 第一块且是最后一块
							flag = "5";
						} else if (i == 0) { // 第一块
							flag = "1";
						} else if (i == blockNum - 1) { // 最后一块
							flag = "4";
						} else { // 中间块
							flag = "2";
						}
						// In the 3-block example the requests carry flags 1, 2 and 4; a file of 1
						// to 8192 bytes gets a single request with flag 5.
						URL url = new URL(this.uploadRequestUrl + setUrlAddParams(flag));
						conn = (HttpURLConnection) url.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						HttpURLConnection.setFollowRedirects(true);
						conn.setConnectTimeout(10000);
						// post提交，并设置描述信息
						conn.setRequestMethod("POST");
						// 设置请求头
						conn.setRequestProperty("content-type", "binary/octet-stream");
						// 发送范围
						conn.setRequestProperty("Upload-Range", "bytes-" + startPos + "-" + endPos + "-" + fileSize);
						// The block from 16384 to 19999 sends Upload-Range bytes-16384-19999-20000
						// and Content-Len 3616.
						conn.setRequestProperty("Content-Len", String.valueOf(endPos - startPos + 1));
						conn.setRequestProperty("Accept", "*/*");
						// 写入流中的字节缓冲数组
						chunkedData = new byte[2048 > CHUNK_SIZE ? CHUNK_SIZE : 2048];
						os = conn.getOutputStream();
						int k = 0;
						// 每次请求读取的字节数
						int len = chunkedData.length;
						// 累计本次读入的字节量
						int nIndex = 0;
						// Shrinks the last read so no byte of the next block is sent. For the
						// 3616-byte block it reads 2048, sees 2048 + 2048 > 3616, then reads 1568
						// and stops at 3616.
						while (true) {
							int ch = raf.read(chunkedData, 0, len);
							if (ch == -1 || !continueUpload) {
								break;
							}
							// 写入输出流
							os.write(chunkedData, 0, ch);
							nIndex += ch;
							// 取得当前进度，并报告出去
							handler.obtainMessage(UPLOAD_LOADING, startPos + nIndex, (int) fileSize).sendToTarget();
							if (nIndex == (endPos - startPos + 1)) {
								break;
							}
							if (chunkedData.length + nIndex > (endPos - startPos + 1)) {
								len = endPos - startPos + 1 - nIndex;
							}
						}
						k = conn.getResponseCode();
						if (conn.getResponseCode() == 200) {
							conn.getContent();
							// inputStream为本次http请求的返回值
							is = conn.getInputStream();

							String resultStr = readStream(is);

							// parseUploadResult throws when status is not 1, which sends this
							// block to the retry path. A reply with no result object yields an
							// empty map, so neither id changes.
							if (picId != null && !"".equals(picId)) { // 从第二次开始
								HashMap<String, String> resultMap = parseUploadResult(resultStr);
								String final_file_id_temp = resultMap.get("final_file_id");
								if (final_file_id_temp != null && !"".equals(final_file_id_temp)) {
									finalFileId = final_file_id_temp;
								}
							} else {
								HashMap<String, String> resultMap = parseUploadResult(resultStr);
								String pic_id_temp = resultMap.get("pic_id");
								String final_file_id_temp = resultMap.get("final_file_id");
								if (pic_id_temp != null && !"".equals(pic_id_temp)) {
									picId = pic_id_temp;
								}
								if (final_file_id_temp != null && !"".equals(final_file_id_temp)) {
									finalFileId = final_file_id_temp;
								}
							}
						} else {
							throw new Exception("Response Code: " + k);
						}

					} catch (Exception e) {
						// After the third failure in a row this rethrows, which runs the finally
						// below and then aborts the whole upload through the outer catch.
						UPLOAD_RETRY_COUNT++;
						// 如果重试超过最大次数退出
						if (UPLOAD_RETRY_COUNT >= UPLOAD_MAX_RETRY_COUNT) {
							throw new Exception("exceed max retry count");
						}
						// 分块重传本块
						i--;
						continue;
					} finally {
						// A stream of an earlier block, or a broken one, may fail to close; the
						// block is still retried and its connection closed.
						try {
							if (os != null) {
								os.flush();
							}
							if (os != null) {
								os.close();
							}
							if (is != null) {
								is.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// is is only set on a 200 reply, so clearing both keeps a later failing
						// block from closing this block's streams again.
						os = null;
						is = null;
						if (conn != null) {
							conn.disconnect();
						}
					}

					// 每次上传后置0
					UPLOAD_RETRY_COUNT = 0;
				}
				// Needs a final_file_id from some reply and no stop request. It is posted before
				// UPLOAD_STOP, so onSuccess precedes onStopped.
				if(finalFileId!=null&&continueUpload){
					handler.obtainMessage(UPLOAD_SUCCESS, finalFileId+"").sendToTarget();
				}
			} finally {
				if (raf != null)
					raf.close();
				// Runs on success, stop and failure alike once the file passed the existence
				// check; on failure onStopped arrives before onFailure.
				continueUpload = false;
				handler.obtainMessage(UPLOAD_STOP).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(UPLOAD_FAIL, "上传失败").sendToTarget();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		doUploadFile();
	}

	/**
	 * 终止上传
	 */
	public void stopUpload() {
		// Only clears the flag. The worker sees it before its next block or read, completes the
		// current request, then posts onStopped without onSuccess.
		continueUpload = false;
	}

	private void uploadLoading(int count, int soF) {
		if (uploadRequestCallBack != null)
			uploadRequestCallBack.onLoading(count, soF);
	}

	private void uploadFail(String errMsg) {
		if (uploadRequestCallBack != null)
			uploadRequestCallBack.onFailure(errMsg);
	}

	private void uploadSuccess(String result) {
		if (uploadRequestCallBack != null)
			uploadRequestCallBack.onSuccess(result);
	}

	private void uploadStart() {
		if (uploadRequestCallBack != null)
			uploadRequestCallBack.onStart();
	}

	private void uploadStopped() {
		if (uploadRequestCallBack != null)
			uploadRequestCallBack.onStopped();
	}

	private String parseUploadResponse(String result) throws Exception {
		JSONObject resulJS = new JSONObject(result);
		String respocde = resulJS.optString("error", "0");
		if ("0".equals(respocde)) {
			return resulJS.optString("pic_id", "");
		} else {
			String err = "服务器上传失败";
			if ("1".equals(respocde)) {
				err = "包传输失败";
			} else if ("2".equals(respocde)) {
				err = "图片校验失败";
			} else if ("3".equals(respocde)) {
				err = "第一次无md5";
			} else if ("4".equals(respocde)) {
				err = "传输中无picid";
			}
			throw new Exception(resulJS.optString("respmessage", err));
		}
	}

	private String readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		inStream.close();
		return new String(outputStream.toByteArray(), "UTF-8");
	}

	/**
	 * Reads the current fields, so pic_id appears only after a reply set picId:
	 * ?token=T&flag=1&md5=M on the first block, with &pic_id=P added later.
	 */
	private String setUrlAddParams(String flag) {
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		sb.append("token");
		sb.append("=");
		sb.append(token);
		sb.append("&");
		sb.append("flag");
		sb.append("=");
		sb.append(flag);
		sb.append("&");
		sb.append("md5");
		sb.append("=");
		sb.append(md5Str);
		if (picId != null) {
			sb.append("&");
			sb.append("pic_id");
			sb.append("=");
			sb.append(picId);
		}
		return sb.toString();
	}

	/**
	 * A missing pic_id or final_file_id inside result maps to an empty string, which the worker
	 * treats as not set.
	 */
	public static HashMap<String, String> parseUploadResult(String resultStr) throws Exception {
		/*
		 * {"status":1,"result":{"pic_id":"sadfg","final_file_id":"sadff"}}
		 */
		JSONObject jsonObject = new JSONObject(resultStr);
		String status = jsonObject.optString("status", "0");
		if (!"1".equals(status)) {
			throw new RuntimeException(jsonObject.optString("error_message", null));
		}
		JSONObject jsonRes = jsonObject.optJSONObject("result");
		HashMap<String, String> map = new HashMap<String, String>();
		if (jsonRes != null) {
			map.put("pic_id", jsonRes.optString("pic_id", ""));
			map.put("final_file_id", jsonRes.optString("final_file_id", ""));
		}
		return map;
	}

}
