package com.rennetec.network;

import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

abstract class DummyAd extends Ad<Object> {
    /**
     * The Void varargs are ignored, so any number of null arguments, or none, is accepted.
     */
    public DummyAd(Void... params) {
    }

    @Override
    public Observable<AdRequest> load(@NonNull Bundle params) {
        return Observable.create(new ObservableOnSubscribe<AdRequest>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<AdRequest> subscriber) throws Exception {
                // emit also clears the base loading flag, although isLoading here always returns
                // false.
                emit(subscriber, false);
            }
        });
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isPreloadSupported() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void show() {

    }
}
