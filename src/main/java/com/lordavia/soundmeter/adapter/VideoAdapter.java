/*
 * Lists video files by path as text rows and opens the viewer activity for a tapped video.
 * setVideos replaces the held paths. Each bind checks whether the file exists: an absent file gets
 * a red missing label, and a present one gets a label built from its last-modified time.
 */
package com.lordavia.soundmeter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.PhotoOrVideoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private List<String> videoPaths = new ArrayList<>();
    private Activity activity;

    public VideoAdapter(Activity activity) {
        this.activity = activity;
    }

    private void openVideo(String path, View v) {
        Intent intent = new Intent(activity, PhotoOrVideoActivity.class);
        // Only the single path is passed, under the url key; unlike PhotoAdapter, no list or index
        // goes along.
        intent.putExtra("url", path);
        activity.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        if (getItemCount() == 0)
            return;

        String videoPath = videoPaths.get(position);

        // A path with no file on disk shows the missing-video text in red and opens nothing; a
        // recycled row drops the listener and colour of the video it showed before.
        if (!new File(videoPath).exists()) {
            holder.videoNameView.setText(R.string.null_video);
            holder.videoNameView.setTextColor(activity.getResources().getColor(R.color.charge_vip_red));
            holder.videoNameView.setOnClickListener(null);
            return;
        }
        // Resets to the accent colour because a recycled row may still carry the red of a missing
        // file.
        holder.videoNameView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        // The label comes from the file's last-modified time, not its name, with .mp4 appended, so
        // two files changed in the same second get the same label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        holder.videoNameView.setText((dateFormat.format(new File(videoPath).lastModified()) + ".mp4"));

        holder.videoNameView.setOnClickListener(v -> {
            openVideo(videoPath, v);
        });
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View videoView = LayoutInflater.from(activity).inflate(R.layout.layout_video_item, parent, false);
        return new VideoViewHolder(videoView);
    }

    public void setVideos(List<String> paths) {
        // Copies the given paths; null leaves the list empty, and every row is redrawn afterwards.
        if (videoPaths.size() > 0) {
            videoPaths.clear();
        }
        if (paths != null) {
            videoPaths.addAll(paths);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView videoNameView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoNameView = itemView.findViewById(R.id.tv_video);
        }
    }
}
