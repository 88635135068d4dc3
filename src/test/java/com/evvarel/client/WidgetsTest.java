/*
 * Robolectric tests of three custom views: the item the wheel picks after simulated drags, the
 * order of page-selected callbacks from the photo pager, and whether the map screen shows the name
 * passed in its intent and can be drawn. Each test inflates or starts its view, sizes it with
 * layout() to 480 px wide, and drives it with touch events from drag() or with direct calls.
 */
package com.evvarel.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvarel.client.module.order.activity.MapActivity;
import com.evvarel.client.module.order.photoview.PagerAdapter;
import com.evvarel.client.module.order.photoview.ViewPager;
import com.evvarel.client.wheel.WheelView;
import com.evvarel.client.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void wheelChoosesTheItemDraggedToTheMiddle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = (WheelView) LayoutInflater.from(activity)
                .inflate(R.layout.dialog_reservation_date, null)
                .findViewById(R.id.wheelview_dialog_date);
        wheel.setCyclic(false);
        wheel.setViewAdapter(new ArrayWheelAdapter(activity,
                new String[] {"08:00-10:00", "10:00-12:00", "12:00-14:00", "14:00-16:00"}));
        layout(wheel);
        // Taken as a fifth of the laid-out height, which treats the wheel as five rows tall.
        int itemHeight = wheel.getHeight() / 5;

        // From item 0, a drag up by about 1.67 rows is expected to land on item 2, so a partial
        // row counts as a whole one.
        drag(wheel, -2 * itemHeight + itemHeight / 3);
        assertEquals(2, wheel.getCurrentItem());
        drag(wheel, itemHeight);
        assertEquals(1, wheel.getCurrentItem());
        // A third of a row down is expected to be too little to move, so the item stays 1.
        drag(wheel, itemHeight / 3);
        assertEquals(1, wheel.getCurrentItem());
        // Ten rows up overshoots the four items, and with cyclic off the wheel is expected to stop
        // at the last index, 3.
        drag(wheel, -10 * itemHeight);
        assertEquals(3, wheel.getCurrentItem());

        // The time slots can be missing, and then the adapter has no items.
        wheel.setViewAdapter(new ArrayWheelAdapter(activity, null));
        // Laid out again so the wheel measures and draws with the empty adapter before it is
        // dragged.
        layout(wheel);
        drag(wheel, -2 * itemHeight);
        // With no items, a drag must leave the index at 0 rather than fail.
        assertEquals(0, wheel.getCurrentItem());
    }

    @Test
    public void pagerTellsTheNewAndThePreviousPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = (ViewPager) LayoutInflater.from(activity).inflate(R.layout.player_img, null);
        final List<String> selected = new ArrayList<String>();
        // The adapter uses the View-container form: each page is added to the pager and returned
        // as its own key, which isViewFromObject then matches by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                ((ViewPager) container).addView(page);
                return page;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position, int prePosition) {
                // Records each change as "new<previous" so the test can check both pages in order.
                selected.add(position + "<" + prePosition);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        activity.setContentView(pager);
        layout(pager);

        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        // Only the two explicit switches are recorded, 0 to 2 and then 2 to 1, and no callback
        // fires for the starting page 0.
        assertEquals(Arrays.asList("2<0", "1<2"), selected);
    }

    @Test
    public void mapShowsTheShopName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        // The coordinates are put in as boxed Double extras next to the name, before the activity
        // is built.
        intent.putExtra("taLat", Double.valueOf(39.915));
        intent.putExtra("taLon", Double.valueOf(116.404));
        intent.putExtra("taName", "东城区王府井大街1号");
        Activity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();

        assertEquals("东城区王府井大街1号",
                ((TextView) activity.findViewById(R.id.map_content_tv)).getText().toString());
        View map = activity.findViewById(R.id.bmapView);
        layout(map);
        // Makes no check on the map itself; the test only needs drawing the laid-out map view to
        // finish without an exception.
        map.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)));
    }

    private static void layout(View view) {
        // The width is fixed at 480 and the height is capped at 600, matching the bitmap that the
        // view is drawn into.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Drawing onto a throwaway bitmap makes onDraw run, as it would on screen.
        view.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Presses in the middle of the view, moves by dy in four steps and lets go.
     */
    private static void drag(View view, int dy) {
        // Every event shares the same down time: the moves come at 20 ms steps and the release at
        // 100 ms.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // For dy = -60, the moves reach y-15, y-30, y-45 and y-60.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i,
                    MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        // Released at the last move's position, so the lift adds no further distance.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x,
                y + dy, 0));
    }
}
