/*
 * Shows the radio station list. Stations fetched by the presenter are interleaved with native ad
 * objects from the host MainActivity, and this one mixed list is shared with the adapter. Tapping
 * a station saves the radio player type, stores a playlist of only the Song entries along with the
 * tapped station's index within it, expands the player in MainActivity, and queues playback on a
 * Handler. Pull-to-refresh fetches again, and showLoading/hideLoading keep the refresh spinner in
 * step with requests.
 */
package com.zalvizo.animemusic.views.station;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.StationAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.main.MainActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class StationFragment extends BaseFragment implements StationContract.View {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private StationAdapter mAdapter;
    /**
     * Mixed list of Song and ad objects whose positions match adapter positions, which is why an
     * index must be remapped before it is used as a playlist index.
     */
    private List<Object> mDataSet = new ArrayList<>();

    private StationPresenter presenter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private boolean isShowLoading = false;
    private MainActivity.NativeBannersRepo nativeBannersRepo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new StationPresenter(getContext());
        presenter.setView(this);
        // Without a MainActivity host the repo stays null, and addNativeBanners then inserts no
        // ads.
        if (getContext() instanceof MainActivity) {
            nativeBannersRepo = ((MainActivity) getContext()).getNativeBannersRepo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_station, container, false);
    }

    @Override
    public void initView(View view) {
        mRecyclerView = (RecyclerView)view.findViewById(R.id.rcv_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // Created here because initData later attaches it to the RecyclerView.
        mLayoutManager = new LinearLayoutManager(view.getContext());
    }

    public List<Song> extractCurrentStation(List<Object> listStationWithAds){
        List<Song> currentSongList = new ArrayList<>();
        if(listStationWithAds.size()>0){
            for(Object object: listStationWithAds){
                if(object instanceof Song){
                    currentSongList.add((Song)object);
                }
            }
        }
        return currentSongList;
    }


    /**
     * Subtracts one for each non-Song item before the given position: for [ad, S0..S9, ad, S10],
     * position 12 has two ads before it and maps to 10, which is S10's index among Songs only.
     */
    public int reCalculateCurrentStationIndex(int positionBeforeExcepted, List<Object> listStationWithAds){
        int positionAfterExcepted = positionBeforeExcepted;
        for(int i=0; i<positionBeforeExcepted; i++){
            if(!(listStationWithAds.get(i) instanceof Song)){
                --positionAfterExcepted;
            }
        }
        return positionAfterExcepted;
    }
    @Override
    public void initData() {
        presenter.getRadioStations();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new StationAdapter(getContext());
        mAdapter.setListener(new StationAdapter.StationListener() {
            @Override
            public void onSelect(int index) {
                // Ad rows can be tapped but not played, so they stop here with an error toast.
                if(!(mDataSet.get(index) instanceof Song)){
                    Toasty.error(getContext(), "Can not play this song", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                Song song = (Song) mDataSet.get(index);
                // playStation only posts the start, so the playlist and index saved below are
                // already stored when setPlayStation runs.
                playStation(song);
                //pass song to main screen ( expand player)
                List<Song> currentList = extractCurrentStation(mDataSet);
                int positionAfterExcepted = reCalculateCurrentStationIndex(index, mDataSet);

                SharedPreferenceHelper.getInstance(getContext()).saveCurrentPlaylist(currentList);
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentSongIndex(positionAfterExcepted);

                if(getActivity() instanceof MainActivity){
                    ((MainActivity)getActivity()).expandExtraPlayer();
                }
            }
        });


        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.getRadioStations();
            }
        });
    }

    @Override
    public void showLoading(){
        // The flag turns repeated calls into no-ops, so a pull gesture and a presenter request set
        // the spinner only once.
        if(!isShowLoading){
            swipeRefreshLayout.setRefreshing(true);
            isShowLoading = true;
        }
    }

    @Override
    public void hideLoading(){
        if(isShowLoading){
            swipeRefreshLayout.setRefreshing(false);
            isShowLoading = false;
        }
    }

    @Override
    public boolean onBackPress() {
        return false;
    }


    public List<Object> addNativeBanners(List<Song> stationList){
        int counter = 0;
        List<Object> finalObjects = new ArrayList<>();
        for(counter=0; counter<stationList.size(); counter++){
            // an ad slot before every tenth station
            if(counter % 10 == 0 && nativeBannersRepo!=null){
                try {
                    finalObjects.add(nativeBannersRepo.getNextAdsAndPreload());
                }catch (Exception ex){
                }
            }

            finalObjects.add(stationList.get(counter));
        }

        return finalObjects;
    }

    @Override
    public void showStation(StationModel model) {
        // Replaces the whole list on each response rather than appending to it, so a refresh never
        // duplicates stations.
        mDataSet.clear();
        List<Object> finalObjects = addNativeBanners(model.getStations());
        mDataSet.addAll(finalObjects);
        mAdapter.updateData(mDataSet);
        mAdapter.notifyDataSetChanged();
    }

    private void playStation(final Song mySong) {

        // The player type is stored before playback is queued.
        SharedPreferenceHelper.getInstance(getContext()).savePlayerType(PlayerType.PLAY_RADIO);

        // A Handler made here posts to this thread's looper, so setPlayStation runs after the
        // current tap handler returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setPlayStation(mySong);
            }
        });
    }


}
