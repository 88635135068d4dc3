/*
 * Turns a shop's busy-hour schedule into the angles, labels and colours that CircleTimeView draws
 * on a half circle from 180 to 360 degrees.
 */
package com.evvarel.client.util;

import android.graphics.Color;

import com.evvarel.client.module.order.bean.ShopGetResult;
import com.evvarel.client.view.CircleTimeView;

import java.util.Calendar;

public class CircleDataUtil {

	public void setData(ShopGetResult.BusyHour busyhour, CircleTimeView view) {
		float min_hour = busyhour.getMin_hour();
		float max_hour = busyhour.getMax_hour();
		float times = max_hour - min_hour;
		int len = busyhour.getTime_period().length;
		int[] color = new int[len];
		String[] hour = new String[len + 1];
		float[] value = new float[len + 1];
		float last_star = 0;
		int i;
		// Each period's boundary angle grows with its start time. For min 8, max 20 (times 12) and
		// starts 8, 12 and 17, the angles are 180, 240 and 315, and the closing entry is 360.
		// value[0] is 180 whatever the first start is. With no periods, only value[0]=360 and the
		// max label remain.
		for (i = 0; i < len; i++) {
			ShopGetResult.BusyHour.TimePeriod tp = busyhour.getTime_period()[i];
			hour[i] = tp.getNotice();
			String type = tp.getType();
			if ("idle".equals(type))
				color[i] = Color.parseColor("#50e3b4");
			else
				color[i] = Color.parseColor("#ffc000");
			// 角度从180到360，按时间比例分配
			if(i == 0){
				value[0] = 180;
				last_star = tp.getStart();
			}else{
				value[i] = value[i-1]+(tp.getStart()-last_star)*180/times;
				last_star = tp.getStart();
			}
				
		}
		value[i] = 360;
		hour[i] = busyhour.getMax_notice();
		Calendar d = Calendar.getInstance();
		int hours = d.get(Calendar.HOUR_OF_DAY);
		int minutes = d.get(Calendar.MINUTE);
		// Marker offset runs from -90 at min_hour to +90 at max_hour: at 14:00 it is (14-8-6)/6*90
		// = 0, and at 17:00 it is 45. Outside the window the arrow is hidden and offset stays 180.
		float now = hours + minutes / 60f;
		float offset = 180;
		boolean show_arrow = false;
		if (now > min_hour && now < max_hour) {
			show_arrow = true;
			offset = (now - min_hour - times / 2) / (times / 2) * 90;
		}
		view.setData(value, hour, color, offset, show_arrow);
	}
}
