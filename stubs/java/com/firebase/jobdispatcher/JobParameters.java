// Stand-in for Firebase JobDispatcher's JobParameters (the scheduler is a host, not rebuilt here):
// what a scheduler hands to a job; the app reads none of it.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
