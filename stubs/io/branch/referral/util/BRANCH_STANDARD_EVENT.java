/*
 * Stand-in for the Branch SDK (attribution), not the real library: only what the app calls; events
 * are logged, no server. See README.md.
 */
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    START_TRIAL,
    PURCHASE
}
