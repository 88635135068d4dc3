package com.evvarel.client.module.order.activity;

import android.text.TextUtils;

/**
 * Reads the answer of an Alipay payment, resultStatus={code};memo={text};result={...}.
 * A malformed answer gives an empty code and never throws.
 */
public class AlipayResult {
    private String code;
    private String msg;

    public AlipayResult(String rawResult) {
        // Without resultStatus the code is "". No text matches "", so the memo or the fixed
        // failure text is shown.
        code = getValue(rawResult, "resultStatus");
        String memo = getValue(rawResult, "memo");
        msg = getCodeText(code);
        // A known code's own text wins over the memo; the memo is used only for codes without
        // text.
        if (msg == null)
            msg = !TextUtils.isEmpty(memo) ? memo : "订单支付失败";
    }

    /**
     * The text between "key={" and the next "}", or "" when the key is missing.
     */
    private static String getValue(String rawResult, String key) {
        if (rawResult == null)
            return "";
        String start = key + "={";
        int begin = rawResult.indexOf(start);
        if (begin < 0)
            return "";
        begin += start.length();
        // The search for "}" starts after the key, so an earlier brace doesn't cut the value. The
        // value itself can hold no "}". For example, "resultStatus={9000};memo={}" gives code
        // "9000" and memo "".
        int end = rawResult.indexOf("}", begin);
        if (end < 0)
            return "";
        return rawResult.substring(begin, end);
    }

    /**
     * What a result code means to the user, or null for a code that is not known.
     */
    private static String getCodeText(String code) {
        if ("9000".equals(code))
            return "订单支付成功";
        if ("8000".equals(code))
            return "正在处理中";
        if ("4000".equals(code))
            return "订单支付失败";
        if ("4001".equals(code))
            return "数据格式不正确";
        if ("4003".equals(code))
            return "该用户绑定的支付宝账户被冻结或不允许支付";
        if ("4004".equals(code))
            return "该用户已解除绑定";
        if ("4005".equals(code))
            return "绑定失败或没有绑定";
        if ("4006".equals(code))
            return "订单支付失败";
        if ("4010".equals(code))
            return "重新绑定账户";
        if ("6000".equals(code))
            return "支付服务正在进行升级操作";
        if ("6001".equals(code))
            return "用户中途取消支付操作";
        if ("6002".equals(code))
            return "网络连接出错";
        if ("7001".equals(code))
            return "网页支付失败";
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
