// Stand-in for Flutter's method channel (io.flutter.plugin.common.MethodChannel): a named channel on a
// messenger whose handler the engine calls with each method call from Dart.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final BinaryMessenger.TaskQueue taskQueue;

    /**
     * The codec is ignored; Flutter's channel encodes calls with it.
     */
    public MethodChannel(BinaryMessenger messenger, String name, StandardMethodCodec codec,
                         BinaryMessenger.TaskQueue taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.taskQueue = taskQueue;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler, taskQueue);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
