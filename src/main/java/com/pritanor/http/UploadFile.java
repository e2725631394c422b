/*
 * Sends a multipart/form-data POST through HttpURLConnection and wraps the status, body text and
 * headers in an MResponse. Callers fill the text and file maps with addTextParameter and
 * addFileParameter, then call doUploadFile. It writes the per-call params, then the stored text
 * parts, then one part per stored file, then the closing boundary. Every part and the Content-Type
 * header share this instance's random boundary. The maps persist across uploads until
 * clearAllParameters, and the constructor's File only decides whether an upload is attempted at
 * all.
 */
package com.pritanor.http;

import com.pritanor.NetCoreException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

/**
 * 功能：以multipart/form-data方式上传文件
 */

public class UploadFile {

    /**
     * The multipart format requires CRLF after each header line, between headers and body, and
     * after each part body.
     */
    private String LINE_END = "\r\n";
    /**
     * Generated once per instance, so the request header and every part written by this object
     * carry the same marker. Random UUID text is unlikely to appear inside the file data.
     */
    private String boundary = UUID.randomUUID().toString();     //边界标识
    private String prefix = "--";

    /**
     * With HashMap, parts go out in no guaranteed order, and adding a name that already exists
     * replaces the earlier entry.
     */
    private Map<String, File> fileparams = new HashMap<String, File>();
    private Map<String, String> textParams = new HashMap<String, String>();

    /**
     * Only its length is checked: an empty or missing file sends nothing. Each file part carries
     * the bytes of its own File from fileparams.
     */
    private File file;

    public UploadFile(File file) {
        this.file = file;
    }


    /**
     * 功能：上传文件的方法
     * @param url 上传地址
     */
    public MResponse doUploadFile(final String url, Map<String, String> headers,
                          final Map<String, Object> params) throws NetCoreException.NetCoreParaException, NetCoreException.NetCoreConnectException {

        // This check runs before any connection is made, so a bad scheme throws
        // NetCoreParaException with no network activity.
        if (!HttpUtil.validUrl(url)){
            throw new NetCoreException.NetCoreParaException("invalid url : " + url);
        }

        HttpURLConnection connection = null;
        DataOutputStream outStream = null;
        // The connect step waits up to 10 seconds, and each read waits up to 30 seconds.
        int time_out = 10 * 1000; // 超时时间
        byte[] response = null;
        MResponse result = new MResponse();
        Map<String, List<String>> response_header = new HashMap<>();

        try {
            URL urla = new URL(url);
            connection = (HttpURLConnection) urla.openConnection();
            connection.setDoInput(true); // 允许输入流
            connection.setDoOutput(true); // 允许输出流
            connection.setUseCaches(false); // 不允许使用缓存
            connection.setConnectTimeout(time_out);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST"); // 请求方式
            // The boundary in this header must match the one written between parts, or the server
            // cannot split the body.
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary); // 设置编码集
            connection.setRequestProperty("User-Agent", "Android/Dorsazo(jim)");

            // A missing or empty file ends the call with null. The connection object already
            // exists but has not connected, and the finally block still disconnects it.
            if (file.length() < 1)
                return null;

            connection.setRequestProperty("Connection", "Keep-Alive");
            // Caller headers are applied after the defaults, and setRequestProperty replaces a
            // same-named value. A Content-Type here would therefore override the one carrying the
            // boundary.
            if (headers != null && !headers.isEmpty())
                for (Entry<String, String> en : headers.entrySet())
                    connection.setRequestProperty(en.getKey(), en.getValue());

            // Every request property must be set before this call, because HttpURLConnection
            // rejects changes once connected.
            connection.connect();
            outStream = new DataOutputStream(connection.getOutputStream());

            // 发送请求参数
            if (params != null && params.size() > 0) {
                for (Iterator<Entry<String, Object>> iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String,Object> entry = iterator.next();
                    StringBuffer sb = new StringBuffer();
                    sb.append(prefix).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"" + LINE_END);// 拼接body参数名
                    sb.append(LINE_END);
                    // The value is appended in its toString form and is not URL-encoded, unlike
                    // the stored text parameters. The bytes use the platform default charset.
                    sb.append(entry.getValue()).append(LINE_END);// 拼接body参数值
                    outStream.write(sb.toString().getBytes());// 发送sb数据
                }
            }

