package com.google.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.ilop.R;

/**
 * Stand-in for the copied zxing scanner module's CaptureActivity (com.google.zxing.activity).
 * There is no camera here, so the code's text is typed in; OK returns it as RESULT_OK with the
 * extra "qr_scan_result", and Back cancels.
 */
public class CaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture_standin);
        final EditText input = findViewById(R.id.zxing_standin_input);
        findViewById(R.id.zxing_standin_ok).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                input.setError(getString(R.string.zxing_standin_empty));
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", text));
            finish();
        });
    }
}
