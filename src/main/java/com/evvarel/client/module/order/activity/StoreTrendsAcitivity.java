/*
 * Shows one shop trend passed in as the serializable "ShopGetResultTrend" extra: its title, body,
 * end time and a grid of image icons. Tapping an icon opens ImageShowActivity with the large-image
 * URLs of all images and the tapped position. The grid adapter exists only when the trend has
 * images, and its bitmap loading is stopped in onDestroy.
 */
package com.evvarel.client.module.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.module.order.adapter.PhotoAdapter;
import com.evvarel.client.module.order.bean.ShopGetResultImage;
import com.evvarel.client.module.order.bean.ShopGetResultTrend;
import com.evvarel.client.module.order.photoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

public class StoreTrendsAcitivity extends BaseClientActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ImageView backIV;
	
	private TextView titleET;
	private TextView bodyET;
	private TextView endTimeET;
	private GridView gridView;
	
	private ShopGetResultTrend data;
	
	private List<ShopGetResultImage> images;
	private PhotoAdapter photoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storetrends);
		
		backIV = (ImageView) findViewById(R.id.public_left);
		backIV.setVisibility(View.VISIBLE);
		backIV.setOnClickListener(this);
		
		titleET = (TextView) findViewById(R.id.storetrends_title_et);
		bodyET = (TextView) findViewById(R.id.storetrends_body_et);
		endTimeET = (TextView) findViewById(R.id.storetrends_endtime_et);
		gridView = (GridView) findViewById(R.id.storeinfo_photo_gv);
		// onClick acts only on backIV, so a tap on the end time goes through this listener without
		// effect.
		endTimeET.setOnClickListener(this);
		
		data = (ShopGetResultTrend) getIntent().getSerializableExtra("ShopGetResultTrend");
		// Without the extra, the text views keep their layout content and the grid gets no
		// adapter.
		if (data != null) {
			
			images = data.getImage();
			// The item listener is set only together with a non-empty list, so onItemClick always
			// sees non-null images.
			if (images != null && images.size() > 0) {
				photoAdapter = new PhotoAdapter(this, images);
				gridView.setAdapter(photoAdapter);
				gridView.setOnItemClickListener(this);
			}
			
			// Concatenating with "" shows a null field as the text "null" rather than blank.
			titleET.setText(data.getTitle() + "");
			bodyET.setText(data.getBody() + "");
			endTimeET.setText(data.getEndtime() + "");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// the adapter only exists when the trend has images
		if (photoAdapter != null) {
			photoAdapter.onDestory();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v == backIV) {
			this.finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// URLs follow the order of images, so the grid position indexes the same picture in this
		// list.
		ArrayList<String> urls = new ArrayList<String>();
		for (ShopGetResultImage im : images) {
			urls.add(im.getLarge() + "");
		}
		Intent intent = new Intent(this,ImageShowActivity.class);
		// The viewer receives the full URL list plus the index of the tapped picture within it.
		intent.putExtra("image_index", position);
	    intent.putStringArrayListExtra("image_urls", urls);
	    startActivity(intent);
	}

}
