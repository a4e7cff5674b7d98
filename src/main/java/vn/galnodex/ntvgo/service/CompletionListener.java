/*
 * No-argument callback that reports only whether an operation succeeded or failed.
 */
package vn.galnodex.ntvgo.service;

public interface CompletionListener {
    void onSuccess();
    void onFailure();
}
