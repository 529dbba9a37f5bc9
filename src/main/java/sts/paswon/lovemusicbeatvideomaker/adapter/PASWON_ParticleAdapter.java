/*
 * RecyclerView adapter showing particle thumbnails from the app's "vid_thumb" assets folder, one
 * per name in the list it was given. Items are fixed squares scaled to screen width. A tap calls
 * onParticleClick(position) on the owning PASWON_PreviewActivity. The constructor takes that
 * activity type, so the cast in the click handler holds.
 */
package sts.paswon.lovemusicbeatvideomaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import sts.paswon.lovemusicbeatvideomaker.PASWON_PreviewActivity;
import sts.paswon.lovemusicbeatvideomaker.R;

public class PASWON_ParticleAdapter extends RecyclerView.Adapter<PASWON_ParticleAdapter.MyViewHolder> {
    /**
     * The names are copied at construction, so later changes to the caller's list are not shown
     * unless a new adapter is made.
     */
    ArrayList<String> photoartList = new ArrayList();
    private LayoutInflater mInflater;
    public Context mContext;

    ImageLoader imgLoader;
    int width, height;

    public PASWON_ParticleAdapter(PASWON_PreviewActivity context, List<String> mDataSet, ImageLoader imgLoader) {
        this.mInflater = LayoutInflater.from(context);
        photoartList.addAll(mDataSet);
        this.mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        this.imgLoader = imgLoader;
    }

    public PASWON_ParticleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paswon_row_particle, parent, false);

        // Each item is a square 150/1080 of the screen width, with 10/1080 side margins. At 720
        // pixels wide that gives 100 px items and 6 px margins (7200/1080 = 6.7, truncated).
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 150 / 1080, mContext.getResources().getDisplayMetrics().widthPixels * 150 / 1080);
        layoutParams.setMargins(mContext.getResources().getDisplayMetrics().widthPixels * 10 / 1080, 0, mContext.getResources().getDisplayMetrics().widthPixels * 10 / 1080, 0);
        view.setLayoutParams(layoutParams);
        return new PASWON_ParticleAdapter.MyViewHolder(view);
    }

    public void onBindViewHolder(final PASWON_ParticleAdapter.MyViewHolder holder, final int listPosition) {


        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        imgLoader.displayImage("assets://vid_thumb"  +  "/" + photoartList.get(listPosition), holder.particle_icon, options);

        // The listener captures listPosition as it was at bind time; it is refreshed on every
        // bind.
        holder.particle_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((PASWON_PreviewActivity) mContext).onParticleClick(listPosition);
            }
        });


    }


    public int getItemCount() {
        return photoartList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView particle_icon;

        public MyViewHolder(View view) {
            super(view);
            particle_icon = view.findViewById(R.id.particle_icon);
        }


    }
}
