package com.zenrimex.cyvabex.settings.certification;

/**
 * The real-name certification state of the signed-in user; none until something is submitted.
 */
public enum CertificationState {
    none,
    UnderReview,
    NotVerified,
    Verified
}
