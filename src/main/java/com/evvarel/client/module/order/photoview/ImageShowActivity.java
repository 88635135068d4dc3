/*
 * Shows a list of image URLs full screen, one per page, with swipe paging, pinch zoom, drag
 * panning and double-tap zoom. The URLs and the starting page come from the launching Intent. The
 * adapter builds one zoomable view per page, shows a placeholder, asks BitmapManager to load the
 * URL into it, and records the view by position so the gesture code can find the current page. One
 * touch listener on the pager routes each event among a gesture detector, a scale detector and the
 * pager itself, using the mOnScale and mOnPagerScoll flags so a pinch, a pan and a page swipe do
 * not act at once. Page bitmaps are recycled when their page is destroyed and when the activity is
 * destroyed.
 */
package com.evvarel.client.module.order.photoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvarel.client.R;
import com.evvarel.lazy.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageShowActivity extends Activity {
    private final int PAGER_MARGIN_DP = 40;

    /**
     * 需要显示的图片地址。
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    /**
     * 当前页数的下标。
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private BitmapManager mBitmapManager;// 异步获取图片的工具类
    private ArrayList<String> mImageList;// 图片地址的list集合
    private ViewPager mViewPager;// 页面的滑动
    private ScaleGestureDetector mScaleGestureDetector;//缩放手势监听
    private GestureDetector mGestureDetector;
    private ImagePagerAdapter mPagerAdapter;
    /**
     * Set in onStop and cleared in onStart. While set, touches are swallowed and the scroll and
     * double-tap handlers do nothing.
     */
    private boolean mPaused;// 暂停状态
    /**
     * Set when a pinch begins and cleared 300 ms after it ends. While set, the gesture detector
     * and the pager receive no events.
     */
    private boolean mOnScale = false;//是否存在缩放事件
    private boolean mOnPagerScoll = false; //页面是否在滚动 避免放大缩小的时候同时发生滚动事件



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.player_img);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        final float density = getResources().getDisplayMetrics().density;
        // Converts the dp margin to pixels, rounding to nearest. At density 2.0 it gives 40 * 2 +
        // 0.5 = 80.5, cast to 80; at density 1.5 it gives 60.5, cast to 60.
        int pagerMarginPixels = (int) (PAGER_MARGIN_DP * density + 0.5f);
        mViewPager.setPageMargin(pagerMarginPixels);
        mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
        mPagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        setupOnTouchListeners(mViewPager); //添加滑动事件的实现
        final Intent intent = getIntent();
        if (intent != null) {//从intent中获取到页面中有多少图片，以及每个图片的地址
            // Both extras are read only when an Intent is present; the index defaults to page 0
            // when the extra is missing.
            mImageList = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
            int index = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
            mViewPager.setCurrentItem(index);//默认打开的位置
        }
        mBitmapManager = BitmapManager.getInstance(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mPaused = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumes every touch while the activity is stopped, so no gesture reaches a page in that
        // state.
        if (mPaused) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Only the page at the current index is released here; pages the pager removed earlier
        // were already released in destroyItem.
        ImageViewTouch currentImage = getCurrentImageView();
        if (currentImage != null) {
            currentImage.mBitmapDisplayed.recycle();
            currentImage.clear();
        }
        mBitmapManager.stop();
        super.onDestroy();
    }

    /**
     * Returns null when the pager has not yet built the view at the current index, which is why
     * every caller checks for null.
     */
    private ImageViewTouch getCurrentImageView() {
        return mPagerAdapter.views.get(mViewPager.getCurrentItem());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Maps page position to its live view. instantiateItem adds each entry and destroyItem
         * removes it, so it holds only pages the pager currently keeps.
         */
        public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == (ImageViewTouch) object;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageViewTouch tImgView = new ImageViewTouch(ImageShowActivity.this);
            tImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tImgView.setBackgroundColor(Color.BLACK);
            tImgView.setFocusableInTouchMode(true);
            // The stub drawable is shown first, so the page has a bitmap to size and zoom before
            // the loader fills in the real image.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stub);
            tImgView.setImageBitmapResetBase(bitmap, true);
            mBitmapManager.showImageView(tImgView, mImageList.get(position));
            ((ViewPager) container).addView(tImgView);
            // Recorded before returning so getCurrentImageView and the gesture handlers can reach
            // this page at once.
            views.put(position, tImgView);
            return tImgView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ImageViewTouch tImg = (ImageViewTouch) object;
            // Frees the page's bitmap and drops the map entry, so no handler can reach a destroyed
            // view through getCurrentImageView.
            tImg.mBitmapDisplayed.recycle();
            tImg.clear();
            ((ViewPager) container).removeView(tImg);
            views.remove(position);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so nothing is restored and restoreState is empty.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Set on every scroll callback; it is cleared only when the scroll state changes to
            // something other than dragging.
            mOnPagerScoll = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 1: 拖动中, 2: 惯性滑动中
            if (state == 1) {
                // Only the dragging state keeps the flag set, so pinch and pan gestures are
                // blocked while the finger moves the pager and are allowed again once it settles
                // or flings.
                mOnPagerScoll = true;
            } else if (state == 2) {
                mOnPagerScoll = false;
            } else {
                mOnPagerScoll = false;
            }

        }

        @Override
        public void onPageSelected(int position, int preposition) {
            ImageViewTouch preImage = mPagerAdapter.views.get(preposition);
            //重置上一页图片的缩放
            if (preImage != null) {
                // Re-setting the previous page's bitmap with a reset resets that page's zoom, so a
                // swipe back shows the image at its base scale.
                preImage.setImageBitmapResetBase(preImage.mBitmapDisplayed.getBitmap(), true);
            }

        }
    };

    private void setupOnTouchListeners(View rootView) {
        // Below SDK 7 the scale detector stays null; the touch listener uses it only under the
        // same version check.
        if (Build.VERSION.SDK_INT >= 7) {
            mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
        }
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The gesture detector, which drives panning and double tap, sees events only when
                // neither a pinch nor a pager drag is running. A pinch is still detected during
                // panning, and any IllegalArgumentException it throws is dropped.
                if (!mOnScale && !mOnPagerScoll)
                    mGestureDetector.onTouchEvent(event);
                if (Build.VERSION.SDK_INT >= 7) {
                    if (!mOnPagerScoll)
                        try {
                            mScaleGestureDetector.onTouchEvent(event);
                        } catch (IllegalArgumentException e) {
                        }
                }
                final ImageViewTouch imageView = getCurrentImageView();
                if (imageView != null) {
                    if (!mOnScale) {
                        Matrix matrix = imageView.getImageViewMatrix();
                        // Maps the bitmap bounds through the view's matrix to get where the image
                        // lies on screen. With a view width of 1080, a rect from -200 to 1500
                        // overflows both edges, so the pager does not get the event and the drag
                        // pans the image; a rect from 0 to 1080 lets the pager turn the page.
                        RectF displayRect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap().getHeight());
                        matrix.mapRect(displayRect);
                        // 图片左右都超出屏幕时不交给ViewPager翻页
                        if (!(displayRect.right > imageView.getWidth() + 0.1 && displayRect.left < -0.1)) {
                            try {
                                mViewPager.onTouchEvent(event);
                            } catch (ArrayIndexOutOfBoundsException e) {
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    }
                }

                // Always consumes the event, so the pager gets touches only through the explicit
                // call above.
                return true;
            }
        };

        rootView.setOnTouchListener(mOnTouchListener);
    }

    private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Kept from the last onScale so onScaleEnd can clamp the final scale around the same focus
         * point. If onScale never ran, these fields keep their previous values, which are 0 at
         * first.
         */
        float currentScale;
        float currentMiddleX;
        float currentMiddleY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            mOnScale = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector, 
                               float focusX, float focusY) {

            final ImageViewTouch imageView = getCurrentImageView();

            if (imageView != null) {
                // The local variable shadows the field; the product is copied to the field just
                // after. For example, a scale of 1.5 and a factor of 1.2 give 1.8.
                float currentScale = imageView.getScale();
                currentScale *= detector.getScaleFactor();
                this.currentScale = currentScale;
                this.currentMiddleX = focusX;
                this.currentMiddleY = focusY;
                if (detector.isInProgress()) {
                    imageView.zoomToNoCenter(currentScale, focusX, focusY);
                }
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            final ImageViewTouch imageView = getCurrentImageView();
            if (imageView != null) {
                // Clamps the result of the pinch. With mMaxZoom 3 and a scale of 4.5, the
                // animation gets 4.5 / 3 = 1.5 and 1, and the stored scale becomes 3. Below
                // mMinZoom, the animation gets the current scale and mMinZoom, and the scale
                // becomes mMinZoom.
                if (currentScale > imageView.mMaxZoom) {
                    imageView.zoomToNoCenterWithAni(currentScale / imageView.mMaxZoom, 1, currentMiddleX, currentMiddleY);
                    currentScale = imageView.mMaxZoom;
                    imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
                } else if (currentScale < imageView.mMinZoom) {
                    imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
                    currentScale = imageView.mMinZoom;
                    imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
                } else {
                    imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
                }

                imageView.center(true, true);
                // Clearing mOnScale after 300 ms keeps fingers lifting at the end of a pinch from
                // starting a pan or a page swipe.
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOnScale = false;
                    }
                }, 300);
            }
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mOnScale) {
                if (mPaused) {
                    return false;
                }
                final ImageViewTouch imageViewTouch = getCurrentImageView();
                if (imageViewTouch != null) {
                    // Scroll distances are the previous position minus the current one, so
                    // negating them moves the image with the finger.
                    imageViewTouch.panBy(-distanceX, -distanceY);
                    imageViewTouch.center(true, true);
                    imageViewTouch.center(true, true);
                }
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return super.onUp(e);
        }

        /**
         * 单击，直接消费事件
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Consuming single taps means a tap does nothing in this viewer.
            return true;
        }

        public boolean onDoubleTap(MotionEvent e) {
            if (mPaused) {
                return false;
            } else {
                final ImageViewTouch imageViewTouch = getCurrentImageView();
                if (imageViewTouch != null) {
                    // When the base zoom is below 1, a double tap toggles between scale 1 and 3 at
                    // the tap point, with 2 as the threshold. Otherwise it toggles between
                    // mMinZoom and mMaxZoom at their midpoint. For example, with limits 1 and 4
                    // the midpoint is 2.5, so a scale of 3 zooms out to 1 and a scale of 1.2 zooms
                    // in to 4 at the tap.
                    if (imageViewTouch.mBaseZoom < 1f) {
                        if (imageViewTouch.getScale() > 2f) {
                            imageViewTouch.zoomTo(1f);
                        } else {
                            imageViewTouch.zoomToPoint(3f, e.getX(), e.getY());
                        }
                    } else {
                        if (imageViewTouch.getScale() > (imageViewTouch.mMinZoom + imageViewTouch.mMaxZoom) / 2f) {
                            imageViewTouch.zoomTo(imageViewTouch.mMinZoom);
                        } else {
                            imageViewTouch.zoomToPoint(imageViewTouch.mMaxZoom, e.getX(), e.getY());
                        }
                    }
                }
                return true;
            }
        }
    }

}
