/*
 * Groups two generic callback contracts: ResultCallback delivers a typed result or an error
 * message, and ProgressCallback adds an onStart method.
 */
package com.selnevio.recordereditor.activity.model;

public interface Callbacks {

    interface ResultCallback<ResultType> {
        void onSuccess(ResultType result);

        void onError(String message);
    }

    interface ProgressCallback<ResultType> {
        void onStart();

        void onSuccess(ResultType result);

        void onError(String message);
    }
}
