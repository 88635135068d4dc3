/*
 * List adapter for car brands grouped by initial letter. Each row shows a brand name and logo, and
 * a letter header appears only where a new letter group starts. getView reuses rows through a
 * ViewHolder kept in the view tag and hands logo drawing to setImageViewBitmap. That method
 * decodes the brand's Base64 logo and keeps it in a per-adapter cache of soft references keyed by
 * brand id. Headers come from comparing each entry only with the one before it, so an unsorted
 * list would show the same letter more than once.
 */
package com.evvarel.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvarel.client.R;
import com.evvarel.client.module.cleancar.bean.CarBrand;
import com.evvarel.client.util.Base64Util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class CarBrandsAdapter extends BaseAdapter {

    class ViewHolder {
        View    topView ;
        View    carView ;
        TextView topTitleTV ;
        TextView carNameTV;
        ImageView carIV ;

    }

    private List<CarBrand> list ;
    private Context        context ;

    /**
     * Reassigned on every getView call, so it carries no state from one row to the next.
     */
    private ViewHolder     holder ;

    /**
     * Decoded logos keyed by brand id. Soft references let the VM reclaim bitmaps under memory
     * pressure, after which the logo is decoded again on its next display.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapMemory ;

    public CarBrandsAdapter(Context context, List<CarBrand> l) {
        this.context = context ;
        this.list = l ;
        this.bitmapMemory = new HashMap<String, SoftReference<Bitmap>>() ;
    }

    @Override
    public int getCount() {
        return this.list.size() ;
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.select_carbrand_item, null) ;
            holder = new ViewHolder() ;

            holder.topView = convertView.findViewById(R.id.top_view) ;
            holder.carView = convertView.findViewById(R.id.car_view) ;
            holder.topTitleTV = (TextView) convertView.findViewById(R.id.group_name) ;
            holder.carNameTV = (TextView) convertView.findViewById(R.id.car_name_tv) ;
            holder.carIV = (ImageView) convertView.findViewById(R.id.car_brand_iv) ;

            convertView.setTag(holder) ;
        } else {
            holder = (ViewHolder) convertView.getTag() ;
        }

        CarBrand entry = this.list.get(position) ;

        // The first row always shows its header. Later rows hide it when their letter equals the
        // previous row's, so letters A, A, B give header, none, header.
        if (position == 0) {
            holder.topView.setVisibility(View.VISIBLE) ;
            holder.topTitleTV.setText(entry.primary_brand_letter) ;
        } else {
            String preS = this.list.get(position - 1).primary_brand_letter ;
            String aftS = entry.primary_brand_letter ;
            // A null previous letter counts as a change, so the header is shown.
            if ((preS != null) && preS.equals(aftS)) {
                holder.topView.setVisibility(View.GONE) ;
                holder.topTitleTV.setText(entry.primary_brand_letter) ;
            } else {
                holder.topView.setVisibility(View.VISIBLE) ;
                holder.topTitleTV.setText(entry.primary_brand_letter) ;
            }
        }

        holder.carNameTV.setText(entry.primary_brand_name) ;
        setImageViewBitmap(holder.carIV, entry) ;

        return convertView ;
    }

    private void setImageViewBitmap(ImageView imageV, CarBrand cb) {
        String key = cb.primary_brand_id ;
        SoftReference<Bitmap> srb = this.bitmapMemory.get(key) ;
        // The cached bitmap is used only while its soft reference has not been cleared.
        if (srb != null && srb.get() != null) {

            imageV.setImageBitmap(srb.get()) ;
        } else {
            // On a miss, the Base64 text is decoded to bytes and then to a bitmap. The result is
            // stored under the same brand id that was looked up.
            Bitmap bt = Base64Util.Bytes2Bimap(Base64Util.decode(cb.primary_brand_logo_base64 + "")) ;
            imageV.setImageBitmap(bt) ;
            this.bitmapMemory.put(cb.primary_brand_id, new SoftReference<Bitmap>(bt)) ;
        }
    }

}
