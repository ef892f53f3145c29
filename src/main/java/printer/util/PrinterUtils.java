/*
 * Turns raw bytes, a single bitmap or a bitmap list into PrintJob objects with a type code and a
 * callback, then offers each job to a queue held in PrintConfig. The job goes to transactionQueue
 * while PrintConfig.transactionMode is set, and to printQueue otherwise. While PrintConfig.status
 * is -1 nothing is queued and the callback is not called here. The class also resolves a device
 * model name from the board platform and OEM id system properties through a fixed prefix table,
 * falling back to Build.MODEL, and formats the current date.
 */
package printer.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.printjob.PrintJob;
import printer.callback.PrintCallback;
import app.printer.PrintConfig;

/**
 * 打印工具类，提供打印功能支持
 */
public abstract class PrinterUtils {

    // 预置的打印机指令字节
    public static final byte[] RESET_COMMAND = new byte[]{0x1B, 0x42, 0x1B, 0x2A, 0x72, 0x42, 0x00};

    /**
     * 发送命令数据到打印机
     * @param data 命令数据
     * @param callback 发送结果回调
     * @param type 任务类型值
     */
    public static void sendData(byte[] data, PrintCallback callback, int type) {
        // The method returns silently, so a caller gets no callback for data dropped in this
        // state.
        if (PrintConfig.status == -1) return;

        PrintJob job = new PrintJob();
        job.setBytes(data);
        // The job type is taken from the type argument, so sendCommands queues its jobs with
        // type -1.
        job.setType(type);
        job.setCallback(callback);

        // transactionMode is read once per call; a job is never placed on both queues.
        if (PrintConfig.transactionMode) {
            PrintConfig.transactionQueue.offer(job);
        } else {
            PrintConfig.printQueue.offer(job);
        }
    }

    /**
     * 发送Bitmap打印任务
     * @param bitmap 待打印的图片
     * @param callback 打印结果回调
     * @param timeout 未使用
     */
    public static void sendBitmap(Bitmap bitmap, PrintCallback callback, int timeout) {
        if (PrintConfig.status == -1) return;

        PrintJob job = new PrintJob();
        job.setBitmap(bitmap);
        // A single bitmap is queued as type 26, and a bitmap list as type 39 further below. No
        // print mode is set for this method.
        job.setType(26);
        job.setCallback(callback);

        if (PrintConfig.transactionMode) {
            PrintConfig.transactionQueue.offer(job);
        } else {
            PrintConfig.printQueue.offer(job);
        }
    }

    /**
     * 带打印模式的Bitmap打印
     * @param bitmap 待打印的图片
     * @param callback 打印结果回调
     * @param timeout 未使用
     * @param printMode 打印模式
     */
    public static void sendBitmapWithMode(Bitmap bitmap, PrintCallback callback, int timeout, int printMode) {
        if (PrintConfig.status == -1) return;

        PrintJob job = new PrintJob();
        job.setBitmap(bitmap);
        job.setType(26);
        job.setPrintMode(printMode);
        job.setCallback(callback);

        if (PrintConfig.transactionMode) {
            PrintConfig.transactionQueue.offer(job);
        } else {
            PrintConfig.printQueue.offer(job);
        }
    }

    /**
     * 发送Bitmap列表批量打印任务
     * @param bitmapList 待打印的图片列表
     * @param callback 打印结果回调
     * @param timeout 未使用
     * @param printMode 打印模式
     */
    public static void sendBitmapList(List bitmapList, PrintCallback callback, int timeout, int printMode) {
        if (PrintConfig.status == -1) return;

        PrintJob job = new PrintJob();
        job.setBitmaps(bitmapList);
        // The whole list travels as one job, so it gets one callback rather than one per bitmap.
        job.setType(39);
        job.setPrintMode(printMode);
        job.setCallback(callback);

        if (PrintConfig.transactionMode) {
            PrintConfig.transactionQueue.offer(job);
        } else {
            PrintConfig.printQueue.offer(job);
        }
    }

    // 型号映射表
    private static final Map<String, String> modelMap = new HashMap<>();
    static {
        // The keys are five-character prefixes, matched against the first five characters of the
        // OEM id property. Several keys share a name, and an absent key yields "" from
        // mapModelCode.
        modelMap.put("W17XX", "S1-701");
        modelMap.put("W17PX", "S1-701");
        modelMap.put("W28XX", "Swan 1");
        modelMap.put("W28MX", "Swan 1");
        modelMap.put("W28GX", "Swan 1k");
        modelMap.put("W17BX", "S1-702");
        modelMap.put("K21XX", "K1-101");
        modelMap.put("K21PX", "K1-101");
        modelMap.put("V1GXX", "D2-401");
        modelMap.put("V1PXX", "D2-402");
        modelMap.put("V1XXX", "D2-402");
        modelMap.put("V1GPX", "D2-401");
        modelMap.put("V2BXX", "D2 Pro");
        modelMap.put("W21XX", "D1-501");
        modelMap.put("W22XX", "D1p-601");
        modelMap.put("W22MX", "D1p-602");
        modelMap.put("W22DX", "D1p-603");
        modelMap.put("W22DC", "D1p-604");
        modelMap.put("W21MX", "D1-502");
        modelMap.put("W21DX", "D1-503");
        modelMap.put("W23XX", "D1w-701");
        modelMap.put("W23PX", "D1w-701");
        modelMap.put("W23MX", "D1w-702");
        modelMap.put("W23MP", "D1w-702");
        modelMap.put("W23DX", "D1w-703");
        modelMap.put("W23DP", "D1w-703");
        modelMap.put("W23DC", "D1w-704");
        modelMap.put("W27LX", "D4-501");
        modelMap.put("W27LD", "D4-502");
        modelMap.put("W27XX", "D4-503");
        modelMap.put("W27PX", "D4-503");
        modelMap.put("W27MX", "D4-504");
        modelMap.put("W27MP", "D4-504");
        modelMap.put("W27DX", "D4-505");
        modelMap.put("W27DP", "D4-505(Premium)");
        modelMap.put("W26XX", "D3-504");
        modelMap.put("W26PX", "D3-504");
        modelMap.put("W26MX", "D3-505");
        modelMap.put("W26MP", "D3-505");
        modelMap.put("W26HX", "D3-504");
        modelMap.put("W26HM", "D3-505");
        modelMap.put("W26HD", "D3-506");
        modelMap.put("W26HG", "K2-201");
        modelMap.put("W26GP", "K2-201");
        modelMap.put("1824M", "1824M");
        modelMap.put("1824D", "1824D");
        modelMap.put("D20XX", "R1-201");
        modelMap.put("D20TX", "R1-202");
        modelMap.put("D22XX", "R2-301");
        modelMap.put("D22TX", "R2-302");
        modelMap.put("D224G", "R2-301");
        modelMap.put("1824P", "D3-501");
        modelMap.put("P24XP", "D3-502");
        modelMap.put("P24MP", "D3-503");
    }

