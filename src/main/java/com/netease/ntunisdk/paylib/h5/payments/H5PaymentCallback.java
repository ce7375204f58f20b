/*
 * Builds a small JSON result and hands it to the WebView of a UniH5PayActivity through
 * callbackToWeb, together with the given callback method name. An environment check sends result 1
 * or 0 plus methodKey. A payment result also echoes transParams as rawResult, and a close notice
 * adds transParams only when it is non-empty. Each method sends nothing when getH5PayWebView()
 * returns null, and any exception raised while building or sending is logged, not rethrown.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.log.LogHelper;

import org.json.JSONObject;

/**
 * H5支付结果回调到前端的统一处理类
 * 
 * 功能说明：
 * - 封装JSON格式的回调数据创建和发送逻辑
 * - 为不同类型的支付结果提供标准化的回调方法
 * - 统一处理异常情况和日志记录
 * 
 */
public class H5PaymentCallback {
    
    private static final String TAG = "H5PaymentCallback";
    
    /**
     * 通知前端环境检查结果
     * 
     * @param activity H5支付Activity实例
     * @param webViewCallBackMethodName 前端回调方法名
     * @param paymentType 支付类型
     * @param isError 是否环境检查失败
     */
    public static void notifyPaymentEnvironmentCheck(UniH5PayActivity activity, String webViewCallBackMethodName, String paymentType, boolean isError) {
        try {
            JSONObject resultData = new JSONObject();
            // 环境检查失败为0，成功为1
            resultData.put("result", isError ? 0 : 1);

            // methodKey echoes the payment type so the page can tell which method the check
            // belongs to.
            resultData.put("methodKey", paymentType);
            LogHelper.d(TAG, "Callback to frontend: " + resultData);
            
            // 检查WebView状态
            if (activity.getH5PayWebView() != null) {
                activity.getH5PayWebView().callbackToWeb(webViewCallBackMethodName, resultData.toString());
            }
            
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create callback JSON", e);
        }
    }
    
    /**
     * 通知前端支付结果
     * 
     * @param activity H5支付Activity实例
     * @param webViewCallBackMethodName 前端回调方法名
     * @param paymentType 支付类型
     * @param result 支付结果码
     * @param transParams 透传参数
     */
    public static void notifyPaymentResult(UniH5PayActivity activity, String webViewCallBackMethodName, String paymentType, int result, String transParams) {
        try {
            JSONObject resultData = new JSONObject();
            // Example: result 1, transParams "abc" and paymentType "epay" give
            // {"result":1,"rawResult":"abc","methodKey":"epay"}. A null transParams leaves
            // rawResult out, because JSONObject.put with a null value removes the key.
            resultData.put("result", result);
            // 原样返回transParams
            resultData.put("rawResult", transParams);
            // 添加methodKey字段，用于标识支付方式
            resultData.put("methodKey", paymentType);
            LogHelper.d(TAG, "Callback to frontend: " + resultData);
            
            // 检查WebView状态
            if (activity.getH5PayWebView() != null) {
                activity.getH5PayWebView().callbackToWeb(webViewCallBackMethodName, resultData.toString());
            }
            
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create callback JSON", e);
        }
    }

    /**
     * 通知前端原生支付页面的关闭动作及结果回传
     *
     * @param activity H5支付Activity实例
     * @param webViewCallBackMethodName 前端回调方法名
     * @param result 支付结果码
     * @param transParams 透传参数，为空时不回传
     */
    public static void notifyCloseNativePay(UniH5PayActivity activity, String webViewCallBackMethodName, int result, String transParams) {
        try {
            JSONObject resultData = new JSONObject();
            // Unlike notifyPaymentResult there is no methodKey, and transParams keeps its own key;
            // for example, an empty transParams with result 0 sends just {"result":0}.
            resultData.put("result", result);
            if (transParams != null && !transParams.isEmpty()) {
                resultData.put("transParams", transParams);
            }
            LogHelper.d(TAG, "Close native pay callback to frontend: " + resultData);

            if (activity.getH5PayWebView() != null) {
                activity.getH5PayWebView().callbackToWeb(webViewCallBackMethodName, resultData.toString());
            }

        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create closeNativePay callback JSON", e);
        }
    }
}
