// Stand-in for the Flutter engine (the host program): it attaches plugins, keeps the method-call handler
// each channel registers, and delivers a method call to it on the channel's task queue, as Dart code
// calling invokeMethod would. The answer goes to the Result the caller passes in.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Unlike Flutter's FlutterEngine, which hands out its messenger through getDartExecutor(), this
 * stub is the messenger itself.
 */
public class FlutterEngine implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, TaskQueue> queues = new ConcurrentHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(this);

    public void addPlugin(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
    }

    @Override
    public TaskQueue makeBackgroundTaskQueue() {
        return Executors.newSingleThreadExecutor()::execute;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
            queues.remove(channel);
        } else {
            handlers.put(channel, handler);
            queues.put(channel, taskQueue == null ? Runnable::run : taskQueue);
        }
    }

    /** Delivers a call to the channel's handler; a channel with no handler answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        queues.get(channel).execute(() -> {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), result);
            } catch (RuntimeException e) {
                result.error("error", e.getMessage(), null);
            }
        });
    }
}
