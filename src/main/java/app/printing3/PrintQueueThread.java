package app.printing3;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;

import app.printer.PrintConfig;
import app.printer.PrinterStatusCallback;
import app.printjob.PrintJob;
import app.printport.PortManager;

/**
 * Worker thread that drains the PrintConfig queues one job at a time. A job stays in its queue
 * while it prints and is removed afterwards.
 */
public class PrintQueueThread extends Thread implements PrinterStatusCallback {

    // 上下文引用
    public Context context;
    // 打印状态控制变量
    public boolean busy = false;      // 线程是否忙碌（正在处理打印任务）
    public boolean running = true;    // 线程是否继续运行
    public int lastResult = -1;       // 上一次打印操作的结果
    // 当前正在处理的打印任务和事务任务
    public PrintJob currentJob;       // 当前普通打印任务
    public PrintJob transactionJob;   // 当前事务打印任务
    public int callbackStatus = 0;    // 打印机状态回调结果

    /**
     * 构造函数
     * @param context - 应用上下文，用于初始化打印组件
     */
    public PrintQueueThread(Context context) {
        this.context = context;
        Log.d("IminPrintUtils_Thread", "线程初始化 =====");
        // 获取打印管理器实例，并设置当前线程作为状态回调处理器
        PrintConfig.getInstance(this.context).setStatusCallback(this);
    }

