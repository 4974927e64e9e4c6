/*
 * Performs blocking HTTP GET and POST calls with Apache HttpClient and starts them asynchronously
 * through HttpRequestThread, whose result comes back through resultHandler. On status 200 both
 * calls return the body decoded as UTF-8. Otherwise they return a string that starts with "-1`"
 * and carries the status code or the exception message, so callers test that prefix instead of
 * catching exceptions.
 */
package scriptAPI;

import android.os.Handler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import valneRen.game.TipDialog;

public class HttpUtil {

    /**
     * Each async result carries one of these codes, and ChannelResultHandler maps every code to a
     * different consumer, so the values must stay distinct.
     */
    public static final byte CHANNEL_MSG_A = 10;
    public static final byte CHANNEL_MSG_B = 12;
    public static final byte CHANNEL_MSG_C = 11;
    public static final byte CHANNEL_MSG_D = 13;
    public static final byte CHANNEL_MSG_E = 14;
    public static final byte CHANNEL_MSG_F = 17;
    public static final byte CHANNEL_MSG_G = 18;

    public static final byte CHANNEL_MSG_H = 20;
    public static final byte CHANNEL_MSG_I = 21;

    /**
     * 发送post请求
     *
     * @param url    地址
     * @param params 数据
     * @return 响应内容，或以"-1`"开头的错误信息
     */
    public static String httpPost(String url, Map params) {

        String result = "";
        HttpPost httpRequest = new HttpPost(url);
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        // The loop runs before the try, so a null map or a non-String value throws out of this
        // method instead of yielding a "-1`" string.
        for (String key : (Set<String>) params.keySet()) {
            paramList.add(new BasicNameValuePair(key, (String) params.get(key)));
        }

        try {
            // The form is encoded in UTF-8, as httpGet encodes its parameters and as the response
            // is decoded.
            httpRequest.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
            // A new client is created for each request.
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            } else {
                result = "-1`网络连接异常 code=" + httpResponse.getStatusLine().getStatusCode();
            }
        } catch (Exception e) {
            result = "-1`异常" + e.getMessage();
        }
        return result;
    }

    /**
     * Calling this empty method still initializes the class, which creates resultHandler on the
     * calling thread.
     */
    public static void init() {


    }


    /**
     * A non-empty tips string shows the tip dialog with a timeout of 30000 before the request
     * starts, and ChannelResultHandler hides the dialog when the result arrives.
     */
    public static void requestAsync(String url, Map params, byte msgCode, String method, String tips) {
        if (tips != null && !"".equals(tips)) {
            TipDialog.setTipText(tips);
            TipDialog.setTimeout(30000);
        }
        HttpRequestThread thread = new HttpRequestThread(url, params, msgCode, method);
        thread.start();
    }

    public static String httpGet(String url, Map params) {
        try {
            // A null or empty map leaves the url unchanged. For url "/q" and {k: "a b"} the loop
            // builds "/q?k=a+b&", and the trailing ampersand is then cut to give "/q?k=a+b". A url
            // that already holds "?" gets "&" instead.
            if (params != null && params.size() != 0) {        // 拼凑get请求的URL字串，使用URLEncoder.encode对特殊和不可见字符进行编码
                StringBuffer param = new StringBuffer(url);
                if (url.indexOf("?") == -1) {
                    param.append("?");
                } else {
                    param.append("&");
                }
                for (String key : (Set<String>) params.keySet()) {
                    param.append(key + "=" + URLEncoder.encode((String) params.get(key), "utf-8")).append("&");
                }
                String paramStr = param.toString();
                url = paramStr.substring(0, paramStr.length() - 1);
            }
            HttpGet httpRequest = new HttpGet(url);
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                return strResult;
            } else {
                return "-1`网络连接异常 code=" + httpResponse.getStatusLine().getStatusCode();
            }
        } catch (Exception e) {
            return "-1`异常" + e.getMessage();
        }
    }

    /**
     * A Handler created without a Looper argument binds to the thread that first loads HttpUtil,
     * so that thread needs a Looper and receives every result.
     */
    public static Handler resultHandler = new ChannelResultHandler();

}
