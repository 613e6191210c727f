package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.Context;
import android.util.Log;

import com.aliyun.iot.ipcview.activity.litepal.CountryTimeZoneDB;

import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Reads spreadsheets shipped in assets.
 */
public class ExcelUtil {

    private static final String TAG = "ExcelUtil";

    /**
     * Fills the CountryTimeZoneDB table from the first sheet of an .xls asset: column 0 holds the
     * zone code the camera takes as DeviceTimeZone, column 1 the name shown for it; the first row
     * is the heading.
     */
    public static void init_ReadExcel(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            Workbook workbook = Workbook.getWorkbook(in);
            Sheet sheet = workbook.getSheet(0);
            for (int row = 1; row < sheet.getRows(); row++) {
                String code = sheet.getCell(0, row).getContents().trim();
                String name = sheet.getCell(1, row).getContents().trim();
                CountryTimeZoneDB timeZone = new CountryTimeZoneDB();
                timeZone.setTimeZoneCode(code);
                timeZone.setTimeZoneName(name);
                timeZone.save();
            }
            workbook.close();
        } catch (Exception e) {
            Log.e(TAG, "init_ReadExcel " + assetName, e);
        }
    }
}
