// Stand-in for Google Play Core's Task: a result or failure, set once, and the listeners told of it.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<Object> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private RuntimeExecutionException failure;

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return this.add(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return this.add(listener);
    }

    /**
     * Returns null before completion in this stub, unlike Play Core's Task, which throws
     * IllegalStateException.
     */
    public T getResult() {
        if (this.failure != null) {
            throw this.failure;
        }
        return this.result;
    }

    public void complete(T result, RuntimeExecutionException failure) {
        this.result = result;
        this.failure = failure;
        this.complete = true;
        for (Object listener : this.listeners) {
            this.tell(listener);
        }
        this.listeners.clear();
    }

    private Task<T> add(Object listener) {
        if (this.complete) {
            this.tell(listener);
        } else {
            this.listeners.add(listener);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void tell(Object listener) {
        if (listener instanceof OnCompleteListener) {
            ((OnCompleteListener<T>) listener).onComplete(this);
        } else if (this.failure == null) {
            ((OnSuccessListener<? super T>) listener).onSuccess(this.result);
        }
    }
}
