// Stand-in for ImagePicker (com.lzy.imagepicker), which is not served.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Pages through EXTRA_IMAGE_ITEMS from EXTRA_SELECTED_IMAGE_POSITION; "删除" drops the image shown.
 * The remaining list goes back as EXTRA_IMAGE_ITEMS with RESULT_CODE_BACK.
 */
public class ImagePreviewDelActivity extends Activity {
    private ArrayList<ImageItem> images;
    private ViewPager pager;
    private Button delete;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EXTRA_FROM_ITEMS is never read, so the list always comes from EXTRA_IMAGE_ITEMS; when
        // that flag is false, ImagePicker's preview takes the current folder's images from
        // ImagePicker instead.
        images = new ArrayList<>((ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        delete = new Button(this);
        delete.setOnClickListener(v -> {
            // Deletes at once, whereas ImagePicker's preview first asks for confirmation in a
            // dialog.
            images.remove(pager.getCurrentItem());
            pager.getAdapter().notifyDataSetChanged();
            if (images.isEmpty()) finish();
            else showPosition();
        });
        root.addView(delete);
        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return images.size();
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = new ImageView(ImagePreviewDelActivity.this);
                ImagePicker.getInstance().getImageLoader().displayImage(ImagePreviewDelActivity.this, images.get(position).path, view,
                        container.getWidth(), container.getHeight());
                view.setTag(images.get(position));
                container.addView(view);
                return view;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public int getItemPosition(Object object) {
                int i = images.indexOf(((View) object).getTag());
                return i < 0 ? POSITION_NONE : i;
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showPosition();
        setContentView(root);
    }

    private void showPosition() {
        delete.setText("删除 (" + (pager.getCurrentItem() + 1) + "/" + images.size() + ")");
    }

    @Override
    public void finish() {
        setResult(ImagePicker.RESULT_CODE_BACK, new Intent().putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, images));
        super.finish();
    }
}
