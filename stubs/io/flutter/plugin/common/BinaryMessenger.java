// Stand-in for the Flutter engine's messenger (io.flutter.plugin.common.BinaryMessenger): the part of it
// that MethodChannel uses to register its handler on a task queue.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    TaskQueue makeBackgroundTaskQueue();

    /**
     * Flutter's messenger names this setMessageHandler and takes a binary message handler.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue);

    interface TaskQueue {
        void execute(Runnable task);
    }
}
