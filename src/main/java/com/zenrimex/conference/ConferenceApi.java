package com.zenrimex.conference;

/**
 * A part of the conference SDK that attaches to the client's ConfConfig (the conference client,
 * the push manager).
 */
public interface ConferenceApi {
}
