/*
 * Parses a multi-language text resource into key and value pairs indexed by line, and serves
 * strings by 1-based line id. load splits the decoded bytes on \r\n#. fillItem then takes columns
 * 1 and 2 of each tab-separated line and turns each escaped \n into a real newline. getText checks
 * that the requested key matches the key stored on that line. For keys that begin with re, it also
 * substitutes ${name} placeholders. ready and the three arrays are shared static state; reset
 * clears only keys and values.
 */
package valneRen.data;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.game.ScriptManager;

public class TextLoader {
    /**
     * Stays false for the whole of load and turns true only after fillItem finishes.
     */
    public static boolean ready;

    public static String defaultText = "aaa";
    public static String[] keys = null;
    public static String[] values = null;
    public static String[] rawLines = null;
    public static final String MODE_RE = "re";
    /**
     * A backslash followed by n, two characters in all, so each replacement removes two characters
     * and inserts one newline.
     */
    private static final String suffixKey = "\\n";

    public static final String MODE_DI = "di";

    public static void load(byte[] bytes) {
        ScriptUtil.print("多语言提取器正在初始化！！！");

        ready = false;
        keys = null;
        values = null;

        // keys and values are sized to the line count, so position i in all three arrays refers to
        // the same line; getText relies on this.
        rawLines = TextWrapper.splitText(ScriptUtil.bytesToString(bytes), "\r\n#");
        keys = new String[rawLines.length];
        values = new String[rawLines.length];

        fillItem();

        ready = true;
    }

    /**
     * Lines that are empty or have fewer than three columns keep a null key. getText treats a null
     * key as unparsed and retries that single line.
     */
    private static void fillItem() {
        int suffixLength = suffixKey.length();

        // 遍历每一行原始文本
        for (int i = 0; i < rawLines.length; i++) {
            // 空行直接忽略
            if (rawLines[i].equals("")) {
                continue;
            }

            // 使用 \t 拆分每一行，至少应有三列
            String[] multiTexts = TextWrapper.splitText(rawLines[i], "\t");
            if (multiTexts.length < 3) {
                ScriptUtil.print("多语言提取器初始化，格式不合法：" + rawLines[i]);
                continue;
            }

            // 第 0 列不使用，这里只取 key 和多语种文本
            keys[i] = multiTexts[1].trim();
            values[i] = multiTexts[2].trim();

            // 处理文本中被转义的“\\n”，统一替换成真实换行符
            while (true) {
                // Each pass replaces only the first occurrence. A text with two escaped sequences
                // takes two passes and ends with two real newlines.
                int idx = values[i].indexOf(suffixKey);
                if (idx < 0) {
                    break;
                }
                String head = values[i].substring(0, idx);
                String tail = values[i].substring(idx + suffixLength);
                values[i] = head + '\n' + tail;
            }
        }
    }

    public static String getText(int id, String key, String[][] params) {
        String result = "";

        // 若尚未初始化，直接打印错误并重新加载脚本
        if (!ready || keys == null) {
            ScriptUtil.print("多语言提取器未被初始化！！！");
            ScriptManager.loadScriptFromStore();
        }

        // id 按 1 基处理，内部数组按 0 基访问
        id -= 1;

        // 如果该 id 对应的 key 尚未解析，则只填充这一行
        if (keys[id] == null) {
            // Same parsing as fillItem, but for this one line only. An empty raw line leaves
            // keys[id] null, so the key comparison below returns the empty result.
            int suffixLength = suffixKey.length();
            if (!rawLines[id].equals("")) {
                String[] multiTexts = TextWrapper.splitText(rawLines[id], "\t");
                if (multiTexts.length < 3) {
                    ScriptUtil.print("多语言提取器初始化，格式不合法：" + rawLines[id]);
                    return "";
                }
                keys[id] = multiTexts[1].trim();
                values[id] = multiTexts[2].trim();
                while (true) {
                    int idx = values[id].indexOf(suffixKey);
                    if (idx < 0) {
                        break;
                    }
                    String head = values[id].substring(0, idx);
                    String tail = values[id].substring(idx + suffixLength);
                    values[id] = head + '\n' + tail;
                }
            }
        }

        // key 不匹配时，说明不是当前想要的翻译条目
        if (!key.equals(keys[id])) {
            // A mismatch returns the empty string, and so does a line whose key could not be
            // parsed.
            return result;
        }

        result = values[id];

        // 仅在需要替换变量时（re 模式）才处理 ${var} 形式的占位符
        if (key.startsWith(MODE_RE) && params != null) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null || params[i].length < 2) {
                    continue;
                }

                String token = "${" + params[i][0] + "}";
                int tokenLen = token.length();

                // 多次替换 result 中的所有同名占位符
                while (true) {
                    int idxVar = result.indexOf(token);
                    if (idxVar < 0) {
                        break;
                    }
                    String pre = result.substring(0, idxVar);
                    String post = result.substring(idxVar + tokenLen);
                    result = pre + params[i][1] + post;
                }
            }
        }

        return result;
    }

    /**
     * Clears keys and values only; rawLines and ready keep their current values.
     */
    public static void reset() {
        keys = null;
        values = null;
    }
}
