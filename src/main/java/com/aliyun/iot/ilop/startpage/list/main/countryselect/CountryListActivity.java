package com.aliyun.iot.ilop.startpage.list.main.countryselect;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Country or region choice: lists the countries the IoT SDK serves (name and code). A tap hands
 * the country to the callback the opener gave (StartActivity's), or else keeps it with
 * IoTSmart.setCountry and opens log-in afresh, which reads the country when it starts.
 */
public class CountryListActivity extends BaseActivity {

    private static IoTSmart.ICountrySelectCallBack countrySelectCallBack;

    private List<IoTSmart.Country> countries;

    /** The callback the next choice goes to; it is used once. */
    public static void setCountrySelectCallBack(IoTSmart.ICountrySelectCallBack callBack) {
        countrySelectCallBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.country_region);
        findViewById(R.id.leftImgview).setOnClickListener(v -> finish());
        countries = IoTSmart.getCountryList();
        List<String> rows = new ArrayList<>();
        for (IoTSmart.Country country : countries) {
            rows.add(country.areaName + "  +" + country.code);
        }
        ListView listView = findViewById(R.id.countryList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> choose(countries.get(position)));
    }

    private void choose(IoTSmart.Country country) {
        IoTSmart.ICountrySelectCallBack callBack = countrySelectCallBack;
        countrySelectCallBack = null;
        if (callBack == null) {
            callBack = chosen -> IoTSmart.setCountry(chosen, isDomainChanged -> {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
        }
        callBack.countrySelectSuccess(country);
        finish();
    }
}
