/*
 * ListView adapter showing each string of the given array as a song row, drawn in the font file
 * whose asset path is R.string.font_file. The array is kept by reference, so changes to its
 * entries appear as rows are rebound.
 */
package sts.paswon.lovemusicbeatvideomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sts.paswon.lovemusicbeatvideomaker.R;

public class PASWON_SongAdapter extends BaseAdapter {


    Context mContext;
    String listContent[];

    public PASWON_SongAdapter(Context context, String listContent[]) {
        this.mContext = context;
        this.listContent = listContent;
    }

    public int getCount() {
        // One row per array element; the length is fixed once the array exists.
        return listContent.length;
    }

    public Object getItem(int position) {
        return listContent[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;

        if (vi == null) {
            holder = new ViewHolder();
            vi = LayoutInflater.from(mContext).inflate(R.layout.paswon_row_song, parent, false);
            holder.song_name = vi.findViewById(R.id.song_name);
            // The typeface is loaded from assets only when a row is inflated; recycled rows keep
            // theirs.
            Typeface fontBold1 = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_file));
            holder.song_name.setTypeface(fontBold1);
            holder.song_icon = vi.findViewById(R.id.song_icon);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        String oneData = listContent[position];

        holder.song_name.setText(oneData);


        return vi;
    }

    private static class ViewHolder {
        TextView song_name;
        ImageView song_icon;
    }

}
