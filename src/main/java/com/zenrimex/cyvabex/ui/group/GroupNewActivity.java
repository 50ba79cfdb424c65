/*
 * Lets the user name a new group made of members passed in the launch intent, then creates it
 * through GroupManager. launch starts the screen for a result. A tap on btnNext subscribes to the
 * create stream, tied to the screen's lifecycle. Until the stream ends or is disposed, progress
 * shows and the name field is disabled. Success or failure goes to analytics, and on success the
 * created group is returned as the result and the screen finishes. Back presses are ignored while
 * progress shows. A result carrying a group id from an activity this screen started opens that
 * group's chat.
 */
package com.zenrimex.cyvabex.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.GroupTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class GroupNewActivity extends BaseActivity {

    /**
     * This stays null when launch had no members to pass, because the extra is written only for a
     * non-empty list.
     */
    private List<Person> members;
    private String fromSource;

    @BindView(R.id.et_group_name)
    EditText etGroupName;

    @BindView(R.id.btn_next)
    LoadingButton btnNext;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_new;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_set_group_name);
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewTintUtils.applyTextFieldBackground(etGroupName);
        ViewTintUtils.applyDefaultBackground(btnNext);
        EventTracker.trackEventPairs(this, "createGroupSetNameCreate");
        members = getIntent().getParcelableArrayListExtra("extra_members");
        fromSource = getIntent().getStringExtra("extra_as_from");
        ProgressButtonManager.bind(this, btnNext);
    }

    @Override
    public String getLogTag() {
        return "GroupNewActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled, and the group has to exist already in the local Realm;
        // otherwise the screen stays open.
        if (resultCode == RESULT_OK) {
            String groupId = data.getStringExtra("groupId");
            ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, groupId);
            if (serverGroup == null) {
                return;
            }
            Person person = Person.fromIdsAndAvatars(null, serverGroup.getGroupId(), serverGroup.getGroupName(), null, null);
            MessageActivity.launch(this, person, "GroupNewActivity");
            finish();
        }
    }

    @OnClick(R.id.btn_next)
    void createGroup() {
        final String groupName = etGroupName.getText().toString();
        // doOnDispose also calls stopLoading, because a disposed stream never reaches
        // doOnTerminate and the button would otherwise stay in progress.
        bindLifecycle(GroupManager.createGroup(groupName, members)
                .doOnSubscribe(this::showLoading)
                .doOnTerminate(this::stopLoading)
                .doOnDispose(this::stopLoading)
                .doOnNext(this::trackCreated)
                .doOnError(throwable -> trackFailed(groupName, throwable))
                .subscribe(this::onGroupCreated, this::onCreateError));
    }

    private void showLoading(Disposable d) throws Exception {
        startLoading();
    }

    private void trackCreated(ServerGroup group) throws Exception {
        // Reports the size of the created group's member list and whether its returned name is
        // empty.
        GroupTracker.reportGroupCreated(this, fromSource, TextUtils.isEmpty(group.getGroupName()), group.getMemberList().size(), true);
    }

    private void trackFailed(String groupName, Throwable error) throws Exception {
        // Reports members.size() + 1 as the attempted size, so four picked members report 5, along
        // with whether the typed name was empty.
        GroupTracker.reportGroupCreated(this, fromSource, TextUtils.isEmpty(groupName), members.size() + 1, false);
    }

    private void onGroupCreated(ServerGroup serverGroup) throws Exception {
        Intent intent = new Intent();
        // The created group goes back to the caller under extra_server_group.
        intent.putExtra("extra_server_group", serverGroup);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onCreateError(Throwable throwable) throws Exception {
        ToastUtils.showToast(this, R.string.create_group_failed);
    }

    private void startLoading() {
        ProgressButtonController.showProgress(btnNext);
        etGroupName.setEnabled(false);
    }

    private void stopLoading() {
        ProgressButtonController.hideProgress(btnNext);
        // The button is enabled again explicitly, not only by hiding the progress.
        btnNext.setEnabled(true);
        etGroupName.setEnabled(true);
    }

    public static void launch(Activity activity, List<Person> members, String from, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, GroupNewActivity.class);
        // The extra is written only for a non-empty list, and the cast needs the caller's list to
        // be an ArrayList.
        if (members != null && members.size() > 0) {
            intent.putParcelableArrayListExtra("extra_members", (ArrayList<? extends Parcelable>) members);
        }
        intent.putExtra("extra_as_from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while btnNext shows progress, so the screen stays open until the
        // create request finishes.
        if (ProgressButtonController.isInProgress(btnNext)) {
            return;
        }
        super.onBackPressed();
    }
}
