/*
 * Lets the user pick a device time zone from the CountryTimeZoneDB rows stored through LitePal.
 * onCreate wires the title bar and reads the device iotId from the intent. getList then loads
 * every row, and updateList shows each row's name in a ListView whose positions match the loaded
 * list. Tapping a row turns its time zone code into an int, saves it in SharedPreferenceManager,
 * sends it to the device through SettingsCtrl and closes the screen. The static GMT offset helpers
 * only feed a log line showing the phone's own default zone.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ipcview.activity.litepal.CountryTimeZoneDB;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.litepal.LitePal;

public class TimeZoneSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    private static final String TAG = "TimeZoneSetActivity";

    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    private ListView listView;

    /**
     * getList replaces this list with the LitePal query result; position i here is row i in the
     * adapter, which onItemClick relies on.
     */
    private List<CountryTimeZoneDB> timeZoneDBS = new ArrayList<>();

    /**
     * Becomes null if the intent carries no iotId extra; setDeviceTimeZone then skips the device
     * update because TextUtils.isEmpty treats null as empty.
     */
    private String iotId = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_set_timezone);
        titleTextView = findViewById(R.id.titleText);
        leftImgView   = findViewById(R.id.leftImgview);
        rightImgView  = findViewById(R.id.rightImgview);
        rightImgView.setVisibility(View.INVISIBLE);

        titleTextView.setText(R.string.deviceTimeZone);
        leftImgView.setOnClickListener(this);

        listView = findViewById(R.id.listview);
        iotId = getIntent().getStringExtra("iotId");

        getList();

        Log.e(TAG,"默认时区：" + getCurrentTimeZone());
    }

    //e.g:GMT+08:00
    //e.g:GMT-12:00
    public static String getCurrentTimeZone() {

        TimeZone tz = TimeZone.getDefault();

        // getRawOffset leaves out daylight saving, so the logged offset is the zone's standard
        // offset.
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    //e.g:+08:00
    //e.g:-12:00
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis)
    {
        // Integer division drops leftover seconds; e.g. 19800000 ms gives 330 minutes and becomes
        // +05:30, while -43200000 ms gives -720, so the sign is '-' and 720 splits into 12 hours
        // and 0 minutes for GMT-12:00.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0)
        {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Capacity 9 fits the longest form, GMT plus sign, two hour digits, colon and two minute
        // digits.
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt)
        {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator)
        {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    private static void appendNumber(StringBuilder builder, int count, int value)
    {
        String string = Integer.toString(value);
        // Pads with zeros up to count digits, so 8 becomes 08; a value that already has count
        // digits or more is appended unpadded.
        for (int i = 0; i < count - string.length(); i++)
        {
            builder.append('0');
        }
        builder.append(string);
    }

    private void getList()
    {
        timeZoneDBS = LitePal.findAll(CountryTimeZoneDB.class);

        updateList();
    }

    private void setDeviceTimeZone(int time)
    {
        // Only hour codes 0 through 23 are sent; any other value returns without a device update.
        if (time < 0 || time > 23)
        {
            return;
        }

        if (TextUtils.isEmpty(iotId))
        {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        // The hour goes under the DeviceTimeZone property key, boxed as an Integer.
        map.put("DeviceTimeZone", time);
        SettingsCtrl.getInstance().updateSettings(iotId, map);
    }

    private void updateList()
    {
        List<Map<String, String>> lst = new ArrayList<Map<String, String>>();
        for (CountryTimeZoneDB timeZoneDB : timeZoneDBS)
        {
            Map<String, String> map = new HashMap<String, String>();
            // text2 is left blank, so each row shows only the zone name.
            map.put("text", timeZoneDB.getTimeZoneName());
            map.put("text2", "");

            lst.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(
                this,
                lst,
                R.layout.homesetuplist_view, new String[]{
                "text",
                "text2",},
                new int[]{
                        R.id.text,
                        R.id.text2});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.leftImgview:
                finish();
                // Zero animation ids make the close happen without a transition.
                this.overridePendingTransition(0, 0);
                break;

            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        CountryTimeZoneDB timeZone = timeZoneDBS.get(i);

        SharedPreferenceManager.getInstance().getDeviceTimeZone();

        // Confirms that a row with this name exists in the database; the code used below comes
        // from the tapped row, not from the query result.
        List<CountryTimeZoneDB> lst = LitePal.where("timeZoneName = ?", timeZone.getTimeZoneName()).find(CountryTimeZoneDB.class);
        if (lst != null && lst.size() > 0)
        {
            // Integer.parseInt throws NumberFormatException if the stored code is not an integer
            // string.
            int time = Integer.parseInt(timeZone.getTimeZoneCode());

            // The preference is saved even for a value outside 0 to 23, which setDeviceTimeZone
            // then declines to send.
            SharedPreferenceManager.getInstance().setDeviceTimeZone(time);
            setDeviceTimeZone(time);

            // The screen closes only when the name lookup found a row; otherwise the list stays
            // open.
            finish();

        }
    }
}
