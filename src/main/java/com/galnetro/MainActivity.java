/*
 * Sets up the main screen (toolbar, bottom navigation bound to a NavController, and a status bar
 * colour chosen by night mode), then loads the app's configuration record. The record is first
 * read from the Room table on a worker thread, or seeded from Constant on first run, and copied
 * into the QApp application object. A Retrofit request then fetches the same fields from the
 * server as a JSON string, and a second worker thread parses it with Gson, writes it to row 1 and
 * overwrites the QApp values. Row 1 and QApp are the state the two loaders share.
 */
package com.galnetro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.gson.Gson;
import com.galnetro.bean.AppDataApiBean;
import com.galnetro.bean.QApp;
import com.galnetro.databinding.ActivityMainBinding;
import com.galnetro.db.RoomDB;
import com.galnetro.db.dao.AppDataDao;
import com.galnetro.db.tbl.AppDataTbl;
import com.galnetro.until.ApiService;
import com.galnetro.until.Constant;
import com.galnetro.until.NetUntil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity {


    /**
     * Inflated in onCreate; its root becomes the content view and its navView is the bottom
     * navigation bar.
     */
    private ActivityMainBinding binding;
    /**
     * The Application cast to QApp, holding the in-memory copy of the app data; iniAppData writes
     * it from a worker thread.
     */
    private QApp qApp;


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must run before setupActionBarWithNavController, which drives the title and up button of
        // this action bar.
        setSupportActionBar(toolbar);


        // Pass each top-level destination ID into the builder
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_kanshu, R.id.navigation_bookmark, R.id.navigation_setting
        ).build();
        // Looked up after setContentView, because the nav host view must already be in the layout.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        NavigationUI.setupWithNavController(binding.navView, navController);
        // This listener replaces the one installed by setupWithNavController, so selection goes
        // through this code, which navigates using the menu item id as the destination id. Tapping
        // a different tab calls navigate and returns true so the item shows as selected; tapping
        // the tab of the current destination returns false and does nothing.
        binding.navView.setOnItemSelectedListener((MenuItem item)->{
            // Handle navigation view item clicks here.
            int id = item.getItemId();

            // Check if the current destination has changed
            if (id != navController.getCurrentDestination().getId()) {
                // Navigate to the new destination
                navController.navigate(id);
                return true;
            }

            return false;
        });

        //检查app的运行必要数据
        qApp = (QApp) getApplication();
        iniAppData(this);
        // Both loaders start at once and nothing orders them; each writes row 1 and the QApp
        // fields, so whichever finishes last sets the values.
        getAppData(this);

        // check if in light theme or dark mode
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // change status bar color according to theme
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            getWindow().setStatusBarColor(getColor(R.color.purple_200));
            // Passing 0 clears every system UI flag in both themes, including the light status bar
            // flag.
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            getWindow().setStatusBarColor(getColor(R.color.purple_500));
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

    }

    //查询app数据库，如果没有，创建app数据
    private void iniAppData(AppCompatActivity appCompatActivity){
        // Room rejects queries on the main thread by default, so the lookup runs on a plain
        // background thread.
        new Thread( new Runnable(){
            @Override
            public void run() {
                try {
                    AppDataDao appDataDao = RoomDB.getInstance(appCompatActivity).appDataDao();
                    // The app data is kept as a single row with id 1.
                    AppDataTbl appDataTbl = appDataDao.getOneById(1);

                    if(appDataTbl == null ){
                        //应用第一次运行
                        //创建app数据库数据
                        appDataDao.insert(new AppDataTbl(1, Constant.SHOW_AD, Constant.ABOUT_AD, Constant.AD_CODE, Constant.AP_VERSION, Constant.STOP_OLD_VERSION));

                        //更新应用内存中的app数据
                        qApp.onCreate();

                    }else{
                        //qApp的数据可能没初始化，更新qApp的数据
                        qApp.setShowAd(appDataTbl.getShowAd());
                        qApp.setAboutAd(appDataTbl.getAboutAd());
                        qApp.setAdCode(appDataTbl.getAdCode());
                        qApp.setApVersion(appDataTbl.getApVersion());
                        qApp.setStopOldVersion(appDataTbl.getStopOldVersion());
                    }

                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void getAppData(AppCompatActivity appCompatActivity){
        //获取服务器app数据
        System.out.println("请求中 appdata...");
        Retrofit retrofit = NetUntil.createRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);

        Observable<String> observable = apiService.getAppDataApi();
        // The request runs on the io scheduler and the callbacks arrive on the main thread, which
        // is why onNext starts its own thread for parsing and database work.
        observable.subscribeOn(Schedulers.io()) // 在io线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe( Disposable d) {
                        System.out.println("onSubscribe");
                    }

                    @Override
                    public void onNext( String appDataStr) {
                        System.out.println("onNext");
                        //创建新线程，避免阻塞主线程
                        new Thread(()->{
                            try {
                                Gson gson = new Gson();
                                AppDataApiBean appDataApiBean = gson.fromJson(appDataStr, AppDataApiBean.class);

                                // Id 1 is fixed, so update replaces the same single row that
                                // iniAppData reads.
                                AppDataTbl appDataTbl = new AppDataTbl(1, appDataApiBean.getShowAd(), appDataApiBean.getAboutAd(), appDataApiBean.getAdCode(), appDataApiBean.getApVersion(), appDataApiBean.getStopOldVersion());

                                AppDataDao appDataDao = RoomDB.getInstance(appCompatActivity).appDataDao();
                                AppDataTbl oldAppDataTbl = appDataDao.getOneById(1);
                                // Insert when the row is still missing, for example if this
                                // finishes before iniAppData has seeded it; otherwise update it in
                                // place.
                                if (oldAppDataTbl == null){
                                    appDataDao.insert(appDataTbl);
                                }else{
                                    appDataDao.update(appDataTbl);
                                }

                                //成功保存到数据库后，更新在app内存中的数据
                                QApp app = (QApp) appCompatActivity.getApplication();
                                app.setShowAd(appDataApiBean.getShowAd());
                                app.setAboutAd(appDataApiBean.getAboutAd());
                                app.setAdCode(appDataApiBean.getAdCode());
                                app.setApVersion(appDataApiBean.getApVersion());
                                app.setStopOldVersion(appDataApiBean.getStopOldVersion());

                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                        }).start();

                    }

                    @Override
                    public void onError( Throwable e) {
                        System.out.println("getAppData onError");
                        System.out.println(e);
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("getAppData 请求完成");
                    }
                });

    }
}
