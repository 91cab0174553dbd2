/*
 * Callback contract that receives one typed result when an asynchronous task finishes.
 */
package com.welvatro.lib.async;

public interface E_AsyncTaskCompleteListener<T> {
	
    public void onTaskComplete(T result);
    
}
