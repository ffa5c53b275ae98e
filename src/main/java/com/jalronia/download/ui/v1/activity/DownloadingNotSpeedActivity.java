/*
 * Shows one tall asset image at full screen width beneath an inflated header item in a vertical
 * LinearLayout. loadImages collects ImageInfo entries. For each entry it adds an UpdateImageView
 * sized to keep the image's aspect ratio, then gives it a decoder reading the asset stream.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.util.StatusBarUtil;
import com.shizhefei.view.largeimage.UpdateImageView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingNotSpeedActivity extends BaseActivity {

    private LinearLayout container;
    private List<ImageInfo> images;

    /**
     * width and height are the source image's pixel size and are used only to derive the displayed
     * height.
     */
    public class ImageInfo {
        public int height, width;
        public String assetName;

        public ImageInfo(String assetName, int width, int height) {
            this.height = height;
            this.width = width;
            this.assetName = assetName;
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DownloadingNotSpeedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading_not_speed);

        StatusBarUtil.setColor(this, Color.WHITE,0);
        StatusBarUtil.setLightMode(this);

        loadImages();
    }

    private void loadImages() {
        container = (LinearLayout) findViewById(R.id.container);

        images = new ArrayList<>();


        View view = getLayoutInflater().inflate(R.layout.item_downloading_not_speed, container, false);
        container.addView(view);


        images.add(new ImageInfo("ic_downloading_not_speed.jpg", 1000, 4123));


        // An exception, such as a missing asset, is printed and stops the loop. The header and any
        // images already added stay in place.
        try {
            int i = 0;
            for (ImageInfo imageInfo : images) {
                UpdateImageView image = new UpdateImageView(this);
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // 计算出图片的向缩放到屏幕宽的高度
                int height = (int) (1.0f * imageInfo.height * screenWidth / imageInfo.width);
                // Example: a 1000 by 4123 image on a 1080-pixel-wide screen gets height 4123 ×
                // 1080 / 1000 = 4452.84, truncated to 4452.
                container.addView(image, new LinearLayout.LayoutParams(screenWidth, height));
                image.setImage(new com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory(getAssets().open(imageInfo.assetName)));
                // Indexes count up from 0 in list order.
                image.setIndex(i++);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
