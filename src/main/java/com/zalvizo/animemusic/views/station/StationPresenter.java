/*
 * Fetches radio stations for a StationContract.View and wraps each request in showLoading and
 * hideLoading. Success hands the model to showStation; an error only hides the spinner and leaves
 * the current list in place.
 */
package com.zalvizo.animemusic.views.station;

import android.content.Context;

import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;

public class StationPresenter implements StationContract.Presenter {

    private StationContract.View view;
    private Context context;

    /**
     * Private, so a presenter can be built only with a context.
     */
    private StationPresenter(){}

    protected StationPresenter(Context context){
        this.context = context;
    }

    @Override
    public void setView(StationContract.View view) {
        this.view = view;
    }

    private int currentOffset = 0;

    @Override
    public void getRadioStations() {
        // setView must have been called first; the spinner starts before the request is sent, and
        // both callbacks stop it.
        view.showLoading();
        // Requests with the values 100 and currentOffset, and the result arrives through the
        // callback below.
        RequestService.getInstance().getRadioStation("YOUR_API_KEY", 100, currentOffset,
                new ApiCallback<StationModel>() {
            @Override
            public void onSuccess(StationModel model) {
                view.hideLoading();
                view.showStation(model);
            }

            @Override
            public void onError(NetworkError networkError) {
                view.hideLoading();
            }
        });
    }


}
