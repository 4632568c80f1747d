/*
 * Builds the read tab's pager. The channel names are copied into a list once, and both the page
 * adapter and the tab labels index that list by position, so page n and tab n name the same
 * channel.
 */
package com.galnetro.ui.kanshu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;
import com.galnetro.databinding.FragmentKanshuBinding;
import com.galnetro.ui.common.TabFragment;
import com.galnetro.until.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The read tab: one page per channel of Constant.CHANNEL_DATA_PATH, in its order. Each page is a
 * TabFragment, which also sets the toolbar.
 */
public class KanshuFragment extends Fragment {

    private FragmentKanshuBinding binding;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentKanshuBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        //栏目名称，按照配置的顺序
        List<String> channels = new ArrayList<>(Constant.CHANNEL_DATA_PATH.keySet());
        // FragmentStateAdapter creates each page's fragment only when the pager needs it and ties
        // it to this fragment's lifecycle; position 0 is the first key put in the map, Novels.
        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return TabFragment.newInstance(channels.get(position));
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }
        });
        // Attached after setAdapter, because TabLayoutMediator needs an adapter when it attaches;
        // it then creates one tab per page.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager,
                (tab, position) -> tab.setText(channels.get(position))).attach();
        return root;
    }
}