    /**
     * 获取设备型号
     * @return 设备型号字符串
     */
    public static String getModel() {
        // Only the final else branch below falls back to Build.MODEL. In the "mt" branch an empty
        // property result is returned as "".
        String model = "";
        String boardPlatform = getBoardPlatform();

        if (!TextUtils.isEmpty(boardPlatform) && boardPlatform.startsWith("mt")) {
            model = getSystemProperty("ro.neostra.imin_model");
        } else if (!TextUtils.isEmpty(boardPlatform) && boardPlatform.startsWith("ums512")) {
            model = Build.MODEL;
        } else if (!TextUtils.isEmpty(boardPlatform) && boardPlatform.startsWith("sp9863a")) {
            model = Build.MODEL;
            if (model.equals("I22M01")) {
                model = "MS1-11";
            }
        } else {
            String neostraOemId = getSystemProperty("sys.neostra_oem_id");
            Log.d("TAG", "model " + neostraOemId);

            // At least 5 characters are needed for substring(0, 5), so shorter or empty ids use
            // the model property instead.
            if (TextUtils.isEmpty(neostraOemId) || neostraOemId.length() <= 4) {
                model = getSystemProperty("ro.neostra.imin_model");
            } else {
                String modelPrefix = neostraOemId.substring(0, 5);
                model = mapModelCode(modelPrefix);

                // The property is read a second time here. charAt(27) is only reached when the
                // value is at least 28 characters long, and an id starting "W26MP" with 'S' or 's'
                // at index 27 overrides the mapped name.
                String neostraOemId2 = getSystemProperty("sys.neostra_oem_id");
                if (neostraOemId2.length() > 27 && neostraOemId2.startsWith("W26MP") &&
                        "S".equalsIgnoreCase(String.valueOf(neostraOemId2.charAt(27)))) {
                    model = "D3-510";
                }
            }

            // This fallback catches both a prefix missing from modelMap and an empty model
            // property.
            if ("".equals(model)) {
                model = Build.MODEL;
                if (model.equals("I22D01")) {
                    model = "DS1-11";
                }
            }
        }

        return model;
    }

    /**
     * 获取板卡平台信息
     * @return 平台字符串
     */
    public static String getBoardPlatform() {
        return getSystemProperty("ro.board.platform");
    }

    /**
     * 通过反射获取系统属性
     * @param key 属性键名
     * @return 属性值
     */
    public static String getSystemProperty(String key) {
        String result = "";
        try {
            // The platform class is reached by reflection. Any failure, such as the class or
            // method being absent, is logged and leaves the result as "".
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            result = (String) getMethod.invoke(null, key);
        } catch (Exception e) {
            Log.d("TAG", "Unable to read system properties");
        }
        return result;
    }

    /**
     * 模型代码映射
     * @param code 原始模型代码
     * @return 映射后的模型代码，未知代码返回空字符串
     */
    public static String mapModelCode(String code) {
        return modelMap.containsKey(code) ? modelMap.get(code) : "";
    }

    /**
     * 获取当前日期字符串(格式: yyyy-MM-dd)
     */
    public static String getDateString() {
        Date date = new Date();
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads. It uses the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * 获取当前日期时间字符串(格式: yyyy-MM-dd HH:mm:ss.SSS)
     */
    public static String getDateTimeString() {
        Date date = new Date();
        // The pattern ends with a space, so the returned string ends with one too.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ");
        return formatter.format(date);
    }

    /**
     * 发送打印机命令
     * @param callback 命令执行结果回调
     * @param commands 可变参数命令列表
     */
    public static void sendCommands(PrintCallback callback, int... commands) {
        byte[] data = new byte[commands.length];
        for (int i = 0; i < commands.length; i++) {
            // Each int is cut to its low 8 bits, so 0x1B stays 27, 0xFF becomes byte -1 and 256
            // becomes 0.
            data[i] = (byte) commands[i];
        }
        sendData(data, callback, -1);
    }

    /**
     * 始终返回true
     * @return true
     */
    public static boolean isAvailable() {
        return true;
    }
}
