/*
 * Shows images loaded with Glide from path strings as RecyclerView rows and opens the viewer
 * activity when one is tapped. setPhotos replaces the held paths and refreshes every row. Each tap
 * hands the viewer the whole path list plus the tapped index.
 */
package com.lordavia.soundmeter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.PhotoOrVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private ArrayList<String> photoPaths = new ArrayList<>();
    private Activity activity;

    public PhotoAdapter(Activity activity) {
        this.activity = activity;
    }

    private void openPhoto(int index, View v) {
        // Sends the full path list under photos and the tapped row index under photo_position, so
        // the receiver indexes into the same order this adapter shows.
        Intent intent = new Intent(activity, PhotoOrVideoActivity.class);
        intent.putExtra("photo_position", index);
        intent.putStringArrayListExtra("photos", photoPaths);
        activity.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        if (getItemCount() == 0) {
            return;
        }

        String photoPath = photoPaths.get(position);
        // Glide first shows a copy at half the full resolution, then replaces it with the full
        // image once that loads.
        Glide.with(activity)
                .load(photoPath)
                .thumbnail(0.5f)
                .into(holder.photoView);

        holder.photoView.setOnClickListener(v->{
            openPhoto(position, v);
        });
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View photoView = LayoutInflater.from(activity).inflate(R.layout.layout_photo_item, parent, false);
        return new PhotoViewHolder(photoView);
    }

    public void setPhotos(List<String> paths) {
        // Copies the given paths; null leaves the adapter empty, and every row is redrawn
        // afterwards.
        if (photoPaths.size() > 0) {
            photoPaths.clear();
        }
        if (paths != null) {
            photoPaths.addAll(paths);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_photo);
        }
    }
}
