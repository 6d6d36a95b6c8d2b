/*
 * List adapter that shows each AppInfoItem as a row with its name and a promo image, which Glide
 * loads from the item's promo URL. A view passed in by the list is reused, and a row layout is
 * inflated only when none is given.
 */
package com.velnono.anyvideolivewallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class AppInfoAdapter extends ArrayAdapter<AppInfoItem> {

    private List<AppInfoItem> list;

    private AppInfoItem appInfoItem;
    private LayoutInflater inflater;
    private Context context;

    public AppInfoAdapter(Context context, int resId, List<AppInfoItem> list) {
        super(context, resId, list);
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convView, ViewGroup parent) {
        if (convView == null) {
            convView = inflater.inflate(R.layout.lv_applink_item,parent, false);
        }

        // A reused view keeps its old text and image, which are replaced only when the item at
        // this position is non-null.
        appInfoItem = list.get(position);
        if (appInfoItem != null) {
            TextView textView = convView.findViewById(R.id.textAppName);
            ImageView imgView = convView.findViewById(R.id.imgPromo);

            // Glide loads the image in the background and places it in imgView when it is ready.
            Glide.with(context).load(appInfoItem.getPromoURL()).into(imgView);
            textView.setText(appInfoItem.getApplicationName());
        }

        return convView;
    }
}
