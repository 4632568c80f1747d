/*
 * Binds a list of ChannelDataBean items to RecyclerView cells that each show a title and a remote
 * image. Tapping either one opens the play screen through the activity's NavController, passing
 * along the item and the channel. The image URL is built from Constant.BASE_URL, the channel's
 * entry in Constant.CHANNEL_DATA_PATH and the item id. getMList hands the backing list to callers
 * as the same object. The mutation methods change that list and then report the change, so
 * RecyclerView's idea of the rows stays in step with it.
 */
package com.galnetro.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnetro.R;
import com.galnetro.bean.ChannelDataBean;
import com.galnetro.until.Constant;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> {
    /**
     * Backing list. setAllData replaces this object, and getMList returns it as is, so any change
     * made to it from outside must be followed by a notify call.
     */
    private List<ChannelDataBean> mList;
    /**
     * Key into Constant.CHANNEL_DATA_PATH for image URLs; it is also handed to the play screen
     * under "channel".
     */
    private String channel;
    /**
     * Cast to AppCompatActivity when a row is tapped, so it must be an activity that hosts
     * nav_host_fragment_activity_main; it is also the Glide context used when rows are recycled.
     */
    private Context mContext;
    /**
     * Used only to post item-change notifications onto the main thread's queue.
     */
    private RecyclerView mRecyclerView;


    public TabAdapter(List<ChannelDataBean> mList, String channel, Context mContext, RecyclerView mRecyclerView) {
        this.mList = mList;
        this.channel = channel;
        this.mContext = mContext;
        this.mRecyclerView = mRecyclerView;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,  final int positionAll) {

        getItemViewType(positionAll);


        if (!(holder instanceof ViewHolder)) {
            return;
        }

        holder.textView.setText(mList.get(positionAll).getItemTitle());
        // For example, with a channel whose path entry is P and an item id of 12, the URL is
        // BASE_URL followed by "single/P/12.jpg".
        String imgUrl = Constant.BASE_URL + "single/" + Constant.CHANNEL_DATA_PATH.get(channel) + "/" + mList.get(positionAll).getItemId() + ".jpg";
        Glide.with(holder.itemView.getContext()).load(imgUrl).into(holder.imageView);
        // The position is read at tap time instead of being captured from positionAll, because
        // rows can shift after binding. NO_POSITION means the row is being removed or is not laid
        // out, so the tap is ignored.
        holder.textView.setOnClickListener(view -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                ChannelDataBean clickedItem = mList.get(position);
                NavController navController = Navigation.findNavController((AppCompatActivity) mContext, R.id.nav_host_fragment_activity_main);
                Bundle bundle = new Bundle();
                bundle.putParcelable("item", clickedItem);
                bundle.putString("channel", channel);
                // Both tap targets send index 0 along with the item and the channel.
                bundle.putInt("index", 0);
                navController.navigate(R.id.action_navigation_kanshu_to_playFragment, bundle);

            }
        });

        holder.imageView.setOnClickListener(view -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                ChannelDataBean clickedItem = mList.get(position);
                NavController navController = Navigation.findNavController((AppCompatActivity) mContext, R.id.nav_host_fragment_activity_main);
                Bundle bundle = new Bundle();
                bundle.putParcelable("item", clickedItem);
                bundle.putString("channel", channel);
                bundle.putInt("index", 0);
                navController.navigate(R.id.action_navigation_kanshu_to_playFragment, bundle);

            }
        });

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
             textView = itemView.findViewById(R.id.item_text);
             imageView  = itemView.findViewById(R.id.item_image);
        }


    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.imageView != null) {
            // Clearing cancels any pending load for this cell, so an image that arrives late
            // cannot land in a row that has been reused for another item.
            Glide.with(mContext).clear(holder.imageView);
        }
    }

    public int getMListSize() {
        return mList.size();
    }


    public List<ChannelDataBean> getMList() {
        return mList;
    }

    /**
     * The list is changed and the removal reported at once, so the adapter's count always matches
     * the count RecyclerView knows.
     */
    public void removeData(int position) {
        // The list is changed before the notify call, so getItemCount already reflects the removal
        // when RecyclerView asks for it.
        mList.remove(position);
        notifyItemRemoved(position);
    }


    public void removeAllData(int position) {
        // The size is read before clearing, because the removed range has to cover every row
        // RecyclerView still shows.
        int oldSize = mList.size();
        mList.clear();

        notifyItemRangeRemoved(0,  oldSize );
    }

    //更新一个item的数据
    public void updateData(int position, ChannelDataBean channelDataBean) {
        mList.set(position, channelDataBean);
        // The notification is posted to the RecyclerView's queue, so it runs on the main thread
        // after the current work instead of immediately.
        mRecyclerView.post(() -> notifyItemChanged(position));
    }

    /**
     * Replaces the first item whose getItemId equals the given bean's id, and nothing changes when
     * no id matches. Because the comparison is made with equals on the argument's id, that id must
     * be non-null.
     */
    public void updateData(ChannelDataBean channelDataBean) {
        for (int i = 0; i < mList.size(); i++) {
            if (channelDataBean.getItemId().equals(mList.get(i).getItemId())) {
                updateData(i, channelDataBean);
                int finalI = i;
                mRecyclerView.post(() -> notifyItemChanged(finalI));
                break;
            }
        }

    }


    /**
     * This swaps in the new list object itself and tells the RecyclerView that the whole list
     * changed, so a list that shrinks or grows is shown as it is.
     */
    public void setAllData(List<ChannelDataBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();

    }
    /**
     * When the old list is non-empty, its contents are replaced in place, and a removal of the old
     * range is reported at once, followed by an insertion of the new size.
     */
    public void updateAllData(List<ChannelDataBean> mList) {
        int oldSize = this.mList.size();
        // When the old list is empty, the caller's list object itself becomes the backing list
        // through setAllData. In the other branch the adapter keeps its own list object, so a list
        // earlier returned by getMList stays the live one.
        if(oldSize == 0 ) {
            setAllData(mList);
        } else {
            this.mList.clear();
            this.mList.addAll(mList);
            notifyItemRangeRemoved(0, oldSize);
            notifyItemRangeInserted(0, mList.size());
        }
    }


}
