/*
 * Declares the backend endpoints as a Retrofit interface. SFApiUtils builds it with a base URL and
 * client, and that choice decides whether the login key header is sent or the "old/" path is used;
 * nothing in this interface enforces it. Each method returns an unstarted Call of raw
 * ResponseBody, which the caller enqueues and parses as JSON itself.
 */
package com.jalmevia.master.transport;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The backend's calls. Secure calls carry the stored login key (see SFApiUtils); api_params is a
 * module's parameters as JSON text.
 */
public interface SFTransportInterface {

    // unsecure
    @FormUrlEncoded
    @POST("user/login")
    Call<ResponseBody> login(@Field("username") String username, @Field("password") String password);

    /**
     * Retrofit leaves a null query value out of the URL, so passing null for offset sends no
     * offset parameter.
     */
    @GET("networks/search")
    Call<ResponseBody> searchNetworks(@Query("q") String query, @Query("platform") String platform, @Query("offset") String offset);

    // old unsecure
    @GET("fancam/art")
    Call<ResponseBody> getFanCamArt(@Query("nid") String nid, @Query("platform") String platform);

    // secure
    @GET("user/check_login")
    Call<ResponseBody> checkLogin();

    @GET("user/profile")
    Call<ResponseBody> getUserProfile();

    /**
     * Fields go out under the names shown, so zipCode is sent as "zip". Retrofit skips a field
     * whose value is null.
     */
    @FormUrlEncoded
    @POST("user/edit")
    Call<ResponseBody> editUserProfile(@Field("username") String username, @Field("name") String name, @Field("email") String email,
                                       @Field("phone") String phone, @Field("address") String address, @Field("zip") String zipCode,
                                       @Field("data") String data);

    @Multipart
    @POST("user/image")
    Call<ResponseBody> uploadProfileImage(@Part MultipartBody.Part image);

    @GET("users/search")
    Call<ResponseBody> searchUsers(@Query("q") String query);

    @FormUrlEncoded
    @POST("network/switch")
    Call<ResponseBody> switchNetwork(@Field("nid") String nid);

    @FormUrlEncoded
    @POST("push/register")
    Call<ResponseBody> registerPush(@Field("token") String token);

    @GET("home")
    Call<ResponseBody> getHomescreenFeed();

    @GET("notifications")
    Call<ResponseBody> getNotifications();

    @GET("notifications/unread")
    Call<ResponseBody> getNotificationsUnreadNumber();

    @FormUrlEncoded
    @POST("notifications/read")
    Call<ResponseBody> readNotification(@Field("id") String id);

    @GET("beacons")
    Call<ResponseBody> getBeaconList();

    @FormUrlEncoded
    @POST("beacons/message")
    Call<ResponseBody> trackBeaconMessage(@Field("beacon") String beacon, @Field("message") String message);

    @FormUrlEncoded
    @POST("beacons/exit")
    Call<ResponseBody> trackBeaconExit(@Field("beacon") String beacon, @Field("region") String region, @Field("event") String event);

    /**
     * heart and flag share the hkey/hvalue pair. SFDataManager sends one of its feed constants as
     * hkey, and SFCellActionBar sends the pair given to setupActionBar.
     */
    @FormUrlEncoded
    @POST("heart")
    Call<ResponseBody> heart(@Field("hkey") String hkey, @Field("hvalue") String hvalue);

    @FormUrlEncoded
    @POST("flag")
    Call<ResponseBody> flag(@Field("hkey") String hkey, @Field("hvalue") String hvalue);

    /**
     * api_params is JSON text placed in the query string. Retrofit URL-encodes it, so callers pass
     * plain JSON.
     */
    @GET("events")
    Call<ResponseBody> getEvents(@Query("api_params") String apiParams);

    @GET("rewards")
    Call<ResponseBody> getRewards(@Query("api_params") String apiParams);

    @FormUrlEncoded
    @POST("rewards/redeem")
    Call<ResponseBody> redeemAward(@Field("cid") String cid);

    @GET("leaders")
    Call<ResponseBody> getLeaders(@Query("api_params") String apiParams);

    @GET("offers")
    Call<ResponseBody> getOffers(@Query("api_params") String apiParams);

    @GET("social")
    Call<ResponseBody> getSocialFeed(@Query("api_params") String apiParams);

    @GET("fanpolls")
    Call<ResponseBody> getFanPollsFeed(@Query("api_params") String apiParams);

    /**
     * pollId and answerId are sent as pid and aid.
     */
    @FormUrlEncoded
    @POST("fanpolls/vote")
    Call<ResponseBody> voteFanPoll(@Field("pid") String pollId, @Field("aid") String answerId);

    @GET("fancams")
    Call<ResponseBody> getFanCams(@Query("api_params") String apiParams);

    @GET("rosters")
    Call<ResponseBody> getRosters(@Query("api_params") String apiParams);

    @GET("lists")
    Call<ResponseBody> getLists(@Query("api_params") String apiParams);

    @GET("pages")
    Call<ResponseBody> getPages(@Query("api_params") String apiParams);

    @GET("faq")
    Call<ResponseBody> getFaq(@Query("api_params") String apiParams);
}
