/*
 * Callbacks fired by RecordManager when a record fetch, a batch fetch or a score update completes,
 * each with a success flag.
 */
package com.zenrimex.cyvabex.call.game.avatar.record;

import com.zenrimex.cyvabex.call.game.avatar.record.data.GameRecord;

import java.util.List;

public interface RecordListener {

    void onRecordsLoaded(boolean ok, List<GameRecord> records);

    void onRecordLoaded(boolean ok, boolean mine, GameRecord record, String uid);

    void onScoreUpdated(boolean ok);

}
