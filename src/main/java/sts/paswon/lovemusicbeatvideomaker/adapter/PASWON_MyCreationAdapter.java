/*
 * Grid adapter listing saved videos as thumbnail tiles with a centered play button. Paths and
 * names are copied into static lists that every instance shares. Taps on a tile or its button call
 * onItemClick(position) on the context. The context must therefore be a PASWON_CreationActivity,
 * or the cast fails at click time.
 */
package sts.paswon.lovemusicbeatvideomaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import sts.paswon.lovemusicbeatvideomaker.PASWON_CreationActivity;
import sts.paswon.lovemusicbeatvideomaker.R;

public class PASWON_MyCreationAdapter extends BaseAdapter {
    private final Context mContext;
    LayoutInflater inflater;
    /**
     * Static, so a newer adapter instance replaces the data seen through any older one.
     */
    public static ArrayList<String> videoList = new ArrayList();
    public static ArrayList<String> videoNameList = new ArrayList();

    ImageLoader imgLoader;

    int w, h;

    public PASWON_MyCreationAdapter(Context context, ImageLoader il, ArrayList<String> videoPaths, ArrayList<String> videoNames) {
        mContext = context;
        imgLoader = il;
        inflater = LayoutInflater.from(mContext);
        // Clearing before addAll makes each construction replace the lists rather than append to
        // them.
        if (videoList.size() != 0) {
            videoList.clear();
        }
        if (videoNameList.size() != 0) {
            videoNameList.clear();
        }
        videoList.addAll(videoPaths);
        videoNameList.addAll(videoNames);
        // A tile is half the screen wide and twice that minus 160 tall. For a 1080-pixel-wide
        // screen, w = 540 and h = 920, and each tile becomes 525×905 after the 15-pixel inset
        // below.
        w = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        h = w * 2 - 160;
    }

    public int getCount() {
        return videoList.size();
    }

    public Object getItem(int position) {
        return videoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.paswon_row_myvideo, parent, false);
            // Size is applied only on inflation; recycled rows keep the params set here.
            vi.setLayoutParams(new AbsListView.LayoutParams(w - 15, h - 15));
            holder.ivVideoThumb = vi.findViewById(R.id.ivVideoThumb);
            holder.play_btn = vi.findViewById(R.id.play_btn);

            vi.setTag(holder);

        } else {

            holder = (ViewHolder) vi.getTag();

        }

        String path = videoList.get(position).toString();
        // The absolute path is turned into a file URI string, which Glide then loads,
        // center-cropped, into the thumbnail.
        Uri uri = Uri.parse("file://" + path);


        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.colorAccent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        // The play button is a square 77/1080 of the screen width (77 px at 1080 wide), centered
        // in the tile, and is resized on every bind.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 77 / 1080, mContext.getResources().getDisplayMetrics().widthPixels * 77 / 1080);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.play_btn.setLayoutParams(lp);

        Glide.with(this.mContext).
                load(uri.toString())
                .centerCrop()
                .placeholder(R.color.colorAccent)
                .into(holder.ivVideoThumb);
        // Listeners are set again on each bind so that a recycled row reports its current
        // position; the tile and the button report the same position.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PASWON_CreationActivity) mContext).onItemClick(position);
            }
        });
        holder.play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PASWON_CreationActivity) mContext).onItemClick(position);
            }
        });
        return vi;
    }

    private class ViewHolder {
        ImageView ivVideoThumb, play_btn;


    }
}
