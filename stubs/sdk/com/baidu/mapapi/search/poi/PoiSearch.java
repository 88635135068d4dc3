// Stand-in for the Baidu map SDK's PoiSearch: place search by keyword in a city.
// searchInCity finds the places of the list places.txt (next to this class; one place a line,
// city|name|address|lat|lng in bd09ll; lines starting with # are comments) in the option's city
// whose name holds the keyword, and gives them to the listener on the main thread. A city
// matches with or without its final 市.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option.city == null || option.keyword == null) {
            return false;
        }
        String city = cityName(option.city);
        final ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo place : readPlaces()) {
            if (cityName(place.city).equals(city) && place.name.contains(option.keyword)) {
                found.add(place);
            }
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(found));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static String cityName(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static ArrayList<PoiInfo> readPlaces() {
        ArrayList<PoiInfo> places = new ArrayList<PoiInfo>();
        InputStream in = PoiSearch.class.getResourceAsStream("places.txt");
        if (in == null) {
            return places;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\|");
                if (line.startsWith("#") || fields.length < 5) {
                    continue;
                }
                PoiInfo place = new PoiInfo();
                place.city = fields[0];
                place.name = fields[1];
                place.address = fields[2];
                place.location = new LatLng(Double.parseDouble(fields[3]),
                        Double.parseDouble(fields[4]));
                places.add(place);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return places;
    }
}
