/*
 * Static performance overlay and debug console for the engine. Each updateStats call counts one
 * frame, and once more than a second has passed it computes FPS and samples used heap. It rebuilds
 * the memory, FPS and skipped-frame lines only when a value changed. draw paints those lines plus
 * extraText, while the print methods write to standard output only when debugEnabled is true. All
 * state is static and shared by every caller.
 */
package engineBase.diagnostics;

import engineBase.graphics.Font;
import engineBase.graphics.Graphics;

import java.util.Vector;

public class PerfMonitor {
    public static final long ID = 544616L;
    /**
     * Set by updateStats when the lines are rebuilt; nothing in this class clears it.
     */
    public static boolean changed;
    private static int lastFps;
    private static int lastSkip;
    private static long lastMemory;
    private static int fps;
    private static long frameCount;
    private static long skipFrame;
    private static String memoryLine;
    private static String fpsLine;
    private static String skipLine;
    private static long usedMemory;
    private static String fpsLabel;
    private static String skipLabel;
    private static long lastTime;
    private static String memoryLabel;
    private static int posX;
    private static int posY;
    public static boolean debugEnabled;
    public static String extraText;
    static Font font;
    public static Vector logLines;

    public static void countSkipFrame() {
        skipFrame++;
    }

    public static final void printLong(long num) {
        if (debugEnabled) {
            System.out.print(num);
        }
    }

    public static void draw(Graphics g) {
        g.setFont(font);
        // 16777215 is 0xFFFFFF, so the text is white.
        g.setColor(16777215);
        // Lines stay null until the first window closes, so they draw as empty. Rows are spaced
        // one font height apart starting at posY.
        g.drawString((memoryLine == null) ? "" : memoryLine, posX, posY, 0);
        g.drawString((fpsLine == null) ? "" : fpsLine, posX, posY + font.getHeight(), 0);
        g.drawString((skipLine == null) ? "" : skipLine, posX, posY + font.getHeight() * 2, 0);
        // String.valueOf turns a null extraText into the text "null".
        g.drawString(new StringBuilder(String.valueOf(extraText)).toString(), posX, posY + font.getHeight() * 3, 0);
    }

    public static final void printObject(Object obj) {
        if (debugEnabled) {
            System.out.print(obj);
        }
    }

    public static final void printLine(String s) {
        if (debugEnabled) {
            System.out.println(s);
            PerfMonitor.logLines.addElement(s);
            // Keeps at most 100 entries: the 101st add drops the oldest. printLines does not add
            // to this log.
            if (PerfMonitor.logLines.size() > 100) {
                PerfMonitor.logLines.removeElementAt(0);
            }
        }
    }

    public static final void printLines(String[] array) {
        if (debugEnabled) {
            for (int i = 0; i < array.length; ++i) {
                System.out.println(array[i]);
            }
        }
    }

    public static final long getUsedMemory() {
        // Requests a collection before measuring, which updateStats does not do, so the two
        // readings can differ.
        System.gc();
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static final void printText(String s) {
        if (debugEnabled) {
            System.out.print(s);
        }
    }

    public static void updateStats() {
    	// Previous values are captured before the window check so the comparison below sees the
    	// last window's figures.
    	lastFps	= fps;
        lastMemory	= usedMemory;
        ++frameCount;
        
        final long timeSpan = System.currentTimeMillis() - lastTime;
        
        if (timeSpan > 1000L) {
            // Integer division truncates. For example, 61 frames in 1017 ms gives 61000 / 1017 =
            // 59 FPS.
            fps	= (int)(frameCount * 1000L / timeSpan);
            frameCount	= 0L;
            lastTime	= System.currentTimeMillis();
            usedMemory	= Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            if (usedMemory != lastMemory || lastFps != fps || lastSkip != skipFrame) {
                memoryLine	= new StringBuilder(String.valueOf(PerfMonitor.memoryLabel)).append(usedMemory).toString();
                fpsLine		= new StringBuilder(String.valueOf(PerfMonitor.fpsLabel)).append(fps).toString();
                skipLine	= new StringBuilder(String.valueOf(PerfMonitor.skipLabel)).append(skipFrame).toString();
                changed		= true;
            }
            // The skip count restarts every window, whether or not the lines were rebuilt.
            skipFrame	= 0L;
        }
    }

    public static int getPanelHeight() {
        return 45;
    }

    public static int getPanelWidth() {
        // Only the memory and FPS lines are measured, plus a 30-pixel margin with a 120 minimum.
        // For example, widths 100 and 80 give 130, while 50 and 40 give 120.
        return Math.max(120, Math.max(
        		font.getTextWidth((memoryLine == null) ? "" : memoryLine), 
        		font.getTextWidth((fpsLine == null) ? "" : fpsLine)) + 30);
    }

    public static final void newLine() {
        if (debugEnabled) {
            System.out.println();
        }
    }

    public static final void printTotalMemory() {
        if (debugEnabled) {
            // Shifting right by 10 divides by 1024 and truncates, so 2097152 bytes prints as 2048.
            System.out.println("Total Memory = " + (Runtime.getRuntime().totalMemory() >> 10) + "(K byte)");
        }
    }

    public static final void printFreeMemory() {
        if (debugEnabled) {
            System.out.println("Free Memory = " + (Runtime.getRuntime().freeMemory() >> 10) + "(K byte)");
        }
    }

    static {
        PerfMonitor.fpsLabel = "FPS:";
        // The first FPS window is measured from class initialization.
        PerfMonitor.lastTime = System.currentTimeMillis();
        
        PerfMonitor.memoryLabel	= "使用内存:";
        PerfMonitor.posX	= 0;
        PerfMonitor.posY	= 20;
        // Off by default, so every print method stays silent until a caller sets it.
        PerfMonitor.debugEnabled	= false;
        PerfMonitor.extraText	= "";
        PerfMonitor.font	= Font.create(
        		Font.STYLE_ITALIC, 
        		Font.STYLE_BOLD, 
        		16);
        PerfMonitor.logLines	= new Vector();
        PerfMonitor.skipLabel	= "SkipFrame:";
    }
}
