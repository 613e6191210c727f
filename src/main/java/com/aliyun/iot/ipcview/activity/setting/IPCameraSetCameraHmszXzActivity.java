/*
 * Shows a flag image whose orientation mirrors the stored image flip state, and lets the user
 * switch that state. initView reads the stored flip value once into ImageFlip and, when it is 1,
 * draws the flag pre-rotated by 180 degrees. A tap on the xz image or text sends the opposite
 * ImageFlipState through SettingsCtrl and animates the flag. The animation's direction comes from
 * comparing ImageFlip with the value currently stored.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.jaeger.library.StatusBarUtil;

import java.util.Hashtable;
import java.util.Map;

public class IPCameraSetCameraHmszXzActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "IPCameraSetCameraHmszXzActivity";
    private Context context;
    private ImageView flagImg;
    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    private ImageView xzImaageView;
    private TextView xzTextView;
    private String iotId = "";
    private RotateAnimation rotateAnimation;
    /**
     * Snapshot of the stored flip value taken in initView; it is not reassigned later in this
     * class, so updateImageView compares it with the live stored value.
     */
    private int ImageFlip = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_set_camera_hmsz_xz);

        Intent paramIntent = getIntent();
        iotId = paramIntent.getStringExtra("iotId"); // 设备Id
        context = this;
        initView();
    }

    // 初始化View
    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = (ImageView) findViewById(R.id.rightImgview);
        // The right icon is shown and given an image, then hidden again, so it ends up gone.
        rightImgView.setVisibility(View.VISIBLE);
        rightImgView.setImageResource(R.drawable.right_top_icon);
        rightImgView.setVisibility(View.GONE);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.rotate);
        flagImg = (ImageView) findViewById(R.id.flagImg);
        xzImaageView = (ImageView) findViewById(R.id.xzImaageView);
        xzImaageView.setOnClickListener(this);
        xzTextView = (TextView) findViewById(R.id.xzTextView);
        xzTextView.setOnClickListener(this);
        ImageFlip = SharedPreferenceManager.getInstance().getImageFlip();
        if (ImageFlip == 1) {
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            // The bitmap is copied through a 180 degree matrix with filtering, so the screen opens
            // with the flag upside down when the flip is 1.
            Bitmap originalBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.home_icon_eq)).getBitmap();
            Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            flagImg.setImageBitmap(rotatedBitmap);
        }

    }

    private void updateImageView() {
        // The rotation pivots on the view's centre; the sizes come from the laid-out view, which
        // is in place by the time a click calls this.
        float pivotX = flagImg.getWidth() / 2.0F;
        float pivotY = flagImg.getHeight() / 2.0F;
        // When ImageFlip equals the stored value the flag turns from 0 to 180 degrees, and when
        // they differ it turns from 180 to 0; for example, ImageFlip 0 with a stored 1 gives 180
        // to 0. Each animation takes 1000 ms, and fillAfter keeps the final angle on screen.
        if (ImageFlip == 1) {
            if (SharedPreferenceManager.getInstance().getImageFlip() == 1) {
                rotateAnimation = new RotateAnimation(0, 180, pivotX, pivotY);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setFillAfter(true);
                flagImg.startAnimation(rotateAnimation);
            } else {
                rotateAnimation = new RotateAnimation(180, 0, pivotX, pivotY);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setFillAfter(true);
                flagImg.startAnimation(rotateAnimation);
            }
        } else {
            if (SharedPreferenceManager.getInstance().getImageFlip() == 1) {
                rotateAnimation = new RotateAnimation(180, 0, pivotX, pivotY);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setFillAfter(true);
                flagImg.startAnimation(rotateAnimation);
            } else {
                rotateAnimation = new RotateAnimation(0, 180, pivotX, pivotY);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setFillAfter(true);
                flagImg.startAnimation(rotateAnimation);
            }
        }

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // 返回键
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.rightImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.xzImaageView:
            case R.id.xzTextView:
                Map<String, Object> map = new Hashtable<>();
                // The new state is the opposite of the stored one: a stored 1 sends 0, and
                // anything else sends 1.
                if (SharedPreferenceManager.getInstance().getImageFlip() == 1) {
                    map.put("ImageFlipState", 0);
                    Log.e(TAG, "画面旋转0");
                    // updateImageView runs before updateSettings, so it compares against the value
                    // stored before this tap.
                    updateImageView();
                } else {
                    Log.e(TAG, "画面旋转1");
                    map.put("ImageFlipState", 1);
                    updateImageView();
                }
                SettingsCtrl.getInstance().updateSettings(iotId, map);
                break;
        }
    }
}