    /**
     * 处理打印队列中的下一个任务
     * 该方法是打印线程的核心，负责从队列中取出任务并执行打印操作
     */
    private void processNext() {
        // In transaction mode, jobs left on the normal queue print first, then the transaction queue.
        if (!PrintConfig.transactionMode || 0 < PrintConfig.printQueue.size()) {
            // 处理普通打印任务队列
            if (null != PrintConfig.printQueue && 0 < PrintConfig.printQueue.size()) {
                Log.d("IminPrintUtils_Thread", "开始遍历队列并打印 printQueueList.size() 待打印数据的大小 aaa =====" + PrintConfig.printQueue.size());
                busy = true;
                // peek leaves the job queued. printJob removes it after handling it.
                currentJob = PrintConfig.printQueue.peek();
                if (null != currentJob) {
                    Log.d("IminPrintUtils_Thread", "开始遍历队列并打印 printQueueList.size() 待打印数据的大小 eee =====" + PrintConfig.printQueue.size() + "   ,发送打印类型：  "+currentJob.getType());
                    // 根据不同打印机类型选择打印方式
                    if (PrintConfig.printerType == 0) {
                        printJob(currentJob, 0);
                        return;
                    }
                    Log.d("IminPrintUtils_Thread", " setmCallBack 打印机状态  1111 ==》:" + this.callbackStatus + " , PrintThread==  " + PortManager.getPortType());
                    printJob(currentJob, PortManager.getPortType());
                }
                return;
            } else {
                // 队列为空，短暂休眠等待新任务
                try {
                    // The queue is empty, so pause 50 ms before returning. Without this, the loop
                    // in run would call again immediately.
                    sleep(50);
                } catch (InterruptedException e) {
                    // interrupt sets running to false before interrupting, so after this wake-up
                    // run leaves its loop.
                    Log.e("IminPrintUtils_Thread", "...InterruptedException" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // 处理事务打印任务队列
            if (PrintConfig.transactionQueue.size() > 0) {
                // Transaction jobs wait until the normal queue is empty.
                if (PrintConfig.printQueue.size() == 0) {
                    busy = true;
                    Log.d("IminPrintUtils_Thread", "commitTransPrint tran list = " + ((null == PrintConfig.transactionQueue) ? " null " : PrintConfig.transactionQueue.size()));
                    transactionJob = PrintConfig.transactionQueue.peek();
                    if (null != transactionJob) {
                        if (PrintConfig.printerType == 0) {
                            printJob(transactionJob, 0);
                        } else {
                            printJob(transactionJob, PortManager.getPortType());
                        }
                    }
                    Log.d("IminPrintUtils_Thread", "commitTransPrint transPrintBytes: ");
                }
                return;
            } else {
                // An empty transaction queue ends transaction mode, so the next call drains the
                // normal queue.
                PrintConfig.transactionMode = false;
            }
        }
        // Reached only after a pass that printed nothing, which lets run call processNext again.
        busy = false;
    }

    /**
     * 执行具体的打印操作
     * @param job - 要打印的任务对象
     * @param portType - 打印机连接端口类型
     */
    private void printJob(PrintJob job, int portType) {
        // Type 2 only records the port type. Types -1 and 1 send raw bytes, and 26 and 39 print
        // bitmaps. Any other type is removed without printing.
        // A job that throws is logged and removed like the others, so the jobs after it still print.
        try {
            switch (job.getType()) {
                case 2:
                    // 更新端口类型
                    PrintConfig.portType = portType;
                    break;
                case -1:
                case 1:
                    // 发送打印数据
                    byte[] bytes = job.getBytes();
                    if (null != bytes) {
                        Log.d("IminPrintUtils_Thread", "printbyte 发送打印指令 sendCommonCmd ==> " + bytes.length);
                        // lastResult changes only on the printer type 0 path. The PortManager path
                        // leaves the previous value, which the log below then shows.
                        if (PrintConfig.printerType != 0) {
                            // 通过端口管理器发送数据
                            PortManager.getInstance().send(bytes);
                        } else {
                            // 记录打印结果
                            lastResult = job.getConnection().write(bytes, bytes.length);
                        }
                    }
                    break;
                case 26:
                    // 打印位图
                    Log.d("IminPrintUtils_Thread", "打印图片 打印图片 printBitmap 3===》" + job.getPrintMode());
                    // A single bitmap is wrapped in a list so that one printBitmaps call covers both
                    // bitmap types.
                    lastResult = PrintConfig.getInstance(context).printBitmaps(Collections.singletonList(job.getBitmap()), job.getPrintMode());
                    break;
                case 39:
                    // 打印多张图片
                    lastResult = PrintConfig.getInstance(context).printBitmaps(job.getBitmaps(), job.getPrintMode());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            lastResult = -1;
            Log.e("IminPrintUtils_Thread", " print exception ...." + e.getMessage());
        }
        Log.d("IminPrintUtils_Thread", "开始遍历队列并打印 printQueueList.size() rrr 执行移除功能=====剩余打印数据  result==" + lastResult + "   ");
        // 从相应队列中移除已处理的任务
        if (!PrintConfig.printQueue.remove(job)) {
            PrintConfig.transactionQueue.remove(job);
        }
        // Clearing busy lets run call processNext for the next job, so the call depth stays the
        // same however many jobs print in a row.
        Log.d("IminPrintUtils_Thread", "开始遍历队列并打印 printQueueList.size() rrr 执行移除功能=====剩余打印数据==" + PrintConfig.printQueue.size());
        // 继续处理下一个任务
        busy = false;
    }

    /**
     * 打印机状态回调处理方法
     * 实现 PrinterStatusCallback 接口的方法
     * @param callbackStatus - 状态码
     */
    @Override
    public void onStatusChanged(int callbackStatus) {
        // Only stored here. The print path reads it just for logging.
        this.callbackStatus = callbackStatus;
        Log.d("IminPrintUtils_Thread", " setmCallBack 打印机状态==》:" + callbackStatus + " , PrintThread==  " + PortManager.getPortType());
    }

    /**
     * 中断线程并清理资源
     */
    @Override
    public void interrupt() {
        // running goes false first so the loop stops. Clearing drops pending normal jobs, but the
        // transaction queue is left as it is.
        this.running = false;
        PrintConfig.printQueue.clear();
        super.interrupt();
        Log.d("IminPrintUtils_Thread", "开始遍历队列并打印 interrupt rrr 执行移除功能=====");
    }

    /**
     * 线程主循环
     * 持续处理打印任务直到线程被终止
     */
    @Override
    public void run() {
        // Looper.prepare throws if this thread already has a Looper.
        Looper.prepare();
        
        // An exception outside a job ends the print loop. The thread still goes on to Looper.loop.
        try {
            // 线程主循环
            while (running) {
                // processNext sets busy while it prints a job; busy is cleared after each job and
                // after a pass that printed nothing.
                if (!busy) {
                    processNext();
                }
            }
        } catch (Exception e) {
            // 捕获并记录任何异常
            Log.e("IminPrintUtils_Thread", " print exception ...." + e.getMessage());
        }
        
        // Handles the messages already posted to this thread, then returns, so the thread ends with
        // the print loop.
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

}
