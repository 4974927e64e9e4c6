/*
 * Runs one HTTP request off the calling thread and hands the response text to
 * HttpUtil.resultHandler. The message code it attaches picks the consumer in ChannelResultHandler.
 * The fields come from the four-argument constructor or from the setters, and run reads them only
 * once.
 */
package scriptAPI;

import android.os.Message;

import java.util.Map;

/**
 * HttpRequestThread HTTP请求线程 / HTTP request thread
 * 功能描述：Executes HTTP requests asynchronously and posts the result to HttpUtil.resultHandler.
 *
 */
public class HttpRequestThread extends Thread {

    private byte msgCode;
    private String url;
    private Map params;
    private String method;

    public HttpRequestThread() {

    }


    public HttpRequestThread(String url, Map params, byte msgCode, String method) {
        this.url = url;
        this.params = params;
        this.msgCode = msgCode;
        this.method = method;
    }

    public void setMsgCode(byte msgCode) {
        this.msgCode = msgCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void run() {
        String result;
        // Only the exact lowercase "post" sends a POST; any other value, including null, falls
        // back to GET.
        if ("post".equals(method)) {
            result = HttpUtil.httpPost(url, params);
        } else {
            result = HttpUtil.httpGet(url, params);
        }
        // 发到ChannelResultHandler
        // Send to ChannelResultHandler
        Message msg = new Message();
        msg.obj = result;
        msg.what = msgCode;
        // The consumer runs on the handler's thread, not on this worker thread.
        HttpUtil.resultHandler.sendMessage(msg);
    }
}
