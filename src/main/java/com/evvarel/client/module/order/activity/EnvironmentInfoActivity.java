/*
 * Shows a description text and up to two preview images from the "images" and "description" intent
 * extras, and opens a full-screen image pager when a preview is tapped. onCreate gets a
 * BitmapManager and then calls initViews, which reads the extras once, fills the views and keeps
 * the list in imageList. Taps go through onClick to gotoImagePager, which builds the large-image
 * URL list from that same imageList. The image loader obtained in onCreate is stopped in
 * onDestroy.
 */
package com.evvarel.client.module.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.module.order.bean.ShopGetResultImage;
import com.evvarel.client.module.order.photoview.ImageShowActivity;
import com.evvarel.lazy.BitmapManager;

import java.util.ArrayList;

public class EnvironmentInfoActivity extends BaseClientActivity implements View.OnClickListener{

	private View back_view;
	private TextView title_view;
	private RelativeLayout pic_rl;
	private ImageView environment_pic_first,environment_pic_second;
	private TextView pic_num_tv;
	private TextView summary_info_tv;
	private BitmapManager mBitmapManager;
	private ArrayList<ShopGetResultImage> imageList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_environment_info);
		// Must be assigned before initViews runs, because initViews calls showImageView on it to
		// load the thumbnails.
		mBitmapManager = BitmapManager.getInstance(this, true);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		mBitmapManager.stop();
		super.onDestroy();
	}
	
	private void initViews(){
		// Unchecked cast of the serialized extra; it is null when the extra is absent, and every
		// later use checks for that.
		imageList = (ArrayList<ShopGetResultImage>) getIntent().getSerializableExtra("images");
		String description = getIntent().getStringExtra("description");
		back_view = findViewById(R.id.public_left);
		back_view.setOnClickListener(this);
		title_view = (TextView) findViewById(R.id.public_txt);
		title_view.setText("\u73af\u5883\u7b80\u4ecb");
		pic_rl = (RelativeLayout) findViewById(R.id.pic_rl);
		pic_rl.setOnClickListener(this);
		environment_pic_first = (ImageView) findViewById(R.id.environment_pic_first);
		environment_pic_first.setOnClickListener(this);
		environment_pic_second = (ImageView) findViewById(R.id.environment_pic_second);
		environment_pic_second.setOnClickListener(this);
		pic_num_tv = (TextView) findViewById(R.id.pic_num_tv);
		summary_info_tv = (TextView) findViewById(R.id.summary_info_tv);
		
		// Default shown when there are no images; it is overwritten with the real count in the
		// non-empty branch below.
		pic_num_tv.setText("0");
		
		// Lets a long description scroll inside its own text view.
		summary_info_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		summary_info_tv.setText(description == null? "" : description);
		// Example: a list of one image sets the count to "1", loads the first preview and hides
		// the second; INVISIBLE keeps the slot's layout space, unlike GONE.
		if(imageList != null && imageList.size() > 0){
			pic_num_tv.setText(imageList.size() + "");
			mBitmapManager.showImageView(environment_pic_first, imageList.get(0).getIcon());
			environment_pic_first.setVisibility(View.VISIBLE);
			if(imageList.size() > 1){
				mBitmapManager.showImageView(environment_pic_second, imageList.get(1).getIcon());
				environment_pic_second.setVisibility(View.VISIBLE);
			}else{
				environment_pic_second.setVisibility(View.INVISIBLE);
			}
		}else{
			environment_pic_first.setVisibility(View.INVISIBLE);
			environment_pic_second.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_left:
			finish();
			break;
		case R.id.environment_pic_first:
		// The surrounding container and the first preview both open the pager at the first image.
		case R.id.pic_rl:
			gotoImagePager(0);
			break;
			case R.id.environment_pic_second:
				gotoImagePager(1);
				break;
		}
	}
	private void gotoImagePager(int position){
		ArrayList<String> urls = new ArrayList<String>();
		if(imageList != null){
			for(int i = 0;i < imageList.size() ;i++){
				// Appending "" turns a null large URL into the string "null" instead of adding a
				// null entry.
				urls.add(imageList.get(i).getLarge() + "");
			}
		}
		// The index must name an existing URL; tapping the second preview with only one image
		// gives 1 > 1, so nothing opens.
		if(urls.size() > 0 && urls.size() > position){
			Intent intent = new Intent(this, ImageShowActivity.class);
			intent.putExtra("image_index", position);
			intent.putStringArrayListExtra("image_urls", urls);
			
			startActivity(intent);
		}
	}
}
