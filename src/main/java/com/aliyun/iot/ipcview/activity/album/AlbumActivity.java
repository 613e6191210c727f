/*
 * Hosts the album screen. It builds an AlbumFragment, wires it to an AlbumPresenter using the
 * iotId from the launching intent, and drives the shared header. The header's right text cycles
 * between choose, check all and uncheck all, and each tap calls into the fragment. The fragment
 * and presenter call back through AlbumHeaderCallback and ErrorView to relabel and recolor the
 * header and to show the error layout. A flag set when state is saved, and cleared again in
 * onStart, decides whether onDestroy wipes the cached album data.
 */
package com.aliyun.iot.ipcview.activity.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.activity.album.data.AlbumDataManager;
import com.aliyun.iot.ipcview.widget.ErrorLayout;
import com.aliyun.iot.ipcview.widget.UniversalHeader;

public class AlbumActivity extends AppCompatActivity implements AlbumHeaderCallback,AlbumContract.ErrorView {
    private static final String TAG = "AlbumActivity";

    private UniversalHeader header;
    private int txtColorGray;
    private int txtColorBlue;
    private ErrorLayout errorLayout;
    private AlbumFragment albumFragment;
    private String chooseStr;
    private String checkAllStr;
    private String uncheckAllStr;

    private String iotId;
    /**
     * 保存状态（系统回收）后为true，此时销毁页面不清空相册数据
     */
    private boolean isSystemMemmoryRecycle;

    private void initHeader() {
        header = (UniversalHeader) findViewById(R.id.header);
        header.setRightName(R.string.ipc_album_choose);
        changeToModeNonePic();
        header.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the current label. checkAllStr stays null until changeToCheckAll
                // or changeToModeCheck runs, so the check-all branch cannot match before check
                // mode is entered.
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    String text = tv.getText().toString();
                    if (uncheckAllStr == null) {
                        uncheckAllStr = getResources().getString(R.string.ipc_album_uncheck_all);
                    }
                    if (chooseStr == null) {
                        chooseStr = getResources().getString(R.string.ipc_album_choose);
                    }
                    // While changeToModeNonePic has grayed the text, as at start or after error
                    // type 3, tapping choose does nothing.
                    if (text.equals(chooseStr) && txtColorGray != tv.getCurrentTextColor()) {
                        albumFragment.showCheckMode();
                    } else if (text.equals(checkAllStr)) {
                        albumFragment.outerCheckAll();
                        // After checking all, the same button offers uncheck all, and the reverse,
                        // so repeated taps toggle.
                        header.setRightName(uncheckAllStr);
                    } else if (text.equals(uncheckAllStr)) {
                        albumFragment.outerUncheckAll();
                        header.setRightName(checkAllStr);
                    }
                }
            }
        });
        header.setLeftListener(new UniversalHeader.LeftPressed() {
            @Override
            public void onLeftPressed() {
                AlbumActivity.this.onBackPressed();
            }
        });

    }

    /**
     * A null context is ignored. The iotId extra is read back in onCreate.
     */
    public static void show(Context context, String iotId) {
        if (null != context) {
            Intent intent = new Intent(context, AlbumActivity.class).putExtra("iotId", iotId);
            context.startActivity(intent);
        }
    }

    @Override
    public void changeToCheckAll() {
        if (checkAllStr == null) {
            checkAllStr = getResources().getString(R.string.ipc_album_check_all);
        }
        header.setRightName(checkAllStr);
        header.setLeftName(R.string.ipc_cancel);
    }

    @Override
    public void changeToCheckNone() {
        if (uncheckAllStr == null) {
            uncheckAllStr = getResources().getString(R.string.ipc_album_uncheck_all);
        }
        header.setRightName(uncheckAllStr);
    }

    @Override
    public void changeToModeCheck() {
        if (checkAllStr == null) {
            checkAllStr = getResources().getString(R.string.ipc_album_check_all);
        }
        header.setRightName(checkAllStr);
        header.setLeftName(R.string.ipc_cancel);
    }

    public void changeToModeNonePic() {
        header.setRightColor(txtColorGray);
    }

    @Override
    public void changeToModeNormal() {
        header.setRightName(R.string.ipc_album_choose);
        header.setRightColor(txtColorBlue);
        header.setLeftImg(R.drawable.ipc_header_btn_back);
    }

    public void changeToModeNormalPic() {
        header.setRightColor(txtColorBlue);
    }

    @Override
    public void onBackPressed() {
        // When the header shows its back image, the page closes. Otherwise back goes to the
        // fragment's cancle to leave selection.
        if (header.isShowLeftImg()) {
            super.onBackPressed();
        } else if (albumFragment != null) {
            albumFragment.cancle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipc_activity_album);

        iotId = getIntent().getStringExtra("iotId");
        isSystemMemmoryRecycle = false;
        txtColorGray = getResources().getColor(R.color.ipc_txt_light);
        txtColorBlue = getResources().getColor(R.color.ipc_btn_txt_blue);
        // Colors are loaded first because initHeader grays the right text at once. The choose
        // button stays inactive until showGetAlbumSuccess turns it blue.
        initHeader();
        errorLayout = (ErrorLayout) findViewById(R.id.emptyLayout);
        albumFragment = AlbumFragment.newInstance();
        AlbumPresenter presenter = new AlbumPresenter(albumFragment, this,iotId);
        albumFragment.setPresenter(presenter);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fl_contain, albumFragment);
        // Unlike commit, this does not throw if state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the page means a previous state save did not lead to recreation.
        isSystemMemmoryRecycle = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.e(TAG, "onDestroy:" + isSystemMemmoryRecycle);

        // AlbumDataManager is reset only on a real exit. After a state save with no following
        // onStart, the activity may be recreated and still needs the data.
        if (!isSystemMemmoryRecycle) {
            AlbumDataManager.getInstance().resetAll();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        isSystemMemmoryRecycle = true;
    }

    @Override
    public void showErrorLayout(final int errorType) {
        // Posting runs the update through errorLayout's message queue, on its UI thread.
        errorLayout.post(new Runnable() {
            @Override
            public void run() {
                errorLayout.setErrorType(errorType);
                if (errorType == 3) {
                    changeToModeNonePic();
                }
            }
        });
    }

    @Override
    public void showGetAlbumSuccess() {
        // Hides the error layout and makes choose active again by turning it blue.
        errorLayout.setErrorType(ErrorLayout.HIDE_LAYOUT);
        changeToModeNormalPic();
    }
}
