package com.galnetro.until;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The content server's files, read as plain text.
 */
public interface ApiService {

    //app数据 (JSON)
    @GET("appData.json")
    Observable<String> getAppDataApi();

    //栏目列表，每行 "id_title_count"
    @GET("single/{cn}/{fn}")
    Observable<String> getChannelDataApi(@Path("cn") String cn, @Path("fn") String fn);
}
