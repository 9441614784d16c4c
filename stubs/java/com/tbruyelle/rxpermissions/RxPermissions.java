// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, not served), on rxjava 1.x: request
// emits whether every permission is granted, asking the user for the missing ones first.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
  private final Activity activity;

  public RxPermissions(Activity activity) {
    this.activity = activity;
  }

  public Observable<Boolean> request(String... permissions) {
    List<String> missing = new ArrayList<>();
    for (String permission : permissions) {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        missing.add(permission);
      }
    }
    if (missing.isEmpty()) {
      return Observable.just(true);
    }
    // A headless fragment gets the answer to the request.
    Asker asker = new Asker();
    activity.getFragmentManager().beginTransaction().add(asker, null).commitNow();
    asker.requestPermissions(missing.toArray(new String[0]), 1);
    return asker.granted;
  }

  public static class Asker extends Fragment {
    final AsyncSubject<Boolean> granted = AsyncSubject.create();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      boolean all = grantResults.length > 0;
      for (int result : grantResults) {
        all &= result == PackageManager.PERMISSION_GRANTED;
      }
      granted.onNext(all);
      granted.onCompleted();
      getFragmentManager().beginTransaction().remove(this).commit();
    }
  }
}
