/*
 * Prepares Android bitmaps for a raster printer: JPEG recompression under a size cap, slicing into
 * horizontal strips, grayscale conversion, and packing pixels into a GS v 0 raster command at one
 * bit per pixel. toRasterBytes calls isDarkPixel to threshold each ARGB pixel, and getPixelArray
 * produces the row-major pixel array it reads. The methods share no state and work only on their
 * arguments and the bitmaps they create.
 */
package printer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Bitmap图像处理工具类
 */
public abstract class BitmapUtils {

    /**
     * 压缩Bitmap到指定大小
     */
    public static Bitmap compressToSize(Bitmap srcBitmap, int maxSizeKB) {
        ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
        int quality = 100;
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytOut);

        // 超过1MB时以80%质量重新压缩
        if (bytOut.toByteArray().length / 1024 > 1024) {
            // The stream must be reset before re-encoding, otherwise the second JPEG would be
            // appended after the first and inflate the measured size.
            bytOut.reset();
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytOut);
        }
        Log.d("IminPrintUtils_Image", "  添加字段 baos.toByteArray().length   "
                + bytOut.toByteArray().length + ",  共多少M==> " + bytOut.toByteArray().length / 1024 / 1024
                + "   bitmap.getHeight()==>" + srcBitmap.getHeight());

        // 循环压缩直到满足大小要求
        while (bytOut.toByteArray().length / 1024 > maxSizeKB) {
            bytOut.reset();
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytOut);
            if (quality > 5) {
                quality -= 5;
            } else {
                break;
            }
        }

        ByteArrayInputStream byteIn = new ByteArrayInputStream(bytOut.toByteArray());
        // The result is decoded from the last JPEG bytes written, so it is a new bitmap carrying
        // that encoding's compression loss, not the source object.
        Bitmap compressedBitmap = BitmapFactory.decodeStream(byteIn, null, null);
        try {
            bytOut.close();
            byteIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedBitmap;
    }

    /**
     * 将大图分割成多个水平条带
     */
    public static ArrayList splitIntoStrips(int rowsPerStrip, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // rowsPerStrip must be positive, because 0 throws ArithmeticException here. For example,
        // height 250 with 100 rows is uneven, giving 3 strips that start at y 0, 100 and 200, and
        // the last one is 50 rows tall.
        boolean isEqual = height % rowsPerStrip == 0;
        // 计算需要分割的段数
        int segmentCount = isEqual ? height / rowsPerStrip : height / rowsPerStrip + 1;

        ArrayList strips = new ArrayList();
        for (int i = 0; i < segmentCount; i++) {
            Bitmap strip;
            // Only the last strip of an uneven split is shorter. Every other strip spans exactly
            // rowsPerStrip rows at the full width.
            if (isEqual || i != segmentCount - 1) {
                // 等分切割
                strip = Bitmap.createBitmap(bitmap, 0, i * rowsPerStrip, width, rowsPerStrip);
            } else {
                // 最后一段（可能不等高）
                int startY = i * rowsPerStrip;
                strip = Bitmap.createBitmap(bitmap, 0, startY, width, height - startY);
            }
            strips.add(strip);
        }
        return strips;
    }

    /**
     * RGB转灰度（输出RGB565格式）
     */
    public static Bitmap toGrayscale(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        // Both buffers hold one packed ARGB int per pixel in row-major order, with width as the
        // stride.
        int[] colorBuffer = new int[width * height];
        int[] grayBuffer = new int[width * height];
        srcBitmap.getPixels(colorBuffer, 0, width, 0, 0, width, height);

        for (int i = 0; i < colorBuffer.length; i++) {
            int pixel = colorBuffer[i];
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            int alpha = Color.alpha(pixel);

            // 灰度计算公式：0.33R + 0.59G + 0.11B
            int gray = (int) (0.33 * red + 0.59 * green + 0.11 * blue);
            // The weights sum to 1.03, so white (255, 255, 255) gives 262, and the clamp keeps
            // each channel within 0 to 255.
            int grayR = gray > 255 ? 255 : gray;
            int grayG = gray > 255 ? 255 : gray;
            int grayB = gray > 255 ? 255 : gray;

            // 重新组合颜色
            grayBuffer[i] = Color.argb(alpha, grayR, grayG, grayB);
        }
        grayBitmap.setPixels(grayBuffer, 0, width, 0, 0, width, height);
        return grayBitmap;
    }

    /**
     * 判断像素是否为暗色（阈值180）
     */
    public static int isDarkPixel(int pixel) {
        // Returns 1 for dark and 0 for light. Only a fully transparent pixel is forced to light;
        // partial alpha is otherwise ignored. The red weight here is 0.3, not the 0.33 used in
        // toGrayscale. Mid grey 128 scores 128 and is dark, pure red scores 76 and is dark, and
        // white scores 255 and is light.
        int alpha = pixel >> 24 & 0xff;
        if (alpha == 0) return 0; // 透明像素视为白色

        int red = pixel >> 16 & 0xff;
        int green = pixel >> 8 & 0xff;
        int blue = pixel & 0xff;

        // 灰度值计算
        int gray = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
        return gray > 180 ? 0 : 1; // 不大于180判定为暗
    }

    /**
     * 获取Bitmap像素数组
     */
    public static int[] getPixelArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The row-major layout with a stride of width is the order toRasterBytes walks when it
        // packs pixels.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * 将像素数组转换为打印机指令字节流
     */
    public static byte[] toRasterBytes(int[] pixels, int width, int height) {
        // 计算有效字节单位（每8像素为1字节）
        int bytesPerRow = width / 8;
        // This rounds bytesPerRow up to whole bytes. For example, width 20 gives 2 full bytes plus
        // 4 leftover pixels, so bytesPerRow becomes 3 and offset is 4.
        int offset = width % 8;
        if (offset > 0) bytesPerRow++;

        // 初始化指令数组（含GS v 0指令头）
        byte[] commandBytes = new byte[bytesPerRow * height + 8];
        // 指令格式：1D 76 30 m xL xH yL yH [data]
        commandBytes[0] = 0x1D;
        commandBytes[1] = 0x76;
        commandBytes[2] = 0x30;
        commandBytes[3] = 0x00; // m = 0
        // The byte count and the height are each written low byte first. For example, height 300
        // (0x12C) gives yL 0x2C and yH 0x01.
        commandBytes[4] = (byte) bytesPerRow;
        commandBytes[5] = (byte) (bytesPerRow >> 8);
        commandBytes[6] = (byte) height;
        commandBytes[7] = (byte) (height >> 8);

        // Pixel data starts after the 8 header bytes. pixelIndex runs on across rows, so pixels
        // must hold at least width * height entries in row-major order.
        int arrayIndex = 8;
        int pixelIndex = 0;

        for (int row = 0; row < height; row++) {
            // Every byte except the last of each row takes 8 pixels, with the leftmost pixel in
            // bit 7.
            for (int col = 0; col < bytesPerRow - 1; col++) {
                int byteValue = 0;
                // 每字节处理8个像素
                byteValue += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << 7) : 0;
                byteValue += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << 6) : 0;
                byteValue += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << 5) : 0;
                byteValue += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << 4) : 0;
                byteValue += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << 3) : 0;
                byteValue += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << 2) : 0;
                byteValue += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << 1) : 0;
                byteValue += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << 0) : 0;
                commandBytes[arrayIndex++] = (byte) byteValue;
            }

            // 处理每行最后一个字节（可能不足8像素）
            int remainder = 0;
            // When width is a multiple of 8, the last byte also takes a full 8 pixels. Otherwise
            // only offset pixels fill the high bits and the unused low bits stay 0 (white). For
            // example, width 20 puts its last 4 pixels into bits 7 to 4.
            if (offset == 0) {
                for (int bit = 8; bit > offset; bit--) {
                    remainder += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << (bit - 1)) : 0;
                }
            } else {
                for (int bit = 0; bit < offset; bit++) {
                    remainder += isDarkPixel(pixels[pixelIndex++]) == 1 ? (1 << (7 - bit)) : 0;
                }
            }
            commandBytes[arrayIndex++] = (byte) remainder;
        }
        return commandBytes;
    }
}
