/*
 * Binds DeviceInfoBean items into rows of the adapter_dev_home layout, showing the nickname or
 * device name, a snapshot read from the device's JPEG file, and an online or offline marker. It
 * follows the same steps as the device adapter, except that a custom Glide target applies the
 * decoded snapshot as the image view's background instead of its image content. It also keeps the
 * last bound image view so that setImageView can size it from the screen height and an item count.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.BaseRVHolder;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.SelectedAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class HomeShareDevAdapter extends SelectedAdapter<DeviceInfoBean> {
    /**
     * Replaced on every bind, so it refers only to the most recently bound row.
     */
    private ImageView imageView;

    /**
     * 初始化
     */
    public HomeShareDevAdapter() {
        super(R.layout.adapter_dev_home); //设置布局
    }

    //动态设置imageView的高度或者宽度
    public void setImageView(int total) {
        if (imageView != null) {
            Log.e("xxxxxxxx", total + "  " + UserManager.getLocalheightPixels((Activity) context));
            // Uses the same sizing rule, screen height / (total * 4) in integer pixels; for
            // example, 1600 / (1 * 4) = 400. A total of zero throws ArithmeticException, and
            // context must be an Activity for the cast.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UserManager.getLocalheightPixels((Activity) context) / (total * 4)));
        }
    }

    //初始化界面视图和数据对应
    @Override
    public void onBindVH(BaseRVHolder holder, DeviceInfoBean model, int position) {
        if (model.getNickName() != null && !model.getNickName().equals("")) {
            holder.setText(R.id.eqNameText, (model.getNickName()));
        } else {
            holder.setText(R.id.eqNameText, (model.getDeviceName()));
        }
        imageView = (ImageView) holder.getView(R.id.imageView);
        LinearLayout noLikeLayout = (LinearLayout) holder.getView(R.id.noLikeLayout);
        ImageView onLineIv = (ImageView) holder.getView(R.id.online_iv);
        //设置加载图片
        String path = UserManager.SDK_FILE_PATH + "EQ_FRAME/" + model.getIotId() + ".jpg";
        Log.e("HomeDevAdapter", " EquipmentAdapter" + path);

        // The path is the SDK file directory plus EQ_FRAME/, then the device's iotId with a .jpg
        // extension. Disk caching is off, so each bind reads the file as it is now.
        Glide.with(context).load(new File(path))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10))))
                .into(new ViewTarget<View, Drawable>(imageView) {
                    // The drawable becomes the view's background rather than its image content, so
                    // it is drawn stretched to the view's bounds.
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
        // 根据离线状态设置不同的UI
        if (model.getStatus() == 1) {
            // Status 1 hides the offline overlay. Any other status shows the overlay, turns the
            // dot grey and sets the offline text.
            noLikeLayout.setVisibility(View.GONE);
            onLineIv.setBackgroundResource(R.drawable.green_point);
            holder.setText(R.id.online_tv, R.string.on_line);
        } else {
            onLineIv.setBackgroundResource(R.drawable.grey_point);
            noLikeLayout.setVisibility(View.VISIBLE);
            // Both this line and the Glide target set the background of the same view, so
            // whichever runs last decides what is shown.
            imageView.setBackgroundResource(R.drawable.equipmet_item_bg);
            holder.setText(R.id.online_tv, R.string.off_line);
        }
    }


}
