/*
 * Shows saved bookmarks as RecyclerView rows with a cover image, title, item count and last-read
 * info. Rows are inflated from list_item, their views are looked up once in ViewHolder, and
 * onBindViewHolder fills them by position. The list is held by reference and swapped whole by
 * updateData, which redraws every row. A single entry whose title is the empty string stands for
 * "no bookmarks" and only shows the no-data text. Tapping a real row opens the player at the
 * bookmark's saved page.
 */
package com.galnetro.ui.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnetro.R;
import com.galnetro.bean.ChannelDataBean;
import com.galnetro.db.tbl.BookmarkTbl;
import com.galnetro.until.Constant;

import java.text.SimpleDateFormat;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

    /**
     * Replaced wholesale by updateData; its size is the row count, so the placeholder list yields
     * one row.
     */
    private List<BookmarkTbl> dataList;

    public BookmarkAdapter(List<BookmarkTbl> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // データのバインディング
        if (dataList.size() == 1 && dataList.get(0).getTitle() == "") {
            // Only the title is set here; the image, count and last-read views keep whatever the
            // layout or an earlier binding left in them.
            holder.textViewTitle.setText(R.string.bookNoData);
        } else {
            BookmarkTbl bookmarkInfo = dataList.get(position);
            holder.textViewTitle.setText(bookmarkInfo.getTitle());
            Context context = holder.itemView.getContext();
            holder.textViewCount.setText(context.getString(R.string.itemCount, bookmarkInfo.getCount()));
            // A bookmark never read shows "-" instead of a page and time.
            if(bookmarkInfo.getLastReadTime() == null) {
                holder.textViewLastRecord.setText("-");
            } else {
                // Fills the lastRead string with the stored page and the time formatted as, for
                // example, 2020/01/31 13:05:09.
                holder.textViewLastRecord.setText(holder.itemView.getContext().getString(R.string.lastRead, bookmarkInfo.getLastReadIndex(), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(bookmarkInfo.getLastReadTime())));
            }
            // Builds the cover address from the channel's mapped path and the item id. For a
            // channel mapped to "p" and id 12, it gives BASE_URL + "single/p/12.jpg".
            String url = Constant.BASE_URL + "single/"+Constant.CHANNEL_DATA_PATH.get(bookmarkInfo.getChannel())+"/"+ bookmarkInfo.getId() +".jpg";
            Glide.with(holder.itemView.getContext()).load(url).into(holder.imageView);
            // クリックイベント
            holder.itemView.setOnClickListener(v -> {
                // The cast needs the row's context to be the hosting activity, since the nav host
                // fragment is looked up there.
                NavController navController = Navigation.findNavController((AppCompatActivity) v.getContext(), R.id.nav_host_fragment_activity_main);
                Bundle bundle = new Bundle();
                ChannelDataBean channelDataBean = new ChannelDataBean();
                channelDataBean.setItemId(bookmarkInfo.getId());
                channelDataBean.setItemTitle(bookmarkInfo.getTitle());
                channelDataBean.setItemCount(bookmarkInfo.getCount());
                // The player receives the item id, title and count under "item", the channel under
                // "channel", and the resume position under "index" (zero-based; the stored page is
                // one-based).
                bundle.putParcelable("item", channelDataBean);
                bundle.putString("channel", bookmarkInfo.getChannel());
                bundle.putInt("index", bookmarkInfo.getLastReadIndex() - 1);
                navController.navigate(R.id.action_navigation_bookmark_to_playFragment, bundle);
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Every row is rebound, so switching from the placeholder to real data updates the whole list
     * at once.
     */
    public void updateData(List<BookmarkTbl> newDataList) {
        this.dataList = newDataList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textViewTitle;
        TextView textViewAuthor;
        TextView textViewCount;
        TextView textViewLastRecord;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            textViewTitle = itemView.findViewById(R.id.item_title);
            textViewAuthor = itemView.findViewById(R.id.item_author);
            textViewCount = itemView.findViewById(R.id.item_count);
            textViewLastRecord = itemView.findViewById(R.id.item_last_record);
        }
    }
}
