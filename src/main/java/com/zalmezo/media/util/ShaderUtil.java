/*
 * Helpers for an OpenGL ES 2.0 renderer and its inputs. createProgram compiles a vertex and a
 * fragment shader through loadShader and links them into a program. It returns the program handle,
 * or 0 when any stage fails, and logs the GL info log under one tag. checkGlError turns a pending
 * GL error into an exception. The text loaders supply shader source from raw resources or assets,
 * and createTextImage draws a string onto a padded bitmap.
 */
package com.zalmezo.media.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtil {
    /**
     * 加载制定shader的方法
     *
     * @param shaderType shader的类型  GLES20.GL_VERTEX_SHADER   GLES20.GL_FRAGMENT_SHADER
     * @param sourceCode shader的脚本代码
     * @return shader的id，失败时为0
     */
    private static int loadShader(int shaderType, String sourceCode) {
        // 创建一个新shader
        int shader = GLES20.glCreateShader(shaderType);
        // 若创建成功则加载shader
        if (shader != 0) {
            // 加载shader的源代码
            GLES20.glShaderSource(shader, sourceCode);
            // 编译shader
            GLES20.glCompileShader(shader);
            // 存放编译状态的数组
            int[] compiled = new int[1];
            // 获取Shader的编译情况
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A compile status of 0 means failure. The info log is read before the shader is
            // deleted, while it still exists, and shader is reset to 0 so callers test a single
            // value.
            if (compiled[0] == 0) { // 若编译失败则显示错误日志并删除此shader
                Log.e("ES20_ERROR", "Could not compile shader " + shaderType + ":");
                Log.e("ES20_ERROR", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * 创建shader程序的方法
     *
     * @param vertexSource   顶点着色器脚本
     * @param fragmentSource 片元着色器脚本
     * @return 程序的id，失败时为0
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // 加载顶点着色器
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // 判断vertexShader的合法性
        if (vertexShader == 0) {
            // Nothing has been created yet, so there is nothing to release.
            return 0;
        }

        // 加载片元着色器
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // 判断pixelShader的合法性
        if (pixelShader == 0) {
            // The vertex shader compiled, so it is deleted here before giving up, or it would stay
            // allocated with no handle returned.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        // 创建着色器程序
        int program = GLES20.glCreateProgram();
        // 判断创建程序是否成功
        if (program != 0) {
            // 向程序中加入顶点着色器
            GLES20.glAttachShader(program, vertexShader);
            // checkGlError throws a RuntimeException on any pending error, so a failed attach
            // leaves createProgram by exception instead of returning 0.
            checkGlError("glAttachShader");
            // 向程序中加入片元着色器
            GLES20.glAttachShader(program, pixelShader);
            checkGlError("glAttachShader");
            // 链接程序
            GLES20.glLinkProgram(program);
            // 存放链接状态的数组
            int[] linkStatus = new int[1];
            // 获取program的链接情况
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // 若链接失败则报错并删除程序
            if (linkStatus[0] != GLES20.GL_TRUE) {
                // On link failure the program is deleted and 0 is returned, the same signal as a
                // compile failure.
                Log.e("ES20_ERROR", "Could not link program: ");
                Log.e("ES20_ERROR", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    public static void checkGlError(String op) {
        // glGetError returns one pending flag, and it may come from any earlier GL call, not only
        // from op.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("ES20_ERROR", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * 从raw资源中读取文本内容的方法
     *
     * @param res raw资源id
     * @return 文本内容
     */
    public static String readRawTxt(Context context, int res) {
        // readLine strips line terminators and every line gets "\n", so "a\r\nb" becomes "a\nb\n".
        // On a read error the text read so far is returned.
        InputStream inputStream = context.getResources().openRawResource(res);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line)
                        .append("\n");
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 加载assets中shader文件的方法
     *
     * @param filename 着色器代码的文件名称
     * @param resource context.getResources()
     * @return shader的脚本字符串
     */
    public static String loadFromAssetsFile(String filename, Resources resource) {
        // Stays null if the asset cannot be opened or read, unlike readRawTxt, which returns
        // whatever text it read. The bytes are decoded as UTF-8 and CRLF becomes LF, with no
        // trailing newline added.
        String result = null;
        try {
            InputStream in = resource.getAssets().open(filename);
            int ch;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((ch = in.read()) != -1) {
                baos.write(ch);
            }
            byte[] buff = baos.toByteArray();
            baos.close();
            in.close();
            result = new String(buff, "UTF-8");
            result = result.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 生成文字bitmap
     *
     * @param text     需要绘制的文字
     * @param fontSize 文字大小
     * @param color    文字颜色
     * @param bgColor  背景颜色
     * @param padding  边缘留白
     * @return 文字bitmap
     */
    public static Bitmap createTextImage(String text, int fontSize, String color, String bgColor, int padding) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised color or bgColor
        // string.
        Paint paint = new Paint();
        // 设置字体颜色
        paint.setColor(Color.parseColor(color));
        // 设置字体大小
        paint.setTextSize(fontSize);
        // 设置样式
        paint.setStyle(Paint.Style.FILL);
        // 抗锯齿
        paint.setAntiAlias(true);
        // 获取字体宽度
        float textWidth = paint.measureText(text, 0, text.length());
        // 获取字体高度
        float top = paint.getFontMetrics().top;
        float bottom = paint.getFontMetrics().bottom;
        // Font metrics top is negative (above the baseline) and bottom is positive. For example,
        // top=-30 and bottom=8 give a height of 38. With padding 4 the bitmap is 46 high and the
        // baseline sits at 34.
        float textHeight = bottom - top;
        // 四周预留padding空间+文字空间
        Bitmap bitmap = Bitmap.createBitmap((int) (textWidth + padding * 2), (int) (textHeight + padding * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the whole bitmap, padding included, before the text is drawn.
        canvas.drawColor(Color.parseColor(bgColor));
        // 绘制字体，基线下移-top使文字顶部对齐留白边缘
        canvas.drawText(text, padding, -top + padding, paint);
        return bitmap;
    }
}
