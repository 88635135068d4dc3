// Stand-in for the Baidu map SDK's MapView: instead of map tiles it draws a plain placeholder (a
// grid and the coordinates of the centre) and each marker of its BaiduMap as a red pin, placed by
// its offset in degrees from the centre at a fixed scale.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends View {

    // Density-independent pixels per degree, about a street-level view.
    private static final float DP_PER_DEGREE = 50000f;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The placeholder is drawn only when the view is, so there is no rendering to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.target = null;
        map.markers.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.parseColor("#EDEAE2"));
        paint.setColor(Color.parseColor("#D2CDC0"));
        paint.setStrokeWidth(density);
        float step = 48 * density;
        for (float x = step; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        if (map.target == null) {
            return;
        }
        float scale = DP_PER_DEGREE * density;
        paint.setColor(Color.parseColor("#E53935"));
        paint.setStrokeWidth(3 * density);
        for (LatLng position : map.markers) {
            float x = getWidth() / 2f + (float) (position.longitude - map.target.longitude) * scale;
            float y = getHeight() / 2f - (float) (position.latitude - map.target.latitude) * scale;
            canvas.drawLine(x, y, x, y - 16 * density, paint);
            canvas.drawCircle(x, y - 16 * density, 8 * density, paint);
        }
        paint.setColor(Color.parseColor("#555555"));
        paint.setTextSize(12 * density);
        canvas.drawText(String.format(Locale.US, "%.6f, %.6f", map.target.latitude,
                map.target.longitude), 8 * density, getHeight() - 8 * density, paint);
    }
}
