/*
 * Shows a copy of the chosen images, followed by one extra cell while there is room, and reports
 * taps through an optional listener. setImages replaces the copy and redraws; getImages returns
 * that same internal list, so changes made to it appear only after the adapter is notified. The
 * listener gets the image index, or IMAGE_ITEM_ADD for the extra cell.
 */
package com.melmetor.wanchang.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melmetor.wanchang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen images in a grid, followed by an "add" cell while fewer than maxImgCount are chosen.
 * Java, so that callers can use both images = ... and setImages(...), and override the listener
 * with nullable or non-null parameters.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ViewHolder> {
    /** The position onItemClick reports for the "add" cell. */
    private static final int IMAGE_ITEM_ADD = -1;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(RecyclerView.ViewHolder view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv;

        ViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.iv_img);
        }
    }

    private final Activity activity;
    private final int maxImgCount;
    private ArrayList<ImageItem> images;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public ImagePickerAdapter(Activity activity, List<ImageItem> data, int maxImgCount) {
        this.activity = activity;
        this.maxImgCount = maxImgCount;
        setImages(data);
    }

    /** A copy of data is shown. */
    public void setImages(List<ImageItem> data) {
        // Throws NullPointerException when data is null; later changes to data do not reach the
        // grid.
        images = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public OnRecyclerViewItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With maxImgCount 9, three images give four cells, the last being the add cell; nine
        // images give nine cells and no add cell.
        return images.size() < maxImgCount ? images.size() + 1 : images.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_image_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any position past the images is the add cell, and getItemCount allows at most one such
        // cell.
        final int clickPosition = position < images.size() ? position : IMAGE_ITEM_ADD;
        if (clickPosition == IMAGE_ITEM_ADD) holder.iv.setImageResource(R.drawable.image_picker_add);
        else ImagePicker.getInstance().getImageLoader().displayImage(activity, images.get(position).path, holder.iv, 0, 0);
        // The listener field is read at click time, so a listener set after binding still receives
        // the tap.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(v, clickPosition);
        });
        // With no listener the long press returns false, so it is not consumed.
        holder.itemView.setOnLongClickListener(v -> onItemClickListener != null && onItemClickListener.onItemLongClick(holder, clickPosition));
    }
}
