package com.galnetro.until;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetUntil {

    /**
     * A Retrofit for the content server at Constant.BASE_URL: bodies as strings, calls as
     * RxJava 3 Observables.
     */
    public static Retrofit createRetrofit() {
        // Reads BASE_URL on each call, so a change affects only Retrofits built afterwards.
        // Retrofit rejects a base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
