/*
 * Hosts the four-tab home screen: a ViewPager of four fragments kept in step with a RadioGroup of
 * four buttons. On create it builds the views after starting a credential refresh and initialising
 * the IPC view helper, then seeds the time-zone table from a bundled spreadsheet if that table is
 * empty. Tapping a button moves the pager, and swiping the pager re-checks the buttons, so each
 * side drives the other. Within this class, only selecting the assistant page can hide the tab
 * bar. Every other page shows it again if it is gone.
 */
package com.aliyun.iot.ilop.eyrizon.page.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.manager.EqIdManager;
import com.aliyun.iot.ilop.eyrizon.page.adapter.MyFragmentPagerAdapter;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.AssistantFragment;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.CustomerFragment;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.HomeTabDevFragment;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.MineFragment;
import com.aliyun.iot.ilop.eyrizon.utils.ExcelUtil;
import com.aliyun.iot.ilop.eyrizon.utils.LoginUtil;
import com.aliyun.iot.ipcview.IPCViewHelper;
import com.aliyun.iot.ipcview.activity.litepal.CountryTimeZoneDB;

import java.util.LinkedList;
import java.util.List;

import org.litepal.LitePal;

public class MainActivity extends BaseActivity {
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private AssistantFragment assistantFragment;
    private HomeTabDevFragment equipmentFragment;
    private CustomerFragment customerFragment;
    private MineFragment mineFragment;
    private String TAG = "MainActivity";
    private RadioButton tab1;
    private RadioButton tab2;
    private RadioButton tab3;
    private RadioButton tab4;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LoginUtil.getInstance().asyncRefreshCredential(this);
        IPCViewHelper.getInstance().init(this, "2.0.0");
        initView();
        // The count check makes the spreadsheet import a first-run seeding. Once any
        // CountryTimeZoneDB row exists, later launches skip reading timezone.xls.
        if(LitePal.count(CountryTimeZoneDB.class)==0){
            ExcelUtil.init_ReadExcel(this,"timezone.xls");
        }
    }

    /**
     * Button-to-page indices here must match the order of the fragment list built below: rb_eq is
     * 0 (equipment), housekeepingAssistant is 1 (assistant), HELPS is 2 (customer) and rb_me is 3
     * (mine).
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        tab1 = (RadioButton) findViewById(R.id.rb_eq);
        tab4 = (RadioButton) findViewById(R.id.rb_me);
        tab2 = (RadioButton) findViewById(R.id.housekeepingAssistant);
        tab3 = (RadioButton) findViewById(R.id.HELPS);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than these four leaves the pager where it is.
                switch (checkedId) {
                    case R.id.rb_eq:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.housekeepingAssistant:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.HELPS:
                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.rb_me:
                        mViewPager.setCurrentItem(3);
                }

            }
        });
        // Insertion order fixes each fragment's page index. Reordering these adds would desync
        // both switch statements in this method.
        List<Fragment> fragments = new LinkedList<>();
        equipmentFragment = HomeTabDevFragment.newInstance();
        assistantFragment = AssistantFragment.newInstance("info", "0", "0");
        customerFragment = CustomerFragment.newInstance();
        mineFragment = MineFragment.newInstance();
        fragments.add(equipmentFragment);
        fragments.add(assistantFragment);
        fragments.add(customerFragment);
        fragments.add(mineFragment);
        // The adapter receives the support fragment manager and the activity lifecycle along with
        // the four fragments.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), getLifecycle(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, position + " position ");
                switch (position) {
                    case 0:
                        tab1.setChecked(true);
                        tab2.setChecked(false);
                        tab3.setChecked(false);
                        tab4.setChecked(false);
                        // A direct call to the assistant fragment's onStop, made whenever a page
                        // other than the assistant is selected.
                        assistantFragment.onStop();
                        StatusBarUtil.setStatusBarLightMode(getWindow(),true);
                        // Only a GONE bar is restored. A bar set to INVISIBLE by other code stays
                        // invisible.
                        if(mRadioGroup.getVisibility() == View.GONE ){
                            visibleRadioGroup();
                        }
                        break;
                    case 1:
                        tab1.setChecked(false);
                        tab2.setChecked(true);
                        tab3.setChecked(false);
                        tab4.setChecked(false);
                        // On the shared EqIdManager singleton, isAssifirst is set only while
                        // isHomefirst is true and is never cleared here. The device list is
                        // requested after it.
                        if(EqIdManager.getInstance().isHomefirst){
                            EqIdManager.getInstance().isAssifirst = true;
                        }
                        assistantFragment.getDevList();
                        StatusBarUtil.setStatusBarLightMode(getWindow(),true);
                        // An exact float comparison: a rotation of 90 hides the tab bar, and any
                        // other value, such as 0 or 270, shows it.
                        if (assistantFragment.getRot() == 90f){
                            goneRadioGroup();
                        }else {
                            visibleRadioGroup();
                        }
                        break;
                    case 2:
                        tab1.setChecked(false);
                        tab2.setChecked(false);
                        tab3.setChecked(true);
                        tab4.setChecked(false);
                        assistantFragment.onStop();
                        StatusBarUtil.setStatusBarLightMode(getWindow(),true);
                        if(mRadioGroup.getVisibility() == View.GONE ){
                            visibleRadioGroup();
                        }
                        break;
                    case 3:
                       tab1.setChecked(false);
                       tab2.setChecked(false);
                       tab3.setChecked(false);
                       tab4.setChecked(true);
                        assistantFragment.onStop();
                        StatusBarUtil.setStatusBarLightMode(getWindow(),true);
                        if(mRadioGroup.getVisibility() == View.GONE ){
                            visibleRadioGroup();
                        }
                        break;
                }
            }

            @Override

            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Both toggles are public. In this class, only the pager listener above calls them.
     */
    public void visibleRadioGroup(){
        mRadioGroup.setVisibility(View.VISIBLE);
    }
    public void goneRadioGroup(){
        mRadioGroup.setVisibility(View.GONE);
    }
}
