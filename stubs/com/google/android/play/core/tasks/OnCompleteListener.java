// Stand-in for Play Core in-app review (com.google.android.play.core.tasks): completion callback.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
