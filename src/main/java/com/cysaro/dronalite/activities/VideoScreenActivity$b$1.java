/*
 * Runnable that closes the screen by finishing the activity held by the given LongContentTask.
 */
package com.cysaro.dronalite.activities;

final class VideoScreenActivity$b$1 implements Runnable {
    final VideoScreenActivity.LongContentTask task;

    VideoScreenActivity$b$1(VideoScreenActivity.LongContentTask task) {
        this.task = task;
    }

    public final void run() {
        this.task.activity.finish();
    }
}
