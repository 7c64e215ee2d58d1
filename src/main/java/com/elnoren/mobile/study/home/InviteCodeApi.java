/*
 * Retrofit declaration of the invite-code check that InviteCodeManager builds through
 * NetworkClient against its base URL.
 */
package com.elnoren.mobile.study.home;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

interface InviteCodeApi {
    /**
     * Sends a GET to this path, relative to the base URL, with code, puid, fid, type and source as
     * query parameters.
     */
    @GET("invitecode/check")
    LiveData<ApiResponse<InviteCodeResult>> check(@Query("code") String code, @Query("puid") String puid,
                                                  @Query("fid") String fid, @Query("type") int type,
                                                  @Query("source") int source);
}
