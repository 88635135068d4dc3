/*
 * Shows images from URLs in ImageViews, trying a memory map, then a file in the app cache dir,
 * then HTTP. getInstance(Context, flag) creates the shared instance and also sets the cache dir
 * and whether the memory map is used. A display call tags the view with a name derived from the
 * URL and shows the default image on a memory miss. It then queues a task on a five-thread pool
 * that reads the file or downloads it and posts the bitmap to a Handler. The Handler applies the
 * bitmap only if the view's tag still matches, so a reused list row keeps its newest request. stop
 * trims the map to the byte limit, and onDestory tears everything down.
 */
package com.evvarel.lazy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evvarel.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {
    /**
     * Shared instance; created by the Context overload and cleared by onDestory.
     */
    private static BitmapManager myImageLoader = null;
    // 本地文件缓存目录,使用应用的缓存目录
    private static String IMG_PATH = "";
    // 内存限制 5兆,构造时改为最大内存的1/10
    private long bitmapTotalMemoryUpperLimit = (5 * 1024 * 1024);
    // 初始为 0
    private long bitmapTotalMemorySize = 0;
    // 线程池
    private ExecutorService executorService = Executors.newFixedThreadPool(5);
    // 缓存图片引用集合
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    // 是否使用内存缓存
    private static boolean isUseCache = false;

    public BitmapManager() {
        // Sets the limit to a tenth of the heap ceiling, for example 26843545 bytes for a 256 MB
        // maxMemory.
        bitmapTotalMemoryUpperLimit = Runtime.getRuntime().maxMemory() / 10;
    }

    /**
     * 获取单例
     * @param flag
     * @return
     */
    public static synchronized BitmapManager getInstance(Context mCon, boolean flag) {
        if (myImageLoader == null) {
            myImageLoader = new BitmapManager();
        }
        // Set once; later calls with another Context keep the first directory.
        if (TextUtils.isEmpty(IMG_PATH)) {
            IMG_PATH = mCon.getCacheDir() + File.separator;
        }
        isUseCache = flag;
        return myImageLoader;
    }

    /**
     * Returns null before the Context overload has run or after onDestory.
     */
    public static BitmapManager getInstance() {
        if (myImageLoader != null) {
            return myImageLoader;
        }
        return null;
    }

    /**
     * 检查并清理内存缓存
     */
    public void stop() {
        checkSize();
    }

    /**
     * 释放bitmap
     */
    public synchronized void onDestory() {
        if (executorService != null) {
            // Interrupts queued and running loads before the bitmaps are recycled.
            executorService.shutdownNow();
        }
        if (cache != null) {
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                Bitmap bit = entry.getValue();
                if (bit != null && !bit.isRecycled()) {
                    bit.recycle();
                }
                iter.remove();
            }
            cache.clear();
        }
        // After this, show and showCircle rebuild the map and pool on demand, but getInstance()
        // returns null until the Context overload runs again.
        executorService = null;
        cache = null;
        myImageLoader = null;
    }

    /**
     * 展示图片
     * @param imageView
     * @param url
     */
    public void showImageView(final ImageView imageView, final String url) {
        // An empty URL or the literal text "null" shows the default and starts no load.
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            imageView.setImageResource(R.drawable.shop_default);
        } else {
            final String imgName = getFileName(url);
            // Width 0 means no cropping, so the bare URL is the cache key.
            show(imageView, url, imgName, R.drawable.shop_default, 0, 0);
        }
    }

    /**
     * 展示图片
     * @param imageView
     * @param url
     * @param width
     * @param hight
     */
    public void showImageView(final ImageView imageView, final String url, int width, int hight) {
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            imageView.setImageResource(R.drawable.shop_default);
        } else {
            final String imgName = getFileName(url);
            show(imageView, url, imgName, R.drawable.shop_default, width, hight);
        }
    }

    /**
     * 展示图片
     * @param imageView
     * @param url
     * @param defaultImg
     */
    public void showImageView(final ImageView imageView, final String url, int defaultImg) {
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            imageView.setImageResource(defaultImg);
        } else {
            final String imgName = getFileName(url);
            show(imageView, url, imgName, defaultImg, 0, 0);
        }
    }

    /**
     * 展示圆图片
     * @param imageView
     * @param url
     * @param defaultImg
     */
    public void showCircle(final ImageView imageView, final String url, final int width, int defaultImg) {
        // 先用默认图画一个圆
        Bitmap source = BitmapFactory.decodeResource(imageView.getResources(), defaultImg);
        // extractThumbnail scales and centre-crops to width by width, which createCircleImage
        // needs because it draws the source unscaled at 0,0.
        source = ThumbnailUtils.extractThumbnail(source, width, width);
        imageView.setImageBitmap(createCircleImage(source, width));
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            final String imgName = getFileName(url);
            imageView.setTag(imgName);
            Bitmap bitmap = null;
            // Looks up the bare URL and caches the full bitmap, so the crop and circle are redone
            // on every display.
            if (cache == null) {
                // 创建内存缓存
                cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
            } else if (isUseCache) {
                if (cache.containsKey(url)) {
                    bitmap = cache.get(url);
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, width);
                imageView.setImageBitmap(createCircleImage(bitmap, width));
            } else {
                // new Handler() binds to the calling thread's looper, so this method must be
                // called from a looper thread such as the main thread.
                final Handler my = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String tag = (String) imageView.getTag();
                        if (tag != null && tag.equals(imgName) && msg.obj != null) {
                            Bitmap bitp = (Bitmap) msg.obj;
                            bitp = ThumbnailUtils.extractThumbnail(bitp, width, width);
                            imageView.setImageBitmap(createCircleImage(bitp, width));
                        }
                    }
                };
                if (executorService == null) {
                    executorService = Executors.newFixedThreadPool(5);
                }
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = loadBitmapFromSDCard(imgName, url);
                        if (bitmap == null) {
                            bitmap = loadBitmapFromNetServer(url, imgName);
                        }
                        if (isUseCache && bitmap != null) {
                            memoryCache(url, bitmap);
                        }
                        Message message = Message.obtain();
                        message.obj = bitmap;
                        my.sendMessage(message);
                    }
                });
            }
        }
    }

    /**
     * 创建圆型图片
     * @param source
     * @param min
     * @return
     */
    public Bitmap createCircleImage(Bitmap source, int min) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The canvas first gets an opaque circle; SRC_IN then keeps source pixels only inside it.
        // For min 101, integer division gives centre 50,50 and radius 50.
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        /**
         * 产生一个同样大小的画布
         */
        Canvas canvas = new Canvas(target);
        /**
         * 首先绘制圆形
         */
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        /**
         * 使用SRC_IN
         */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        /**
         * 绘制图片
         */
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    /**
     * 展示图片
     * @param imageView
     * @param url
     * @param imgName
     */
    private void show(final ImageView imageView, final String url, final String imgName, final int defaultImg,
            final int width, final int hight) {
        // Set before any async work, so an older pending load for this view is ignored when it
        // arrives.
        imageView.setTag(imgName);
        // A cropped bitmap is kept under its size too, so another size of the URL does not get it.
        final String key = width > 0 ? url + "#" + width + "x" + hight : url;
        Bitmap bitmap = null;
        if (cache == null) {
            // 创建内存缓存
            cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
        } else if (isUseCache) {
            if (cache.containsKey(key)) {
                bitmap = cache.get(key);
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else { // 内存中没有图片缓存
            // Replaces whatever the view showed before, such as a previous row's image, while
            // loading.
            imageView.setImageResource(defaultImg);
            final Handler my = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String tag = (String) imageView.getTag();
                    if (tag != null && tag.equals(imgName)) {
                        if (msg.obj != null) {
                            imageView.setImageBitmap((Bitmap) msg.obj);
                        } else {
                            // A failed load also falls back to the default image.
                            imageView.setImageResource(defaultImg);
                        }
                    }
                }
            };

            if (executorService == null) {
                executorService = Executors.newFixedThreadPool(5);
            }
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = loadBitmapFromSDCard(imgName, url);
                    if (bitmap == null) {
                        bitmap = loadBitmapFromNetServer(url, imgName);
                    }
                    if (width > 0) {
                        // 裁剪图片
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, hight);
                    }
                    // 是否使用内存缓存
                    if (isUseCache && bitmap != null) {
                        // Stores the cropped bitmap under the sized key.
                        memoryCache(key, bitmap);
                    }
                    Message message = Message.obtain();
                    message.obj = bitmap;
                    my.sendMessage(message);
                }
            });
        }
    }

    /**
     * 获取图片显示名字
     * @param url
     * @return
     */
    private String getFileName(String url) {
        // Normally the MD5-based name; the fallback takes the text between the last slash and the
        // last dot, so a URL ending in /photo.jpg gives photo.
        String fileName = generate(url);
        // 如果生成图片名不正确,则自己从URL中截取
        if (TextUtils.isEmpty(fileName)) {
            fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * 内存缓存
     * @param url
     * @param bitmap
     */
    private synchronized void memoryCache(String url, Bitmap bitmap) {
        if (cache != null) {
            try {
                // Subtracts the replaced bitmap's size first, so the total counts only live
                // entries. Nothing is evicted here; only checkSize trims.
                if (cache.containsKey(url)) {
                    this.bitmapTotalMemorySize -= getBitmapSizeInBytes(cache.get(url));
                }
                cache.put(url, bitmap);
                this.bitmapTotalMemorySize += getBitmapSizeInBytes(bitmap);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * 检查缓存图片总大小
     */
    private synchronized void checkSize() {
        // Evicts least recently used entries until the total is at or below the limit. They are
        // not recycled, as a view may still show them.
        if (this.bitmapTotalMemorySize > this.bitmapTotalMemoryUpperLimit && cache != null) {
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                this.bitmapTotalMemorySize -= getBitmapSizeInBytes(entry.getValue());
                iter.remove();
                // 如果没有超出内存限制,则停止清理
                if (!(this.bitmapTotalMemorySize > this.bitmapTotalMemoryUpperLimit)) {
                    break;
                }
            }
        }
    }

    /**
     * 从服务器获取图片
     * @param urlStr
     * @param imgName
     * @return
     */
    private Bitmap loadBitmapFromNetServer(String urlStr, String imgName) {
        boolean hasInput = false;
        boolean hasOutput = false;
        boolean hasConn = false;
        InputStream is = null;
        HttpURLConnection conn = null;
        FileOutputStream os = null;
        Bitmap bitmap = null;
        try {
            // A second attempt runs only if the first throws; if both throw, the result is null.
            bitmap = getBitmapFromNet(imgName, urlStr, conn, is, os);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bitmap = getBitmapFromNet(imgName, urlStr, conn, is, os);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                if (hasInput) {
                    is.close();
                }
                if (hasOutput) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (hasConn) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    private Bitmap getBitmapFromNet(String imgName, String urlStr, HttpURLConnection conn, InputStream is,
            FileOutputStream os) throws Exception {
        Bitmap bitmap = null;
        // Saves the response to the cache file, then decodes from that file, so a successful
        // download also fills the file cache.
        URL url = new URL(urlStr);
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.connect();
        is = conn.getInputStream();
        // A status other than 200 writes nothing and returns null.
        if (conn.getResponseCode() == 200 && is != null) {
            File file = new File(IMG_PATH, imgName);
            // Removes a stale copy and creates the directory before the file is rewritten.
            if (file.exists()) {
                file.delete();
            }
            File tempfile = new File(IMG_PATH);
            tempfile.mkdirs();
            File f = new File(tempfile, imgName);
            os = new FileOutputStream(f);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            FileInputStream fis = new FileInputStream(f);
            // 从保存的文件加载图片
            bitmap = decodeStream(fis);
            fis.close();
        }
        return bitmap;
    }

    private Bitmap loadBitmapFromSDCard(String imgName, String url) {
        File file = new File(IMG_PATH, imgName);
        // A missing file, an IOException or undecodable data yields null, and the caller then
        // falls back to the network.
        if (file.exists() && !imgName.equals("")) {
            try {
                FileInputStream fis = new FileInputStream(file);
                Bitmap bitmap = decodeStream(fis);
                fis.close();
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 加载图片流
     * @param is
     * @return
     */
    public Bitmap decodeStream(InputStream is) {
        if (is == null) return null;
        return BitmapFactory.decodeStream(is);
    }

    /**
     * 获取图片大小
     * @param bitmap
     * @return
     */
    private long getBitmapSizeInBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Bytes per row times rows; a 100 by 100 ARGB_8888 bitmap gives 400 * 100 = 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 生成图片显示名字,使用MD5加密
     * @param imageUri
     * @return
     */
    private String generate(String imageUri) {
        // The MD5 bytes are read as a signed two's-complement number, and abs keeps it
        // non-negative. Base 36 then gives a name of digits and lowercase letters.
        byte[] md5 = getMD5(imageUri.getBytes());
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(36);
    }

    private byte[] getMD5(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

}
