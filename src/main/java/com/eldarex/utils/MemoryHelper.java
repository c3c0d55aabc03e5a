/*
 * Helpers that clear a weak reference, empty a list, or cancel an async task; a null argument is
 * ignored.
 */
package com.eldarex.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MemoryHelper  {

	
	public static void freeWeakReference(WeakReference weakRefrence){
		if(weakRefrence!=null){
			weakRefrence.clear();
		}
	}
	public static void freeArrayList(ArrayList arrayList){
		if(arrayList!=null){
			arrayList.clear();
		}
	}
	public static void freeAsynTask(AsyncTask asyncTask){
		if(asyncTask!=null){
			// Passing true lets the task's thread be interrupted if it is running.
			asyncTask.cancel(true);
		}
	}
}
