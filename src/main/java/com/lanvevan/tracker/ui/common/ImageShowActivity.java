package com.lanvevan.tracker.ui.common;

import android.view.View;
import android.widget.ImageView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen view of the picture at the "path" extra; a tap closes it.
 */
public class ImageShowActivity extends BaseActivity {

    private String path;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_image_show);
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void iniView() {
        super.iniView();
        ImageView imageView = (ImageView) findViewById(R.id.iv_image);
        ImageLoader.getInstance().displayImage(path, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
