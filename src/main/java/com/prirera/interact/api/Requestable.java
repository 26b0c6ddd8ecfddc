/*
 * Runs a typed tenant API call. The subclass's getCall builds the call on the caller's thread with
 * the current API. Task.callInBackground then executes it synchronously off the main thread and
 * turns a non-2xx response into an HttpException. The extra continuation only moves completion
 * onto the UI thread, so continuations added without an executor run there.
 */
package com.prirera.interact.api;

import bolts.Task;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * One tenant API request: subclasses say which call to make, get runs it off the main thread and
 * completes the task on the main thread, faulted with an HttpException on a non-2xx answer.
 * Written in Java so that subclasses may declare their String parameters nullable or not.
 */
public abstract class Requestable<T> {

    public abstract Call<T> getCall(INetworkApi api, String... params);

    public Task<T> get(String... params) {
        final Call<T> call = getCall(NetworkClient.getApi(), params);
        return Task.callInBackground(() -> {
            Response<T> response = call.execute();
            if (!response.isSuccessful()) throw new HttpException(response);
            // A successful response with no content gives a null result.
            return response.body();
        }).continueWithTask(task -> task, Task.UI_THREAD_EXECUTOR);
    }
}
