/*
 * Wraps a File with a selection flag and orders the wrappers by file name, so a sorted list runs
 * from the highest name down.
 */
package com.aliyun.iot.ipcview.beans;

import java.io.File;

/**
 * 图片下载位置类
 */

public class ImgDownLoadFileBean implements Comparable<ImgDownLoadFileBean> {
    private File imgFile;
    public boolean isSelect = false;
    public File getImgFile() {
        return imgFile;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setImgFile(File imgFile) {
        this.imgFile = imgFile;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    // Descending order by file name
    @Override
    public int compareTo(ImgDownLoadFileBean fileBean) {
        // Names compare character by character, so "img9" sorts before "img10"; a null imgFile on
        // either side throws NullPointerException.
        return fileBean.getImgFile().getName().compareTo(imgFile.getName());
    }
}
