/*
 * Keeps one countdown task per view in a map so they can all be stopped together; registering
 * again for the same view replaces the earlier task without stopping it.
 */
package com.eldarex.utils;

import android.util.Log;
import android.view.View;

import com.eldarex.tasks.CountDownTask;

import java.util.HashMap;
import java.util.Iterator;

public class CounterTasksManager {
	private HashMap<View, CountDownTask> countTasksMap;
	public CounterTasksManager(){
		countTasksMap = new HashMap<View, CountDownTask>();
	}
	public void registerCountDownTask(View view, CountDownTask task){
		Log.d("Counter", " registered view counter. " + view.toString());
		countTasksMap.put(view, task);
	}
	public void clearCountTasks(){
		// Stops every task but leaves them in the map, so get still returns them.
		Iterator<CountDownTask> iterator = countTasksMap.values().iterator();
		 while (iterator.hasNext()) {
	           CountDownTask task = iterator.next();
	           task.stop();
	         
	     }
	}
	
	public CountDownTask get(View viewKey){
		return countTasksMap.get(viewKey);
	}
}
