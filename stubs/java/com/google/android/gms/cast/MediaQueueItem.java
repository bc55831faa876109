// Stand-in for the Cast SDK's com.google.android.gms.cast.MediaQueueItem: only declared as a field
// type by the app; the stand-in Cast device has no queue.
package com.google.android.gms.cast;

public class MediaQueueItem {
}
