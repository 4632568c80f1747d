/*
 * Downloads one item's PDF into the app cache and shows it in a PDF view, with a floating menu to
 * bookmark the item, rotate the screen or go full screen, and an optional banner ad. onCreate
 * reads the item, channel and start page from the arguments and looks up the item's bookmark row
 * on a background thread. onCreateView builds the download URL, starts loadRemotePDF on its own
 * thread, sets up the host activity's shared toolbar and adds three action buttons to the
 * SpeedDialView at positions 0, 1 and 2. Each page change in the viewer queues a save of the read
 * position on a single-thread executor. The bookmark fields are volatile because background
 * threads write them and the main thread reads them; onStart decides whether to show the ad, and
 * onDestroy releases the ad, the cached file and the executor.
 */
package com.galnetro.ui.common;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.galnetro.R;
import com.galnetro.bean.ChannelDataBean;
import com.galnetro.bean.QApp;
import com.galnetro.databinding.FragmentPlayBinding;
import com.galnetro.db.RoomDB;
import com.galnetro.db.dao.BookmarkDao;
import com.galnetro.db.tbl.BookmarkTbl;
import com.galnetro.until.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two must stay in step.
     */
    private static final String ARG_ITEM = "item";                //项目数据
    private static final String ARG_CHANNEL = "channel";          //栏目
    private static final String ARG_INDEX = "index";              //游标

    /**
     * Inflated in onCreateView. The bookmark lookup in onCreate checks it for null because that
     * lookup can finish before any view exists.
     */
    private FragmentPlayBinding binding;

    //私有变量定义
    private ChannelDataBean channelDataBean;
    /**
     * Used twice: looked up in Constant.CHANNEL_DATA_PATH to build the URL folder and the cache
     * file name, and stored with the item id as the key of the bookmark row.
     */
    private String channel;
    /**
     * Zero-based page the viewer opens on through defaultPage; stays 0 when the fragment has no
     * arguments.
     */
    private int index = 0;
    /**
     * Flipped by the full-screen action before toggleFullScreen is called; the action's icon and
     * label follow its new value.
     */
    private boolean isFullScreen = false;
    /**
     * Set by the rotate action and saved in onSaveInstanceState, so onResume, in this instance or
     * one recreated after the rotation, sets the toolbar up again once and then clears the flag.
     */
    private boolean setToolbarFlg = false;
    /**
     * The cache file is named after the channel folder and item id. When it already exists, the
     * download is skipped and it is shown. A failed download and onDestroy delete it.
     */
    File pdfFile = null;
    /**
     * Assigned in onStart from the application object; supplies the show-ad flag and the ad unit
     * code.
     */
    private QApp qApp;

    //书签变量
    private volatile int bookmarkIcon = 0;
    /**
     * Together with bookmarkIcon this is the state of the bookmark button; both stay at their
     * empty defaults until the lookup in onCreate finishes. The click handler decides from this
     * text alone: if it equals the add-bookmark string the click stores mark "1", otherwise "0".
     */
    private volatile String bookmarkText = "";


    // 广告控件
    private AdView adView;
    /** Saves the read position off the main thread, one page change after another. */
    private final ExecutorService pageExecutor = Executors.newSingleThreadExecutor();

    /**
     * The framework recreates fragments through this no-argument constructor, so state travels
     * only through the arguments bundle set in newInstance.
     */
    public PlayFragment() {
    }

    /**
     * Puts the item as a Parcelable, the channel and the start page into the arguments, which
     * survive recreation; onCreate reads them back.
     */
    public static PlayFragment newInstance(ChannelDataBean channelDataBean, String channel, int index) {
        PlayFragment fragment = new PlayFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, channelDataBean);
        args.putString(ARG_CHANNEL, channel);
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            channelDataBean = getArguments().getParcelable(ARG_ITEM);
            channel = getArguments().getString(ARG_CHANNEL);
            index = getArguments().getInt(ARG_INDEX);
        }
        // Only a saved state carries the toolbar flag; a fresh start keeps it false.
        if (bundle != null) {
            setToolbarFlg = bundle.getBoolean("setToolbarFlg");
        }

        //查询书签数据以判断
        new Thread(()->{
            try {
                RoomDB db = RoomDB.getInstance(getActivity());
                // The row is keyed by channel and item id; null means the item has never been
                // bookmarked or read here.
                BookmarkTbl bookmarkTbl = db.bookmarkDao().getOneByKey(channel, channelDataBean.getItemId());
                //0:未设置，1：设置
                if(bookmarkTbl !=null) {
                    // Mark "1" means bookmarked, so the button offers removal; any other mark,
                    // like a missing row, offers adding.
                    if(bookmarkTbl.getMark().equals("1")){
                        bookmarkIcon = R.drawable.baseline_bookmark_remove_24db;
                        bookmarkText = getString(R.string.subtractBookmark);
                    }else{
                        bookmarkIcon = R.drawable.baseline_bookmark_add_24db;
                        bookmarkText = getString(R.string.addBookmark);
                    }
                } else{
                    bookmarkIcon = R.drawable.baseline_bookmark_add_24db;
                    bookmarkText = getString(R.string.addBookmark);
                }
            }catch (Throwable e){
                e.printStackTrace();
                // Any failure, including a failed database open, falls back to the add state so
                // the button still gets a valid icon and label.
                bookmarkIcon = R.drawable.baseline_bookmark_add_24db;
                bookmarkText = getString(R.string.addBookmark);
            }
            // The lookup can end after the view is made, so the bookmark button is set from it too.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Position 0 is the bookmark button because it is the first one added in
                // onCreateView. When the view is not yet made, onCreateView reads the volatile
                // fields itself.
                if (binding != null) {
                    binding.speedDialView.updateActionButton(0, bookmarkIcon, bookmarkText);
                }
            });
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        binding = FragmentPlayBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        if (null != channelDataBean) {
            // The remote path is BASE_URL, then "single/", the channel's folder, "/", the item id
            // and ".pdf"; for a folder "a" and item id 7 that is BASE_URL + "single/a/7.pdf".
            String url = Constant.BASE_URL + "single/" + Constant.CHANNEL_DATA_PATH.get(channel) + "/" + channelDataBean.getItemId() + ".pdf";
            loadRemotePDF(url);
        }

        // 获取Toolbar并清空内容
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the host activity, so this fragment overwrites its icon, title,
        // padding and listeners; onResume repeats the same steps after a rotation.
        if (toolbar != null) {
            // 清空Toolbar的默认内容
            toolbar.setNavigationIcon(R.drawable.ic_back_white_28db); // 设置返回图标
            toolbar.setTitle(""); // 清空标题
            toolbar.setPadding(0, 0, 0, 0); // 清空padding
            // 设置标题文本
            if (null != channelDataBean) {
                // The toolbar's own title is emptied and the item title goes into a separate
                // TextView of the activity layout.
                TextView titleTextView = requireActivity().findViewById(R.id.title);
                titleTextView.setText(channelDataBean.getItemTitle());
            }
            // 设置退出按钮
            ImageView exitButton = requireActivity().findViewById(R.id.exit_button);
            // The exit button ends the whole activity, while the navigation icon below only moves
            // up one destination in the navigation graph.
            exitButton.setVisibility(View.VISIBLE);

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish(); // 退出 Activity
                }
            });

            // 设置Toolbar回退按钮
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavHostFragment.findNavController(PlayFragment.this).navigateUp();
                }
            });
        }

        // The three buttons get indexes by the order they are added: 0 bookmark, 1 rotate, 2 full
        // screen. Those indexes are what onCreate and the click handlers pass to
        // updateActionButton.
        SpeedDialView speedDialView = binding.speedDialView;
        // Zero means the background lookup has not finished yet, so the add-bookmark icon is
        // shown until the lookup sets the button.
        int outBookmarkIcon = (bookmarkIcon==0 ? R.drawable.baseline_bookmark_add_24db:bookmarkIcon);
        String outBookmarkText = (bookmarkText=="" ? getString(R.string.addBookmark):bookmarkText);
        speedDialView.addActionButton(
                outBookmarkIcon,
                getActivity().getColor(R.color.speedDial),
                outBookmarkText,
                new SpeedDialView.CustomOnClickListener() {
                    @Override
                    public void onClick(View v, int position) {
                        System.out.println("Bookmark clicked");
                        new Thread(()->{
                            // The new mark is the opposite of what the label offers: a label
                            // reading add-bookmark stores "1", any other label stores "0". The
                            // Room work runs on a new thread, away from the main thread.
                            try {
                                // 书签按钮逻辑
                                String addSubtractFlg = bookmarkText.equals(getString(R.string.addBookmark))? "1":"0";
                                System.out.println("1111111111111111111111 addSubtractFlg: " + addSubtractFlg);
                                //1.查找是否已经收藏
                                RoomDB db = RoomDB.getInstance(getActivity());
                                BookmarkDao bookmarkDao = db.bookmarkDao();
                                // The row is fetched again here rather than trusting the state
                                // from onCreate, so the choice between insert and update follows
                                // what is stored now.
                                BookmarkTbl bookmarkTbl = bookmarkDao.getOneByKey(channel, channelDataBean.getItemId());
                                //2.查找是否已经存在
                                if(bookmarkTbl ==null){ //不存在，直接添加
                                    // A new row gets the mark with the current time as mark time,
                                    // read index 0, no read time, and the item's title and count.
                                    bookmarkDao.insert(new BookmarkTbl(channel, channelDataBean.getItemId()
                                            , addSubtractFlg, new Date(),0,null
                                            ,channelDataBean.getItemTitle(), channelDataBean.getItemCount()));
                                }else{ //存在，仅修改书签标记和标记时间
                                    // An update keeps the stored read position, read time, title
                                    // and count; only the mark and mark time change.
                                    bookmarkDao.update(new BookmarkTbl(bookmarkTbl.getChannel(), bookmarkTbl.getId(), addSubtractFlg
                                            , new Date(), bookmarkTbl.getLastReadIndex(), bookmarkTbl.getLastReadTime()
                                            , bookmarkTbl.getTitle(), bookmarkTbl.getCount()));
                                }

                                // 更新UI需要在主线程执行
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // bookmarkText is changed along with the button so the
                                        // next click flips the mark again: label add, click stores
                                        // "1", label becomes remove, the next click stores "0".
                                        if (addSubtractFlg.equals("1")) {
                                            bookmarkText = getString(R.string.subtractBookmark);
                                            speedDialView.updateActionButton(position, R.drawable.baseline_bookmark_remove_24db, getString(R.string.subtractBookmark));
                                        } else {
                                            bookmarkText = getString(R.string.addBookmark);
                                            speedDialView.updateActionButton(position, R.drawable.baseline_bookmark_add_24db, getString(R.string.addBookmark));
                                        }
                                    }
                                });
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                        } ).start();
                    }

                    @Override
                    public void onClick(View view) {
                        // 可选的点击监听器实现
                    }
                }
        );

        speedDialView.addActionButton(
                R.drawable.baseline_screen_rotation_24db,
                getActivity().getColor(R.color.speedDial),
                getString(R.string.rotateScreen),
                new SpeedDialView.CustomOnClickListener() {
                    @Override
                    public void onClick(View v, int position) {
                        // 旋转按钮逻辑
                        System.out.println("Rotate clicked");
                        // Requests the orientation opposite to the current one. A fixed landscape
                        // or portrait request stays in force afterwards, so the device sensor no
                        // longer turns the screen.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        // Raised so that onResume sets the toolbar up again after the orientation
                        // change.
                        setToolbarFlg = true;
                    }

                    @Override
                    public void onClick(View view) {
                        // 可选的点击监听器实现
                    }
                }
        );

        speedDialView.addActionButton(
                R.drawable.baseline_fullscreen_24db,
                getActivity().getColor(R.color.speedDial),
                getString(R.string.enterFullScreen),
                new SpeedDialView.CustomOnClickListener() {
                    @Override
                    public void onClick(View v, int position) {
                        // 全屏按钮逻辑
                        isFullScreen = !isFullScreen;
                        // The state is flipped first, then the button is changed to offer the
                        // opposite action.
                        toggleFullScreen(isFullScreen);
                        if (isFullScreen) {
                            speedDialView.updateActionButton(position, R.drawable.baseline_fullscreen_exit_24db, getString(R.string.exitFullScreen));
                        } else {
                            speedDialView.updateActionButton(position, R.drawable.baseline_fullscreen_24db, getString(R.string.enterFullScreen));
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        // 空实现，因为我们在 CustomOnClickListener 中处理所有事件
                    }
                }
        );

        return view;
    }

    /**
     * Runs on a new thread because network access on the main thread is refused by Android. Every
     * view change is posted to the main thread; a file already in the cache skips the download and
     * goes straight to the viewer.
     */
    private void loadRemotePDF(String url) {
        new Thread(() -> {
            try {
                // 创建一个临时文件来存储下载的PDF
                pdfFile = new File(requireContext().getCacheDir(), Constant.CHANNEL_DATA_PATH.get(channel) + "_" + channelDataBean.getItemId() + ".pdf");

                // 检查文件是否已经存在
                if (!pdfFile.exists()) {
                    // Only a missing cache file triggers the download; an existing one from an
                    // earlier load is shown as it is.
                    URL pdfUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) pdfUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.connect();

                    // Total size from the response, used below as the denominator of the
                    // percentage.
                    int fileLength = connection.getContentLength();

                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output = new FileOutputStream(pdfFile);

                    // Reads in chunks of up to 8192 bytes; count holds the bytes actually read
                    // each time, which can be fewer.
                    byte[] data = new byte[8192];
                    long total = 0;
                    int count;
                    int lastProgress = 0;

                    // The bar is shown and scaled to 0..100 before the first chunk arrives.
                    requireActivity().runOnUiThread(() -> {
                        binding.progressBar.setVisibility(View.VISIBLE);
                        binding.progressBar.setMax(100);
                    });

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);

                        // For a 200000-byte file after 8192 bytes the result is 4. A post to the
                        // UI happens only when the percentage rises, so even a large file causes
                        // about 100 updates rather than one per chunk.
                        int progress = (int) (total * 100 / fileLength);
                        if (progress > lastProgress) {
                            // requireActivity throws once the fragment is detached, so progress is
                            // only posted while it is still added.
                            if (isAdded()) {
                                requireActivity().runOnUiThread(() -> {
                                    binding.progressBar.setProgress(progress);
                                    binding.progressText.setText(progress + "%");
                                    binding.progressText.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey));
                                    binding.progressText.setVisibility(View.VISIBLE);
                                });
                            }
                            // Recorded even when nothing was posted, so a skipped value is not
                            // sent later.
                            lastProgress = progress;
                        }
                    }

                    // The file is flushed and closed before the viewer is given it, so it reads
                    // the complete content.
                    output.flush();
                    output.close();
                    input.close();

                }


                // 在主线程中更新UI
                requireActivity().runOnUiThread(() -> {
                    // The viewer opens at the page from the arguments, scrolls vertically and
                    // skips annotation rendering; the load and error callbacks hide the progress
                    // bar and text.
                    binding.pdfView.fromFile(pdfFile)
                            .defaultPage(index)
                            .enableSwipe(true)
                            .swipeHorizontal(false)
                            .scrollHandle(new DefaultScrollHandle(requireContext()))
                            .enableAnnotationRendering(false)
                            .onLoad(nbPages -> {
                                binding.progressBar.setVisibility(View.GONE);
                                binding.progressText.setVisibility(View.GONE);
                            })
                            .onError(t -> {
                                binding.progressBar.setVisibility(View.GONE);
                                binding.progressText.setVisibility(View.GONE);
                                Toast.makeText(requireContext(), "加载 PDF 文件失败", Toast.LENGTH_SHORT).show();
                            })
                            .onPageError((page, t) -> {
                                binding.progressBar.setVisibility(View.GONE);
                                binding.progressText.setVisibility(View.GONE);
                                Toast.makeText(requireContext(), "加载页面 " + page + " 失败", Toast.LENGTH_SHORT).show();
                            })
                            .onPageChange((page, pageCount) -> {
                                // Each page change queues one save on the single-thread executor,
                                // so saves run one at a time in page order. The viewer's page is
                                // zero-based and is stored one-based: page 0 becomes 1. A new row
                                // gets mark "0" and no mark time; an existing row keeps its mark
                                // and mark time, and pageCount is stored as the count.
                                pageExecutor.submit(() -> {
                                    RoomDB db = RoomDB.getInstance(getActivity());
                                    BookmarkDao bookmarkDao = db.bookmarkDao();
                                    BookmarkTbl bookmarkTbl = bookmarkDao.getOneByKey(channel, channelDataBean.getItemId());
                                    if (bookmarkTbl == null) {
                                        bookmarkDao.insert(new BookmarkTbl(channel, channelDataBean.getItemId()
                                                , "0", null, page + 1
                                                , new Date()
                                                , channelDataBean.getItemTitle(), pageCount));
                                    } else {
                                        bookmarkDao.update(new BookmarkTbl(bookmarkTbl.getChannel(), bookmarkTbl.getId(), bookmarkTbl.getMark(), bookmarkTbl.getMarkTime(), page + 1, new Date()
                                                , bookmarkTbl.getTitle(), pageCount));
                                    }
                                });
                            })
                            .load();
                });

            } catch (Exception e) {
                // The partial file is deleted so the next attempt downloads it again instead of
                // showing a damaged cached copy.
                e.printStackTrace();
                if (null != pdfFile) {
                    pdfFile.delete();
                }
                // The user may have left the screen while the download ran.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        binding.progressBar.setVisibility(View.GONE);
                        binding.progressText.setVisibility(View.GONE);
                        Toast.makeText(requireContext(), "加载 PDF 文件失败", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }).start();
    }

    /**
     * Entering hides the activity's bottom navigation, the toolbar and the ad (pausing it), drops
     * the viewer's bottom margin to 0 and hides the system bars. Leaving reverses each step,
     * resuming the ad and restoring a 55 dp margin.
     */
    private void toggleFullScreen(boolean enterFullScreen) {
        if (enterFullScreen) {
            // 离开截面，隐藏Toolbar，Footer和Ad
            View navView = requireActivity().findViewById(R.id.nav_view);
            if (navView != null) {
                navView.setVisibility(View.GONE);
            }
            Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            if (null != binding.adViewContainer) {
                binding.adViewContainer.setVisibility(View.GONE);
                //暂停google ad
                if (null != adView) {
                    adView.pause();
                }
            }
            //播放窗口消除margin
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.playContainer.getLayoutParams();
            // The bottom margin goes to 0 dp so the viewer takes the space left by the hidden
            // bottom navigation; the other margins are kept.
            params.setMargins(params.leftMargin,  // 水平左边距
                    params.topMargin,   // 垂直上边距
                    params.rightMargin, // 水平右边距
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            0,
                            getResources().getDisplayMetrics()));
            binding.playContainer.setLayoutParams(params);
            // 进入全屏模式，隐藏系统栏
            int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // Hides both the navigation bar and the status bar for the whole window, not only this
            // fragment.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        } else {
            View navView = requireActivity().findViewById(R.id.nav_view);
            if (navView != null) {
                navView.setVisibility(View.VISIBLE);
            }
            Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
            if (null != toolbar) {
                toolbar.setVisibility(View.VISIBLE);
            }
            if (null != adView) {
                //启动google ad
                adView.resume();
            }
            if (null != binding.adViewContainer) {
                binding.adViewContainer.setVisibility(View.VISIBLE);
            }
            //播放窗口添加margin
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.playContainer.getLayoutParams();
            // 55 dp becomes pixels by the screen density and the float is cut down to an int; at
            // density 2.0 that is 110 px.
            params.setMargins(params.leftMargin,  // 水平左边距
                    params.topMargin,   // 垂直上边距
                    params.rightMargin, // 水平右边距
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            55,
                            getResources().getDisplayMetrics()));
            binding.playContainer.setLayoutParams(params);

            // 退出全屏模式，恢复系统栏
            int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

            // Restore status bar color based on current theme
            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // The status bar colour follows night mode: purple_200 in dark theme, purple_500 in
            // light theme.
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                // Dark theme
                getActivity().getWindow().setStatusBarColor(getActivity().getColor(R.color.purple_200));
                getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
            } else {
                // Light theme
                getActivity().getWindow().setStatusBarColor(getActivity().getColor(R.color.purple_500));
                getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /** Keeps setToolbarFlg over the recreation that a rotation causes. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("setToolbarFlg", setToolbarFlg);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    //加载google广告条
    private void loadBanner(LinearLayout adContainerView, String adCode) {
        // The AdView is made and sized only once per fragment instance; each later call reuses it
        // and issues a new ad request.
        if (null == adView) {
            adView = new AdView(getContext());
            adView.setId(R.id.google_ad);
            //广告插入footer
            adContainerView.addView(adView);

            adView.setAdUnitId(adCode);
            // The size is measured from the container after the AdView has been added to it.
            AdSize adSize = getAdSize(adContainerView);
            adView.setAdSize(adSize);
        } else if (adView.getParent() != adContainerView) {
            // The view was made again: the AdView moves from the old container to the new one.
            ((ViewGroup) adView.getParent()).removeView(adView);
            adContainerView.addView(adView);
        }

        // A new request on every call, which means on every onStart while ads are enabled.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Every callback is empty, so load failures are ignored and the container keeps its space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Called when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Called when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Called when an ad request fails.
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded
                // for an ad.
            }

            @Override
            public void onAdLoaded() {
                // Called when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Called when an ad opens an overlay that
                // covers the screen.
            }
        });
    }

    /**
     * Gives an adaptive banner as wide as the container, measured in dp.
     */
    private AdSize getAdSize(LinearLayout adContainerView) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        //If the measured width is 0 (indicating that the root node's width has not yet been calculated)
        // use the window width instead of estimating it:瞬时屏幕宽度可能是0，可能导致广告无法加载
        if (adContainerView.getWidth() == 0) {
            widthPixels = outMetrics.widthPixels;
        } else {
            widthPixels = adContainerView.getWidth();
        }

        // Pixels divided by density give dp, cut to an int; 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Return the current orientation banner size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * Destroying the AdView releases its resources. The cached PDF is deleted, so a later viewer
     * of the item downloads it again.
     */
    @Override
    public void onDestroy() {
        if (null != adView) {
            adView.destroy();
            adView = null;
        }
        if (null != pdfFile && pdfFile.exists()) {
            pdfFile.delete();
        }
        // shutdown lets page saves already queued finish but takes no new ones.
        pageExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad shows only when the app's show flag is "1" and the ad code is not empty.
        // Otherwise the container is made INVISIBLE, which keeps its layout space.
        qApp = (QApp) getActivity().getApplication();

        //加载google admod广告
        if (null != qApp && null != qApp.getShowAd() && qApp.getShowAd().equals("1")
                && null != qApp.getAdCode() && !qApp.getAdCode().equals("")) {
            binding.adViewContainer.setVisibility(View.VISIBLE);
            loadBanner(binding.adViewContainer, qApp.getAdCode());
        } else {
            //如果不显示广告，则将广告容器隐藏。
            binding.adViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the pause in onPause and the one in toggleFullScreen.
        if (null != adView) {
            adView.resume();
        }
        //重置toolbar背景
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        // Runs once for each time the flag is raised: clearing it here leaves later resumes alone.
        // The steps match the toolbar setup in onCreateView.
        if (toolbar != null && setToolbarFlg) {
            setToolbarFlg = false;
            // 清空Toolbar的默认内容
            toolbar.setNavigationIcon(R.drawable.ic_back_white_28db); // 设置返回图标
            toolbar.setTitle(""); // 清空标题
            toolbar.setPadding(0, 0, 0, 0); // 清空padding
            // 设置标题文本
            if (null != channelDataBean) {
                TextView titleTextView = requireActivity().findViewById(R.id.title);
                titleTextView.setText(channelDataBean.getItemTitle());
            }
            // 设置退出按钮
            ImageView exitButton = requireActivity().findViewById(R.id.exit_button);
            exitButton.setVisibility(View.VISIBLE);

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish(); // 退出 Activity
                }
            });

            // 设置Toolbar回退按钮
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavHostFragment.findNavController(PlayFragment.this).navigateUp();
                }
            });
        }
    }

    @Override
    public void onPause() {
        //停止google ad
        if (null != adView) {
            // The ad is paused before the superclass call, while the fragment is still resumed.
            adView.pause();
        }
        super.onPause();
    }
}
