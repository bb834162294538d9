/*
 * Retrofit endpoints for device requests; each method returns an unexecuted Call that yields a
 * GetDeviceModel and sends its parameter object as a JSON body.
 */
package com.prisator.api;

import com.prisator.model.GetDeviceModel;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface IRequestAccountAPIService {

    /**
     * The leading slash makes this path resolve from the host root, not under the base URL's path.
     */
    @Headers("Content-Type:application/json")
    @POST("/devices")
    retrofit2.Call<GetDeviceModel> getDeviceIdPost(@Body DeviceRequestParams deviceRequestParams);


    /**
     * accId fills the path placeholder; this path resolves relative to the base URL.
     */
    @Headers("Content-Type:application/json")
    @POST("v2/accounts/{accId}/devices")
    retrofit2.Call<GetDeviceModel> getDeviceIdWithAccountId(@Path("accId") String accountId,
                                                            @Body DeviceRequestParamsSip deviceRequestParamsSip);

    @Headers("Content-Type:application/json")
    @PUT("v2/accounts/{accId}/devices")
    retrofit2.Call<GetDeviceModel> createNewDeviceWithAccountId(@Path("accId") String accountId,
                                                                @Body DeviceRequestParamsSip deviceRequestParamsSip);

}
