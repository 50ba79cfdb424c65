/*
 * Checks the three workers that scheduling a meeting for tomorrow enqueues, running each one by
 * hand. Setup signs in and installs a synchronous WorkManagerImpl as the delegate. It also clears
 * stored ConfScheduledLog rows and schedules through ConfScheduledActivity, then collects the
 * input Data of every WorkSpec tagged with the log's uuid into inputs, keyed by worker class name.
 * run builds WorkerParameters and calls doWork directly. The first test runs reminder, start and
 * stop in order, tracking the log's state, the notification, the log's removal and the finished
 * chain. The second feeds start and stop another owner's uid and expects both to fail.
 */
package com.zenrimex.cyvabex.conf.scheduled.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.cyvabex.R;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.realm.RealmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.realm.Realm;

/** The reminder, start and stop workers that scheduling a meeting for tomorrow chains. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ConfScheduledWorkersTest {
    private Application app;
    private WorkManagerImpl workManager;
    /**
     * Uuid of the scheduled log, also the tag under which its workers were enqueued.
     */
    private String uuid;
    /** The chained workers by class, with the input the app stored for them. */
    private final Map<String, Data> inputs = new HashMap<>();

    @Before
    public void scheduleForTomorrow() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5550103", "Erin");
        // what the start-up provider does on a device, with WorkManager's own in-memory database
        workManager = new WorkManagerImpl(app, new Configuration.Builder().setExecutor(Runnable::run).build(),
                new WorkManagerTaskExecutor(Runnable::run), true);
        // setDelegate makes WorkManager.getInstance hand this instance to the app's code.
        WorkManagerImpl.setDelegate(workManager);
        // the store outlives a test here: a former test's meeting may hold the same number
        Realm realm = RealmHelper.getRealm(app);
        realm.beginTransaction();
        // Clearing the table also lets log() treat the first row as this test's meeting.
        realm.where(ConfScheduledLog.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        ConfScheduledActivity screen = Robolectric.buildActivity(ConfScheduledActivity.class,
                new Intent(app, ConfScheduledActivity.class)).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // onDateSet is called directly with tomorrow's date and a null view; the month is
        // Calendar's zero-based month, as the date-set callback expects.
        screen.onDateSet(null, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        screen.findViewById(R.id.btn_done).performClick();
        // Lets the done click's posted work finish on the main looper before the log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ConfScheduledLog log = log();
        assertNotNull(log);
        uuid = log.getUuid();
        for (String id : workManager.getWorkDatabase().workTagDao().getWorkSpecIdsWithTag(uuid)) {
            WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(id);
            // Keyed by class name, so two workers of one class would overwrite each other; the
            // first test's size check of 3 rules that out.
            inputs.put(spec.workerClassName, spec.input);
        }
    }

    /**
     * Returns the first stored log, or null once the stop worker has removed it.
     */
    private ConfScheduledLog log() {
        Realm realm = RealmHelper.getRealm(app);
        return realm.where(ConfScheduledLog.class).findFirst();
    }

    /**
     * Builds parameters with a random id, the given input, no tags, run attempt 0, an inline
     * executor and the WorkManager task executor. The worker is then created through its public
     * (Context, WorkerParameters) constructor and doWork runs on the test thread, outside
     * WorkManager's own scheduling.
     */
    private ListenableWorker.Result run(Class<? extends Worker> type, Data input) throws Exception {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, workManager.getWorkTaskExecutor(), null, null, null);
        return type.getConstructor(Context.class, WorkerParameters.class).newInstance(app, params).doWork();
    }

    @Test
    public void remindThenStartThenStop() throws Exception {
        assertEquals(3, inputs.size());
        // Before any worker runs, the stored state is 0; each worker then moves it on: 0 to 1,
        // then 2, then the row is gone.
        assertEquals(0, log().realmGet$state());
        assertTrue(run(ConfScheduledRemindNotificationWorker.class,
                inputs.get(ConfScheduledRemindNotificationWorker.class.getName())) instanceof ListenableWorker.Result.Success);
        assertEquals(1, log().realmGet$state());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        run(ConfScheduledStartWorker.class, inputs.get(ConfScheduledStartWorker.class.getName()));
        assertEquals(2, log().realmGet$state());

        run(ConfScheduledStopWorker.class, inputs.get(ConfScheduledStopWorker.class.getName()));
        assertNull(log());
        // The workers run outside WorkManager, so this check rests on what they themselves do to
        // the tagged chain.
        assertTrue(workManager.getWorkDatabase().workSpecDao().getWorkStatusPojoForTag(uuid).stream()
                .allMatch(w -> w.state.isFinished()));
    }

    @Test
    public void workersOfAnotherAccountFailAndKeepTheMeeting() throws Exception {
        // Copies the stop worker's input but replaces key_owner_uid with a uid other than the
        // signed-in one, and the same Data is then given to the start worker too.
        Data other = new Data.Builder().putAll(inputs.get(ConfScheduledStopWorker.class.getName()))
                .putString("key_owner_uid", "someone-else").build();
        assertTrue(run(ConfScheduledStartWorker.class, other) instanceof ListenableWorker.Result.Failure);
        assertTrue(run(ConfScheduledStopWorker.class, other) instanceof ListenableWorker.Result.Failure);
        // Both failures leave the log untouched, still at state 0.
        assertEquals(0, log().realmGet$state());
    }
}
