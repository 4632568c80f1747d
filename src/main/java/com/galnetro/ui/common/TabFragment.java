/*
 * Shows one channel's items in a wrapping Flexbox grid, with pull-to-refresh, a scroll-to-top
 * button, a title filter in the search box and an optional banner ad. getChannelData fetches the
 * channel as plain text with Retrofit and RxJava and parses each line into a bean. Each successful
 * load attaches a new TabAdapter and rebuilds channelDataBeanListBak, which the search box filters
 * before pushing the result into the adapter with setAllData. The ad is set up 800 ms after the
 * view is created, and only when the application object reports showAd as "1" along with a
 * non-empty ad code. The AdView field survives view recreation and is freed in onDestroy.
 */
package com.galnetro.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.galnetro.R;
import com.galnetro.bean.ChannelDataBean;
import com.galnetro.bean.QApp;
import com.galnetro.databinding.FragmentTabBinding;
import com.galnetro.until.ApiService;
import com.galnetro.until.Constant;
import com.galnetro.until.NetUntil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class TabFragment extends Fragment {
    private FragmentTabBinding binding;
    private QApp qApp;

    /**
     * Channel key read from the arguments; it serves as the toolbar title and as the key into
     * Constant.CHANNEL_DATA_PATH.
     */
    private String channel;

    private AdView adView;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the fragment. Its delayed ad task is dropped in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Unfiltered copy of the latest load. Every filter pass starts from it, so narrowing what the
     * adapter shows never loses items.
     */
    private List<ChannelDataBean> channelDataBeanListBak;

    /**
     * Null until the first successful load, which the search filter checks for; each later load
     * replaces it.
     */
    private TabAdapter tabAdapter;
    /** The running channel request; it is disposed with the view. */
    private Disposable channelDisposable;

    /**
     * Bundle key under which newInstance stores the channel and onCreate reads it back.
     */
    private static final String ARG_CHANNEL = "param1";

    /**
     * The channel travels in the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static TabFragment newInstance(String channel) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL, channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channel = getArguments().getString(ARG_CHANNEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentTabBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        RecyclerView mRecyclerView = binding.recyclerView;
        // ROW with WRAP fills each line with cells left to right and wraps onto the next line;
        // SPACE_AROUND shares each line's leftover width around its cells.
        FlexboxLayoutManager mLayoutManager = new FlexboxLayoutManager(getContext());
        mLayoutManager.setFlexDirection(FlexDirection.ROW);
        mLayoutManager.setFlexWrap(FlexWrap.WRAP);
        mLayoutManager.setJustifyContent(JustifyContent.SPACE_AROUND);
        mRecyclerView.setLayoutManager(mLayoutManager);
        final SwipeRefreshLayout swipeRefreshLayout = binding.swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getChannelData(channel);
        });
        // A pull reloads the whole channel, and every newly created view also starts one load
        // here.
        getChannelData(channel);

        // 设置按钮点击事件
        binding.fabScrollToTop.setOnClickListener(view -> {
            mRecyclerView.smoothScrollToPosition(0); // 滑动到顶部
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                FlexboxLayoutManager layoutManager = (FlexboxLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The button shows once the first visible item is past position 5: a first visible
                // item of 6 shows it, and 5 hides it.
                if (firstVisibleItemPosition > 5) {
                    binding.fabScrollToTop.show();
                } else {
                    binding.fabScrollToTop.hide();
                }
            }
        });

        binding.searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 文本变化前
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本发生变化时
                if (s.length() > 0) {
                    // 文本不为空，显示删除图标

                    binding.searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.ic_clear_black_24dp
                    ), null);
                } else {
                    // 文本为空，隐藏删除图标
                    binding.searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter does nothing until a load has filled the backup and created an
                // adapter.
                List<ChannelDataBean> temp = new ArrayList<>();
                if( channelDataBeanListBak != null && channelDataBeanListBak.size() > 0 && tabAdapter != null) {

                    for (ChannelDataBean channelDataBean : channelDataBeanListBak) {
                        // Matching is a case-sensitive substring test on the title: "ab" matches
                        // "cab" but not "Ab".
                        if (channelDataBean.getItemTitle().contains(s.toString())) {
                            temp.add(channelDataBean);
                        }
                    }
                    if (s.toString().equals("")) {
                        temp.clear();
                        temp.addAll(channelDataBeanListBak);
                    }
                    // A freshly built list is handed over, so the adapter never holds the backup
                    // list itself, and later filtering or removals cannot shrink the backup.
                    tabAdapter.setAllData(temp);
                }
            }
        });

        // 监听删除图标的点击事件
        binding.searchBox.setOnClickListener(view -> {
            // getCompoundDrawables returns the left, top, right and bottom drawables in that
            // order, so index 2 is the clear icon set in onTextChanged.
            Drawable drawableEnd = binding.searchBox.getCompoundDrawables()[2]; // 删除图标
            if (drawableEnd != null) {
                int drawableWidth = drawableEnd.getBounds().width(); // 删除图标宽度
                int deleteDrawableStartX = binding.searchBox.getWidth() - binding.searchBox.getPaddingRight() - 50; // 删除图标区域起始 x 坐标，-50 为自定义的图标点击范围
                if (deleteDrawableStartX <= binding.searchBox.getWidth()) {
                    // 点击了删除图标
                    binding.searchBox.setText("");
                    // Clearing the text also fires afterTextChanged with an empty query, which
                    // restores the full backup into the adapter.
                    binding.searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        // 判断键盘是否打开
                        boolean isOpen = manager.isActive(binding.searchBox);
                        if ( isOpen ) {
                            // 关闭键盘
                           manager.hideSoftInputFromWindow(binding.searchBox.getWindowToken(), 0);

                        }
                    }

                }
            }
        });

        // The toolbar, title and exit button belong to the activity, so this setup changes chrome
        // that other pages share.
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);  // 移除导航图标
            toolbar.setTitle(getString(R.string.appName));

            // These padding values are raw pixels, not dp.
            toolbar.setPadding(10, 0, 10, 0);
            // 获取自定义标题 TextView 并设置标题
            TextView titleTextView = requireActivity().findViewById(R.id.title);
            titleTextView.setText(channel);
            ImageView exitView = requireActivity().findViewById(R.id.exit_button);
            exitView.setVisibility(View.VISIBLE);
            exitView.setOnClickListener(v1 -> {
                // 关闭应用程序
                getActivity().finish();
            });

        }


        //start ADS
        handler.postDelayed(() -> {
            // The delayed task can run after the fragment has been detached or its view destroyed,
            // so it checks both before touching binding.
            if (!isAdded() || getView() == null) {
                return;
            }

            qApp = (QApp) getActivity().getApplication();
            // Both settings come from the application object; a missing showAd or ad code hides
            // the container.
            if (qApp != null && qApp.getShowAd() != null && qApp.getShowAd().equals("1")) {

                if (qApp.getAdCode() != null && !qApp.getAdCode().equals("")) {
                    binding.adViewContainer.setVisibility(View.VISIBLE);
                    loadBanner(binding.adViewContainer, qApp.getAdCode());
                } else {
                    // INVISIBLE keeps the container's space in the layout, whereas GONE would
                    // collapse it.
                    binding.adViewContainer.setVisibility(View.INVISIBLE);
                }

            } else {
                binding.adViewContainer.setVisibility(View.INVISIBLE);
            }
        }, 800);


        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // The AdView outlives any single view, so it is destroyed here together with the fragment
        // rather than in onDestroyView. Removing all handler messages keeps the delayed ad task
        // from running after this point.
        if (adView != null) {
          adView.destroy();
          adView = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (channelDisposable != null) {
            // Disposing the subscription stops onNext and onError from updating a view that no
            // longer exists.
            channelDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shown page names its channel; neighbouring pages' views may be made after it.
        TextView titleTextView = requireActivity().findViewById(R.id.title);
        titleTextView.setText(channel);
        // The fragment drives the AdView's lifecycle: it resumes here and pauses in onPause.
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

    private void getChannelData(String channel) {
        // The spinner starts before every request, whether the initial load or a pull, and is
        // stopped in onNext or onError.
        binding.swipeRefreshLayout.setRefreshing(true); // 显示刷新图标

        System.out.println("请求中 ChannelData :" + channel);
        Retrofit retrofit = NetUntil.createRetrofit();
        // The channel maps to a path segment, and the file requested is that segment plus ".txt":
        // a segment "abc" requests "abc.txt".
        String cn = Constant.CHANNEL_DATA_PATH.get(channel);
        String fn = cn + ".txt";

        ApiService apiService = retrofit.create(ApiService.class);
        Observable<String> call = apiService.getChannelDataApi(cn, fn);
        // The request runs on the io scheduler, and its results are delivered on the main thread,
        // where views may be touched.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        System.out.println("onSubscribe ChannelData");
                        // Kept so that onDestroyView can cancel the request; a refresh overwrites
                        // it with the newest subscription.
                        channelDisposable = d;
                    }

                    @Override
                    public void onNext(String response) {
                        System.out.println("onNext ChannelData");

                        List<ChannelDataBean> tmp = new ArrayList<>();
                        // An empty body is shown as a single placeholder row instead of an empty
                        // grid.
                        if (response.length() == 0) {
                            ChannelDataBean channelDataBean = new ChannelDataBean();
                            channelDataBean.setItemId("001");
                            channelDataBean.setItemTitle("No Data");
                            channelDataBean.setItemCount(1);
                            tmp.add(channelDataBean);
                        } else {
                            // Carriage returns are stripped first, so CRLF line endings split the
                            // same way as LF.
                            response = response.replace("\r", "");
                            String[] lines = response.split("\n");

                            // Each line is "id_title_count"
                            for (String line : lines) {
                                // For example, "12_Some title_3" gives id "12", title "Some title"
                                // and count 3.
                                String[] parts = line.split("_");
                                ChannelDataBean channelDataBean = new ChannelDataBean();
                                channelDataBean.setItemId(parts[0]);
                                channelDataBean.setItemTitle(parts[1]);
                                channelDataBean.setItemCount(Integer.parseInt(parts[2]));
                                System.out.println(channelDataBean);
                                tmp.add(channelDataBean);
                            }
                        }
                        // Each load builds a new adapter over tmp and attaches it, replacing the
                        // previous adapter together with its list.
                        tabAdapter = new TabAdapter(tmp, channel, getActivity(), binding.recyclerView);
                        binding.recyclerView.setAdapter(tabAdapter);
                        // The backup is a separate list from the adapter's, so the filter's
                        // setAllData calls never change it.
                        channelDataBeanListBak = new ArrayList<>();
                        for (ChannelDataBean channelDataBean : tmp) {
                            channelDataBeanListBak.add(channelDataBean.clone());
                        }
                        if (binding.swipeRefreshLayout.isRefreshing()) {
                            binding.swipeRefreshLayout.setRefreshing(false); // 隐藏刷新图标
                        }


                        // Invalidation and relayout are posted so they run after the adapter swap
                        // has been handled.
                        binding.recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                binding.recyclerView.invalidate();
                                binding.recyclerView.requestLayout();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("ChannelData onError");
                        System.out.println(e);
                        // A failed load leaves the previous adapter and backup in place; only the
                        // spinner is stopped.
                        if (binding.swipeRefreshLayout.isRefreshing()) {
                            binding.swipeRefreshLayout.setRefreshing(false); // 隐藏刷新图标
                        }
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("ChannelData 请求完成");

                    }
                });
    }

    private void loadBanner(LinearLayout adContainerView, String adCode) {
        // Returns when the fragment is detached, because the AdView needs a context.
        if (getContext() == null) {
            return;
        }
        // The AdView is created and added only once. Later calls only request a new ad into it,
        // after moving it into a new container if the view was made again.
        if (adView == null) {
            adView = new AdView(getContext());
            adView.setId(R.id.google_ad);
            adContainerView.addView(adView);
            // The unit id and size are set only when the AdView is created, and later calls reuse
            // them.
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

        // Set an AdListener for the AdView.
         adView.setAdListener(
                 new AdListener() {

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
        }  );
     }

     /**
      * Picks an anchored adaptive banner size, for the current orientation, whose width in dp
      * matches the container or, before layout, the screen.
      */
     private AdSize getAdSize(LinearLayout adContainerView) {
         // Determine the screen width (less decorations) to use for the ad width.
         Display display = getActivity().getWindowManager().getDefaultDisplay();
         DisplayMetrics outMetrics = new DisplayMetrics();
         display.getMetrics(outMetrics);

         float density = outMetrics.density;

         float adWidthPixels = adContainerView.getWidth();

         // If the ad hasn't been laid out, default to the full screen width.
         if (adWidthPixels == 0) {
             adWidthPixels = outMetrics.widthPixels;
         }

         // Pixels are turned into dp by dividing by density: 1080 px at density 3.0 gives 360 dp.
         int adWidth = (int) (adWidthPixels / density);

         // Get adaptive ad size and return for setting on the ad view.
         return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
     }
}
