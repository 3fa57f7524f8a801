/*
 * Lazily builds one Retrofit client with a Gson converter and exposes three GET calls. Each takes
 * a URL built by the caller and decodes the body into AllData, IncreaseCount or HideGame, in that
 * order.
 */
package com.melvifen.boremenot.RetroFitClasses;

import com.melvifen.boremenot.Model.AllData;
import com.melvifen.boremenot.Model.HideGame;
import com.melvifen.boremenot.Model.IncreaseCount;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class RetroFitForGames {

    private static final String url = "https://gameapi.example/api/";
    public static PostService postService = null;

    /**
     * Builds the client on the first call only; later calls return the cached proxy.
     */
    public static PostService getService() {

        if (postService == null) {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            postService = retrofit.create(PostService.class);
        }

        return postService;
    }

    public interface PostService {

        @GET
        Call<AllData> getall(@Url String endpoint);

        @GET
        Call<IncreaseCount> increasecount(@Url String endpoint);

        @GET
        Call<HideGame> hidegame(@Url String endpoint);

    }



}
