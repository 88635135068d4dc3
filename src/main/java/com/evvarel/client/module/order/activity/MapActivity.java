package com.evvarel.client.module.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;

/**
 * Shows a shop's place: a map centred on (taLat, taLon) with a marker there, and the shop's
 * address taName in the title bar.
 */
public class MapActivity extends BaseClientActivity {
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK must be set up before the layout inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_overlay);
        findViewById(R.id.public_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing taName leaves the title empty, and missing coordinates read as 0, which
        // centres the map on latitude 0, longitude 0.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.map_content_tv)).setText(intent.getStringExtra("taName"));
        // taLat and taLon come as boxed Doubles; getDoubleExtra reads them.
        LatLng position = new LatLng(intent.getDoubleExtra("taLat", 0),
                intent.getDoubleExtra("taLon", 0));
        mMapView = (MapView) findViewById(R.id.bmapView);
        BaiduMap map = mMapView.getMap();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(position));
        // The marker sits on the same point the map was centred on.
        map.addOverlay(new MarkerOptions().position(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity's lifecycle. It resumes after super.onResume, and
        // pauses and is destroyed before the activity's own teardown.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mMapView is set in onCreate, so it is not null here.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
