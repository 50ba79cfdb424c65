/*
 * At the meeting's end time, deletes the stored log named by the uuid in the JSON input, and
 * through deleteLog cancels all work tagged with that uuid. It runs only for a logged-in user
 * whose uid matches the uid stored at scheduling time, and returns failure otherwise. It is the
 * last link of the chain that ConfScheduledManager builds.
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

public class ConfScheduledStopWorker extends Worker {
    public ConfScheduledStopWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String data = getInputData().getString("key_user_data");
        if (!TextUtils.isEmpty(AppPrefs.getLoginedUser(getApplicationContext())) && TextUtils.equals(getInputData().getString("key_owner_uid"), ProfileManager.getInstance(getApplicationContext()).getUid())) {
            Logger.info("ConfScheduled", "Stop.doWork success:" + data);
            Realm realm = RealmHelper.getRealm(getApplicationContext());
            try {
                Context context = getApplicationContext();
                ImConfScheduleInfo scheduledInfo = GsonUtils.fromJson(data, ImConfScheduleInfo.class);
                // If the row was already removed, deleteLog returns before cancelling, so work
                // tagged with this uuid is left as it is.
                ConfScheduledManager.deleteLog(context, realm, scheduledInfo.getUuid());
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
            return ListenableWorker.Result.success();
        } else {
            Logger.error("ConfScheduled", "Stop.doWork failure:" + data);
            return ListenableWorker.Result.failure();
        }
    }

}
