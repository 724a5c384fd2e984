/*
 * Stand-in for the Branch SDK (attribution), not the real library: only what the app calls; events
 * are logged, no server. See README.md.
 */
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
