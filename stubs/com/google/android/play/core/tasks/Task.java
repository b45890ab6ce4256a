// Stand-in for Google Play Core's Task: a result or failure, set once, and the listeners told of it.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task {
    private final List<Object> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private RuntimeExecutionException failure;

    public Task addOnCompleteListener(OnCompleteListener listener) {
        return this.add(listener);
    }

    public Task addOnSuccessListener(OnSuccessListener listener) {
        return this.add(listener);
    }

    public Object getResult() {
        if (this.failure != null) {
            throw this.failure;
        }
        return this.result;
    }

    public void complete(Object result, RuntimeExecutionException failure) {
        this.result = result;
        this.failure = failure;
        this.complete = true;
        for (Object listener : this.listeners) {
            this.tell(listener);
        }
        this.listeners.clear();
    }

    private Task add(Object listener) {
        if (this.complete) {
            this.tell(listener);
        } else {
            this.listeners.add(listener);
        }
        return this;
    }

    private void tell(Object listener) {
        if (listener instanceof OnCompleteListener) {
            ((OnCompleteListener) listener).onComplete(this);
        } else if (this.failure == null) {
            ((OnSuccessListener) listener).onSuccess(this.result);
        }
    }
}
