// Stand-in for the RxPermissions library: runtime permission requests as an rxjava Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One Permission each: granted ones at once, the others after the system's answer. */
    public Observable<Permission> requestEach(String... permissions) {
        // Sends the system request as soon as this is called, whereas the library sends it only
        // when the returned Observable is subscribed.
        List<Permission> granted = new ArrayList<Permission>();
        List<String> asked = new ArrayList<String>();
        for (String p : permissions) {
            if (isGranted(p)) {
                granted.add(new Permission(p, true, false));
            } else {
                asked.add(p);
            }
        }
        if (asked.isEmpty()) {
            return Observable.fromIterable(granted);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        PublishSubject<Permission> subject = PublishSubject.create();
        fragment.request(asked.toArray(new String[asked.size()]), subject);
        // Already granted permissions are emitted first and the asked ones after, whereas the
        // library emits them in the order they were passed.
        return Observable.fromIterable(granted).concatWith(subject);
    }

    /** Headless fragment that asks the system and receives the answers. */
    public static class RequestFragment extends Fragment {
        private final SparseArray<PublishSubject<Permission>> subjects = new SparseArray<PublishSubject<Permission>>();
        private int next;

        void request(String[] permissions, PublishSubject<Permission> subject) {
            next++;
            subjects.put(next, subject);
            requestPermissions(permissions, next);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Permission> subject = subjects.get(requestCode);
            if (subject == null) {
                return;
            }
            subjects.remove(requestCode);
            for (int i = 0; i < permissions.length; i++) {
                subject.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            subject.onComplete();
        }
    }
}
