package com.elnoren.mobile.main.branch;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.fanzhou.loader.Result;

import retrofit2.http.GET;

/** The signed-in user's points (the session cookie tells the server who): {"result":1,"data":{"totalPoints","pageUrl"}}. */
interface ScoreApi {
    @GET("score/total")
    LiveData<ApiResponse<Result>> getScore();
}
