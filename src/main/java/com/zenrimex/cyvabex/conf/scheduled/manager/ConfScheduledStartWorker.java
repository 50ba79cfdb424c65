/*
 * At the meeting's start time, sets the stored state of the meeting named by the uuid in the JSON
 * input to 2. It needs a logged-in user whose uid matches the uid stored at scheduling time;
 * otherwise it returns failure, and the chained stop worker does not run.
 */
package com.zenrimex.cyvabex.conf.scheduled.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;

import io.realm.Realm;

public class ConfScheduledStartWorker extends Worker {

    public ConfScheduledStartWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String data = getInputData().getString("key_user_data");
        if (!TextUtils.isEmpty(AppPrefs.getLoginedUser(getApplicationContext())) && TextUtils.equals(getInputData().getString("key_owner_uid"), ProfileManager.getInstance(getApplicationContext()).getUid())) {
            Logger.info("ConfScheduled", "Start.doWork success:" + data);
            Realm realm = RealmHelper.getRealm(getApplicationContext());
            try {
                ImConfScheduleInfo scheduledInfo = GsonUtils.fromJson(data, ImConfScheduleInfo.class);
                // updateState does nothing if the row is gone or is already in state 2, and the
                // worker still reports success.
                ConfScheduledManager.updateState(realm, scheduledInfo.getUuid(), 2);
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
            return ListenableWorker.Result.success();
        } else {
            Logger.error("ConfScheduled", "Start.doWork failure:" + data);
            return ListenableWorker.Result.failure();
        }
    }
}
