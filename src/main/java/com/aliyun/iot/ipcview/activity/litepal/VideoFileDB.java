package com.aliyun.iot.ipcview.activity.litepal;

import org.litepal.crud.LitePalSupport;

import java.util.Objects;

/**
 * A recording downloaded from a camera, kept in the local table: the camera, its begin and end
 * (epoch seconds as text), the file name and the snapshot; isSelect marks it in the edit list.
 * Two rows of the same camera and span are the same file on disk, so they are equal.
 */
public class VideoFileDB extends LitePalSupport {
    public String iotId;
    public String beginTime;
    public String endTime;
    public String fileName;
    public String snapshotUrl;
    public boolean isSelect = false;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoFileDB)) {
            return false;
        }
        VideoFileDB other = (VideoFileDB) o;
        return Objects.equals(iotId, other.iotId) && Objects.equals(beginTime, other.beginTime)
                && Objects.equals(endTime, other.endTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(iotId, beginTime, endTime);
    }
}
