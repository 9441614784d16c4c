package com.tbruyelle.rxpermissions;

import android.app.Activity;

import rx.Observable;

public class RxPermissions { // SKELETON
  public RxPermissions(Activity activity) {
  }

  public Observable<Boolean> request(String... permissions) {
    return Observable.just(false);
  }
}
