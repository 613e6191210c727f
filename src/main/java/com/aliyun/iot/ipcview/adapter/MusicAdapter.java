/*
 * Binds each music entry into the shared selectable-list layout, labelling its row with the
 * entry's id and name joined by a dot.
 */
package com.aliyun.iot.ipcview.adapter;

import android.util.Log;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.activity.play.mus.MusicBean;
import com.aliyun.iot.ipcview.adapter.baseAdapter.BaseRVHolder;
import com.aliyun.iot.ipcview.adapter.baseAdapter.SelectedAdapter;

public class MusicAdapter extends SelectedAdapter<MusicBean> {

    public MusicAdapter() {
        super(R.layout.adapter_music_item);
    }

    @Override
    public void onBindVH(BaseRVHolder holder, MusicBean bean, int pos) {
        Log.e("TTTTT", bean.getMusicName());
        // For id 3 and name "Rain" the row reads "3.Rain"; the name is also logged at error level
        // on every bind.
        holder.setText(R.id.roomNameText, bean.getId()+"."+bean.getMusicName());
    }
}
