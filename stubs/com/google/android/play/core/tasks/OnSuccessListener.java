// Stand-in for Google Play Core's listener told of a Task's result when it succeeds.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
