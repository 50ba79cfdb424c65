package com.zenrimex.cyvabex.rx;

import android.text.TextUtils;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.model.Person;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Requests to a participant of the conference in progress. Each first checks that the participant
 * is there and joined: otherwise it fails with MtcException(-102), "offline".
 */
public class OnlineStateRequest {

    private OnlineStateRequest() {
    }

    /**
     * Emits true when the participant with this uid has joined the current conference.
     */
    public static Observable<Boolean> request(String uid) {
        return Observable.fromCallable(() -> {
            ConfInfo info = ConfManager.getInstance().getCurrentConf();
            ConfParticipant participant = info == null ? null : info.findParticipant(uid);
            if (participant == null || !participant.isJoined() || TextUtils.isEmpty(uid)) {
                throw new MtcException(-102);
            }
            return Boolean.TRUE;
        });
    }

    /**
     * Makes the joined participant with this uid the chairman.
     */
    public static Observable<Boolean> transferChairmanTo(String uid) {
        return request(uid).map(online -> {
            ConfManager.getInstance().setChairman(uid);
            return online;
        });
    }

    /**
     * Invites the people picked into the conference.
     */
    public static Observable<Boolean> invite(ConfInfo confInfo, List<Person> people) {
        List<ServerMember> members = new ArrayList<>();
        for (Person person : people) {
            ServerMember member = new ServerMember();
            member.setUid(person.getUid());
            member.setMemberName(person.getDisplayName());
            members.add(member);
        }
        return ConfObservables.inviteMembers(confInfo, members);
    }
}
