/*
 * Shows a captured bitmap in a zoomable PhotoView with close and save buttons. Saving writes the
 * image into an IMG folder under SDK_FILE_PATH keyed by the device's iotId, reports the path in a
 * toast and closes the dialog. The views exist only after onCreate, so setImageBitmap has to
 * follow creation.
 */
package com.aliyun.iot.ilop.eyrizon.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.github.chrisbanes.photoview.PhotoView;

public class SnapshotPreviewDialog extends Dialog implements View.OnClickListener {

    /**
     * Static, so the id passed to the latest two-argument constructor is the one every instance
     * saves under, including instances built with the one-argument constructor.
     */
    private static String iotId;

    public PhotoView photoView;

    public Button closeBtn, saveBtn;
    public Bitmap snapshot;

    public SnapshotPreviewDialog(@NonNull Context context) {
        super(context);
    }

    public SnapshotPreviewDialog(@NonNull Context context, String iotId) {
        super(context);
        SnapshotPreviewDialog.iotId=iotId;

    }

    @Override
    public void onClick(View v) {
        // This dialog is the click listener for both buttons, so the clicked view is compared by
        // identity to tell them apart.
        if (v == closeBtn) {
            if (isShowing()) {
                dismiss();
            }
        } else if (v == saveBtn) {//保存到sd卡中
            Utils.crSDFile(getContext(),"Monitor", iotId,"IMG");
            Utils.saveImageToGallery(getContext(), UserManager.SDK_FILE_PATH + iotId + "/IMG", snapshot);
            Toast.makeText(getContext(),
                    v.getContext().getString(R.string.ipc_dialog_saved) + UserManager.SDK_FILE_PATH + "/" + iotId + "/IMG", Toast.LENGTH_SHORT).show();
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.snapshot_preview_dialog);
        photoView = findViewById(R.id.photo_view);
        closeBtn = findViewById(R.id.close_btn);
        saveBtn = findViewById(R.id.save_btn);
        closeBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);


    }

    /**
     * photoView is only assigned in onCreate, so this must be called after the dialog has been
     * created, for example after show().
     */
    public void setImageBitmap(Bitmap snapshot) {
        this.snapshot = snapshot;
        photoView.setImageBitmap(snapshot);
    }
}
