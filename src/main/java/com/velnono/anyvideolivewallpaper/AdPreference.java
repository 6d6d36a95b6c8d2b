/*
 * Preference that shows its normal row with a banner ad added below the row's contents.
 * onCreateView builds a new AdView each time the framework asks for a view, reuses one cached
 * AdRequest across those calls, and hides the banner when loading fails.
 */
package com.velnono.anyvideolivewallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdPreference extends Preference {
    AdRequest adRequest;
    AdView adView;

    public AdPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        adView = new AdView(getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getContext().getString(R.string.admob_ban_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Collapses the banner so that a failed load leaves no empty space in the row.
                adView.setVisibility(View.GONE);
            }
        });
        ((LinearLayout)view).addView(adView);
        if (adRequest == null) {
            adRequest = new AdRequest.Builder()
                .build();
        }
        adView.loadAd(adRequest);
        return view;
    }
}
