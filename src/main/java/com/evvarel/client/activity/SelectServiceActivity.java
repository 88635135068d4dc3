/*
 * Shows the services passed in under "service_item" and returns the tapped one under
 * "select_service" with RESULT_OK. The back button finishes with no result.
 */
package com.evvarel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.adapter.ServiceListAdapter;
import com.evvarel.client.module.order.bean.PreDataItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择服务
 */
public class SelectServiceActivity extends BaseClientActivity implements
	AdapterView.OnItemClickListener{
	
	private View btn_left;
	private ListView serviceList;
	private ArrayList<PreDataItem> service_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_service);
		init();
	}
	@SuppressWarnings("unchecked")
	private void init(){
		// A value that is not an ArrayList fails the cast here; element types are not checked
		// until an item is read as PreDataItem.
		Serializable s = getIntent().getSerializableExtra("service_item");
		service_item = (ArrayList<PreDataItem>)s;
		TextView  center_txt = (TextView) findViewById(R.id.center_txt);
		center_txt.setText("选择服务");
		btn_left = findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		serviceList = (ListView) findViewById(R.id.service_list);
		serviceList.setOnItemClickListener(this);
		// With a null or empty list no adapter is set, so the list stays empty and onItemClick
		// cannot fire.
		if(service_item != null && service_item.size()>0){
			ServiceListAdapter adapter = new ServiceListAdapter(this, service_item);
			serviceList.setAdapter(adapter);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used as an index into service_item, the same list handed to the adapter.
		PreDataItem item = service_item.get(position);
		Intent intent = new Intent();
		intent.putExtra("select_service", item);
		setResult(RESULT_OK, intent);
		finish();
	}
}
