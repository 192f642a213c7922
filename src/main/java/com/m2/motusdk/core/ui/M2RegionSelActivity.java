/*
 * Region picker that is started for a result. It turns M2SdkCore.getCountryList() into display
 * rows in a ListView. Tapping a row returns RESULT_OK with that country's code under "regionCode"
 * and closes the page. Back finishes without calling setResult, so the caller receives Android's
 * default cancelled result.
 */
package com.m2.motusdk.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.m2.motusdk.R;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.core.region.CountryInfo;
import com.m2.motusdk.utils.SdkUtil;

import java.util.ArrayList;

/**
 * Region picker: lists M2SdkCore.getCountryList() and returns the chosen code as "regionCode".
 */
public class M2RegionSelActivity extends M2Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_region_sel);
        SdkUtil.hideSystemUi(this);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Final because the click listener maps the tapped position back into this same list.
        final ArrayList<CountryInfo> countries = M2SdkCore.getCountryList();
        ArrayList<String> names = new ArrayList<>();
        for (CountryInfo country : countries) {
            // Each row reads as displayName followed by the dial prefix. For example, a country
            // with prefix 44 shows as "Name(+44)".
            names.add(country.displayName + "(+" + country.prefix + ")");
        }
        ListView listView = findViewById(R.id.list_region);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // A row's position indexes countries directly, because names was filled in the
                // same order.
                data.putExtra("regionCode", countries.get(position).code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
