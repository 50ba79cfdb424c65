/*
 * Screen for adding people to the family group given by the org id. One entry opens the user
 * picker for existing contacts and the other opens FamilyNewAccountActivity. The picker is started
 * with request code 2, and onActivityResult handles its result by fetching an invitation url for
 * each picked person in turn and then sending the invitations. Realm is used to read the family's
 * current members before the picker starts.
 */
package com.zenrimex.cyvabex.ui.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.google.android.gms.common.internal.Preconditions;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.db.ServerFamily;
import com.zenrimex.cyvabex.db.ContactProfile;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class FamilyPeopleAddActivity extends BaseActivity {
    /**
     * This is -1 when the id is missing from both the intent and the saved state; it is saved
     * again in onSaveInstanceState.
     */
    private int orgId;

    public static void launch(Context context, int orgId) {
        Intent intent = new Intent(context, FamilyPeopleAddActivity.class);
        intent.putExtra("extra_org_id", orgId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_family_people_add;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.CyvaBex_Premium_Family_people_add);
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "FamilyPeopleAddActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            orgId = savedInstanceState.getInt("extra_org_id", -1);
        } else {
            orgId = getIntent().getIntExtra("extra_org_id", -1);
        }
        ViewTintUtils.tintImage((ImageView) findViewById(R.id.iv_create_new_account_icon), ContextCompat.getColor(this, R.color.text_color_secondary));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_org_id", orgId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped here, and only request code 2 from the user
        // picker is handled after that.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
            {
                ArrayList<Person> personArrayList = Preconditions.checkNotNull(data.getParcelableArrayListExtra("picked_persons"));
                Person[] personArray = personArrayList.toArray(new Person[0]);
                // concatMap requests the invitations one at a time in pick order, and a failed
                // request becomes an empty url instead of ending the stream, so zipWith pairs the
                // i-th url with the i-th person. For example, picks A, B and C where B's request
                // fails give (A, urlA), (B, ""), (C, urlC), which passes the check below because
                // at least one url is not empty.
                addDisposable(Observable.fromArray(personArray)
                    .compose(RxDisposables.connectedToMain())
                    .concatMap(person -> FamilyApi.inviteMember(this, orgId, person).onErrorReturnItem(""))
                    .zipWith(Observable.fromArray(personArray), (url, person) -> new Pair<>(person, url))
                    .toList()
                    .map(pairs -> {
                        // Fail only when no invitation url could be fetched at all
                        boolean canContinue = false;
                        for (Pair<Person, String> pair : pairs) {
                            if (!TextUtils.isEmpty(pair.getSecond())) {
                                canContinue = true;
                                break;
                            }
                        }
                        // The whole batch fails only when every url is empty, and the error
                        // handler then shows the error instead of sending anything.
                        if (!canContinue) {
                            throw Exceptions.propagate(new CodedException("Get invitation url all fail"));
                        }
                        return pairs;
                    })
                    .toObservable()
                    .flatMap(pairs -> Observable.fromArray(pairs.toArray(new Pair[0])))
                    .doOnSubscribe(disposable -> showProgress(getString(R.string.Loading)))
                    .doOnComplete(this::finish)
                    .doOnTerminate(this::dismissProgress)
                    .doOnDispose(this::dismissProgress)
                    .subscribe(pair -> {
                        // Each pair reaches sendInvitation only after the batch check; on
                        // completion the screen finishes, and the progress dialog is dismissed on
                        // both termination and disposal.
                        FamilyApi.sendInvitation(this, (Person) pair.getFirst(), (String) pair.getSecond());
                    }, throwable -> {
                        FamilyApi.showPurchaseError(this, throwable);
                    }));
            }
            break;
        }
    }

    @OnClick(R.id.tv_from_cyvaBex_friends)
    void pickFromChooseUser() {
        // Reads the family row for orgId from Realm, taking the first match.
        ServerFamily family = realm.where(ServerFamily.class).equalTo("orgId", Integer.valueOf(orgId)).findFirst();
        RealmResults<ContactProfile> members = family.getMembersByStatus();
        // Slots left for the picker: for example, a member count of 6 with 2 members returned by
        // getMembersByStatus leaves 4.
        int maxMemberCount = family.getMemberCount() - members.size();
        List<String> members$uidList = com.google.common.collect.Lists.newArrayList();
        for (ContactProfile member : members) {
            members$uidList.add(member.getUid());
        }
        // Passes the current members' uids and the remaining slot count; request code 2 matches
        // the case handled in onActivityResult.
        ChooseUserActivity.launchForResult(this, false, 2, getString(R.string.title_group_select_members), true, (ArrayList<String>) members$uidList, true, maxMemberCount, 2);
    }

    @OnClick(R.id.ll_create_new_account)
    void createNewAndAdd() {
        // Request code 1 has no case in onActivityResult, so this screen stays open after the
        // account screen returns.
        FamilyNewAccountActivity.launch(this, orgId, 1);
    }
}