            // Order matters: every field part must be written before the closing boundary that
            // paramsEnd sends.
            writeStringParams(outStream);

            // 写文件部分，再写结束边界
            writeFileParams(outStream);
            paramsEnd(outStream);
            outStream.flush();

            // getResponseCode completes the request. For a status of 400 or above, getInputStream
            // throws an IOException, and the catch below turns it into NetCoreConnectException.
            int status = connection.getResponseCode();

            response = getBytesByInputStream(connection.getInputStream());

            response_header = connection.getHeaderFields();

            result.status = status;
            // If the body read failed, the bytes are null, so strResponse becomes null as well.
            result.strResponse = HttpUtil.convertByteToString(response);
            result.responseHeader = response_header;


        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            throw new NetCoreException.NetCoreParaException("invalid url : " + url);
        } catch (IOException ex) {
            ex.printStackTrace();
            // An EOFException returns the MResponse untouched, with status 0 and null body and
            // headers, because its fields are filled only after a full exchange.
            if(ex instanceof EOFException) {
                if(connection != null)
                    connection.disconnect();

                return result;
            }

            // Messages containing "Hostname" and all other IOExceptions become a
            // NetCoreConnectException, with code 0.
            if(ex.getMessage() != null && ex.getMessage().contains("Hostname")) {// 域名无法解析

                if(connection != null)
                    connection.disconnect();

                // Only this branch passes the exception's cause instead of the exception itself.
                throw new NetCoreException.NetCoreConnectException(ex.getCause(), 0, ex.getMessage());
            }
            throw new NetCoreException.NetCoreConnectException(ex, 0, ex.getMessage());
        } finally {

            // Runs on every exit path, including the early null return and every thrown exception.
            if(connection != null)
                connection.disconnect();
        }

        // Reached only after a complete exchange; a malformed URL or an IO failure throws above.
        return result;
    }


    /**
     * 添加附加参数
     */
    public void addTextParameter(String fileName, String fielValue) {
        // The pair is stored until clearAllParameters. The value is URL-encoded when written, so
        // it must not be null.
        textParams.put(fileName, fielValue);
    }

    /**
     * 添加图片上传的参数
     */
    public void addFileParameter(String fileName, File value) {
        // The File is read only when the upload runs, so it must still exist then. Its full
        // getPath, not just its name, becomes the part's filename.
        fileparams.put(fileName, value);
    }

    /**
     * Only the two maps are emptied; the boundary and the constructor's File are kept.
     */
    public void clearAllParameters() {
        textParams.clear();
        fileparams.clear();
    }

    /**
     * 上传字符串参数
     */
    private void writeStringParams(DataOutputStream sos) throws IOException {
        Set<String> keySet = textParams.keySet();
        StringBuilder sb = new StringBuilder();

        for (String name : keySet) {
            String value = textParams.get(name);
            // Each part ends with a CRLF after its value, and a blank line separates the header
            // line from the value.
            sb.append("--").append(boundary).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=").append("\"")
                    .append(name).append("\"").append(LINE_END).append(LINE_END);
            // Only these values are URL-encoded, so the server must decode them. For example, a
            // space becomes "+" and "a&b" becomes "a%26b".
            sb.append(encode(value)).append(LINE_END);
        }
        // All text parts are built in one buffer and written in a single call.
        sos.write(sb.toString().getBytes());
    }

    /**
     * 发送文件部分的参数
     */
    private void writeFileParams(DataOutputStream sos) throws IOException {
        Set<String> keySet = fileparams.keySet();

        for (String name : keySet) {
            File value = fileparams.get(name);

            StringBuilder sb = new StringBuilder();
            sb.append(prefix).append(boundary).append(LINE_END);
            // The filename attribute holds the full path, and no space follows the semicolon. The
            // next line adds the type chosen by getMimeType.
            sb.append("Content-Disposition: form-data; name=\"").append(name)
                    .append("\";filename=\"").append(value.getPath()).append("\"")
                    .append(LINE_END);
            sb.append("Content-Type:").append(getMimeType(value)).append(LINE_END)
                    .append(LINE_END);// 这里配置的Content-type很重要的,用于服务器端辨别文件的类型的
            sos.write(sb.toString().getBytes());

            // 文件内容取自该参数自己的文件
            InputStream is = new FileInputStream(value);
            try {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    sos.write(buffer, 0, len);
                }
            } finally {
                is.close();
            }
            // The trailing CRLF ends the file body so the next boundary line starts cleanly.
            sos.write(LINE_END.getBytes());
        }
    }

    private String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * 获得文件的二进制
     */
    private byte[] getBytesFromFile(File mFile) throws IOException {
        // Unlike writeFileParams, this reads the whole file into memory in 1 KB chunks.
        InputStream inputStream = new FileInputStream(mFile);
        ByteArrayOutputStream outputDt = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputDt.write(buffer, 0, len);
        }
        inputStream.close();

        return outputDt.toByteArray();
    }


    /**
     * 参数结束的时候发送的内容
     */
    private void paramsEnd(DataOutputStream sos) throws IOException {
        // The closing delimiter adds "--" after the boundary, giving "--" + boundary + "--" +
        // CRLF, which tells the server that no more parts follow.
        String end = prefix + boundary + prefix + LINE_END;
        sos.write(end.getBytes());
    }

    /**
     * 把流返回成字节数组的方法，读取失败时返回null
     */
    private byte[] getBytesByInputStream(InputStream is) {

        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        // The loop stops when read returns 0 or -1. On an IOException any partial data is dropped
        // and null is returned.
        byte[] buffer = new byte[8196];
        int len = 0;
        byte[] array = null;

        try {
            while ((len = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, len);

            }

            bos.flush();

            array = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                // Each close has its own try so that a failure in one does not skip the other.
                // Closing bis also closes the connection's input stream.
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return array;

    }

    /**
     * Matches on a case-sensitive suffix, checked in this order. For example, "a.JPG" gives null,
     * and so does any extension not listed.
     */
    private String getMimeType(File file) {

        if (file == null)
            return null;

        String mimeType = null;
        String fileName = file.getName();

        if (fileName.endsWith(".3gp")) {
            mimeType = "video/3gpp"; // 3gp（3gpp）文件属于手机视频格式
        } else if (fileName.endsWith(".avi")) {
            mimeType = "video/x-msvideo"; // avi文件，avi代表音频视频交错的
        } else if (fileName.endsWith(".bmp")) {
            mimeType = "application/x-MS-bmp"; // bmp文件，bitmap位图文件，位图
        } else if (fileName.endsWith(".doc")) {
            mimeType = "application/msword"; // doc文件，应用程序msword
        } else if (fileName.endsWith(".exe")) {
            mimeType = "application/octet-stream"; // exe文件，二进制数据流文件
        } else if (fileName.endsWith(".gif")) {
            mimeType = "image/gif"; // gif文件属于图形交换格式文档
        } else if (fileName.endsWith(".gps")) {
            mimeType = "application/x-gps"; // gps文件，通用数据交换格式文件
        } else if (fileName.endsWith(".gtar")) {
            mimeType = "application/x-gtar"; // gtar文件
        } else if (fileName.endsWith(".gz")) {
            mimeType = "application/x-gzip"; // gz文件，GNU有损数据压缩文件
        } else if (fileName.endsWith(".htm")) {
            mimeType = "text/html"; // htm文件，超文本语言文件
        } else if (fileName.endsWith(".html")) {
            mimeType = "text/html"; // html文件
        } else if (fileName.endsWith(".ico")) {
            mimeType = "application/octet-stream"; // ico文件，压缩过的二进制文件
        } else if (fileName.endsWith(".jar")) {
            mimeType = "application/java-archive"; // jar文件，java归档文件
        } else if (fileName.endsWith(".jpeg")) {
            mimeType = "image/jpeg"; // jpg文件，jpeg格式的压缩除错文件
        } else if (fileName.endsWith(".jpg")) {
            mimeType = "image/jpeg"; // jpg文件，jpeg格式的压缩除错文件
        } else if (fileName.endsWith(".mid")) {
            mimeType = "audio/midi"; // mid文件，乐器数字接口文件
        } else if (fileName.endsWith(".midi")) {
            mimeType = "audio/midi"; // midi文件，乐器数字接口文件
        } else if (fileName.endsWith(".mif")) {
            mimeType = "application/x-mif";// mif文件，多文件二进制数据库文件
        } else if (fileName.endsWith(".mov")) {
            mimeType = "video/quicktime"; // mov文件，QuickTime影片文件
        } else if (fileName.endsWith(".mp3")) {
            mimeType = "audio/x-mpeg"; // mp3文件，音频
        } else if (fileName.endsWith(".mp4")) {
            mimeType = "video/mp4"; // mp4文件，时序式图文或音频数据的动态图像组
        } else if (fileName.endsWith(".mpe")) {
            mimeType = "video/mpeg"; // mpeg文件，动态影像文件
        } else if (fileName.endsWith(".mpeg")) {
            mimeType = "video/mpeg"; // mpeg文件，动态影像文件
        } else if (fileName.endsWith(".pdf")) {
            mimeType = "application/pdf"; // pdf文件，便携式文件
        } else if (fileName.endsWith(".png")) {
            mimeType = "image/png"; // png文件，可移植网络图形
        } else if (fileName.endsWith(".pnz")) {
            mimeType = "image/png"; // pnz文件，可移植网络图形
        } else if (fileName.endsWith(".rar")) {
            mimeType = "application/x-rar-compressed"; // rar文件，压缩的文件包
        } else if (fileName.endsWith(".rm")) {
            mimeType = "audio/x-pn-realaudio"; // rm文件，RealPlayer资源格式
        } else if (fileName.endsWith(".rmvb")) {
            mimeType = "audio/x-pn-realaudio"; // rmvb，RealPlayer资源格式
        } else if (fileName.endsWith(".sis")) {
            mimeType = "application/vnd.symbian.install"; // sis文件，一种安装文件
        } else if (fileName.endsWith(".svg")) {
            mimeType = "image/svg-xml"; // svg文件，可伸缩图形
        } else if (fileName.endsWith(".swf")) {
            mimeType = "application/x-shockwave-flash"; // swf文件，Flash动画文件
        } else if (fileName.endsWith(".swfl")) {
            mimeType = "application/x-shockwave-flash";
        } else if (fileName.endsWith(".tar")) {
            mimeType = "application/x-tar"; // tar文件，工具压缩文件
        } else if (fileName.endsWith(".taz")) {
            mimeType = "application/x-tar"; // taz文件，工具压缩文件
        } else if (fileName.endsWith(".ttf")) {
            mimeType = "application/octet-stream"; // ttf文件，二进制数据字体文件
        } else if (fileName.endsWith(".txt")) {
            mimeType = "text/plain"; // txt文件，文本文件
        } else if (fileName.endsWith(".vcd")) {
            mimeType = "application/x-cdlink"; // vcd文件，视频CD文件
        } else if (fileName.endsWith(".wav")) {
            mimeType = "audio/x-wav"; // wav，音频信号波形文件
        } else if (fileName.endsWith(".wma")) {
            mimeType = "audio/x-ms-wma"; // wma文件，窗口媒体音频
        } else if (fileName.endsWith(".wmv")) {
            mimeType = "audio/x-ms-wmv"; // wmv文件，窗口媒体视频
        } else if (fileName.endsWith(".x-gzip")) {
            mimeType = "application/x-gzip"; // x-gzip文件，GNU压缩文件
        } else if (fileName.endsWith(".xml")) {
            mimeType = "text/xml"; // xml文件，文档文件
        } else if (fileName.endsWith(".zip")) {
            mimeType = "application/zip"; // zip文件，ZIP压缩文件
        }

        return mimeType;
    }
}
