package com.galnetro.ui.bookmark;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.galnetro.R;
import com.galnetro.bean.QApp;
import com.galnetro.databinding.FragmentBookmarkBinding;
import com.galnetro.db.RoomDB;
import com.galnetro.db.tbl.BookmarkTbl;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends Fragment {

    private FragmentBookmarkBinding binding;
    private QApp qApp;
    private BookmarkAdapter bookmarkAdapter;
    private AdView adView;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentBookmarkBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        //空タイトルのダミー行で「データなし」を表示する
        List<BookmarkTbl> dataList = new ArrayList<>();
        // The placeholder has an empty title so the adapter shows the "no data" text until real
        // rows arrive. It relies on the adapter's reference check matching this literal.
        dataList.add(new BookmarkTbl(null,null,null,null,0,null,"",0));
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bookmarkAdapter = new BookmarkAdapter(dataList);
        recyclerView.setAdapter(bookmarkAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // The database is read off the main thread. The result is handed back to the UI thread
        // because the adapter must only change there.
        new Thread(() -> {
            try {
                List<BookmarkTbl> bookmarkListSelect = RoomDB.getInstance(getActivity()).bookmarkDao().getAll();
                System.out.println("bookmarkListSelect.size() = "+bookmarkListSelect.size());
                // getActivity() can be null if the fragment has already detached when the query
                // ends. The resulting exception is caught below and only printed.
                getActivity().runOnUiThread(()->{
                    // An empty result keeps the placeholder row, so an empty table still shows "no
                    // data".
                    if (bookmarkListSelect.size() != 0) {
                        //データをadapterに渡す
                        bookmarkAdapter.updateData(bookmarkListSelect);
                    }
                });

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }).start();
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The shared activity toolbar is reset for this screen: no back icon, the app name as
            // title, and the exit button shown.
            toolbar.setNavigationIcon(null);
            toolbar.setTitle(getString(R.string.appName));
            toolbar.setPadding(10, 0, 10, 0);
            TextView title = requireActivity().findViewById(R.id.title);
            title.setText(getString(R.string.titleBookmark));
            ImageView exitButton = requireActivity().findViewById(R.id.exit_button);
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(v-> getActivity().finish());
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The banner is shown only when showAd is "1" and an ad code is set. Otherwise the
        // container stays INVISIBLE, so it still takes up its layout space.
        qApp = (QApp) getActivity().getApplication();
        //広告表示設定
        if(qApp!=null && qApp.getShowAd()!=null && qApp.getShowAd().equals("1") && qApp.getAdCode()!=null && !qApp.getAdCode().equals("")){
            binding.adViewContainer.setVisibility(View.VISIBLE);
            loadBanner(binding.adViewContainer,qApp.getAdCode());
        } else {
            binding.adViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The AdView outlives the view and is only released here. After the view is recreated,
        // loadBanner reuses the same AdView and adds it to a new container.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * 设置Google广告
     */
    private void loadBanner(LinearLayout adContainerView, String adCode) {
        // Set the ad unit ID and ad size
        if(adView==null) {
            // The AdView is created and sized once. On later onStart calls it only issues a new
            // request, after moving into a new container if the view was made again.
            adView = new AdView(getContext());
            adView.setId(R.id.google_ad);
            adContainerView.addView(adView);
            adView.setAdUnitId(adCode);
            AdSize adSize = getAdSize(adContainerView);
            adView.setAdSize(adSize);
        } else if (adView.getParent() != adContainerView) {
            // The view was made again: the AdView moves from the old container to the new one.
            ((ViewGroup) adView.getParent()).removeView(adView);
            adContainerView.addView(adView);
        }
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });
    }

    /**
     *  Determine the adaptive ad size.
     */
    private AdSize getAdSize(LinearLayout adContainerView) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display =getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // The container width is 0 before layout. In that case the full screen width is used
        // instead.
        float adWidthPixels = adContainerView.getWidth();
        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // The width is converted from pixels to dp for the adaptive size, for example 1080 px at
        // density 2.75 gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }
}
