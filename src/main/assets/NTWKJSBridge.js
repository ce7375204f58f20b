// Bridge between the pay pages and native: window.postMsgToNative(msg) sends
// {"methodId": ..., "reqData": {...}} to AndroidJSBridge.postMsgToNative; native answers by calling
// the global function named by callback_id with a JSON text.
(function () {
    if (window.NTWKJSBridge) {
        return;
    }
    var seq = 0;

    function postMsgToNative(msg) {
        window.AndroidJSBridge.postMsgToNative(typeof msg === 'string' ? msg : JSON.stringify(msg));
    }

    function callbackId(callback) {
        var name = '__ntwk_cb_' + (++seq) + '_' + new Date().getTime();
        if (typeof callback === 'function') {
            window[name] = function (data) {
                delete window[name];
                return callback(typeof data === 'string' ? JSON.parse(data) : data);
            };
        }
        return name;
    }

    window.postMsgToNative = postMsgToNative;
    window.NTWKJSBridge = {
        postMsgToNative: postMsgToNative,
        // methodId: notifyLoadFinish, closeNativePay {code, transParams},
        // checkNativePay {methodKey}, openNativePay {methodKey, methodParams: {url}}
        executeExtendFunc: function (methodId, params, callback) {
            var reqData = {methodId: methodId, callback_id: callbackId(callback)};
            for (var key in params) {
                if (Object.prototype.hasOwnProperty.call(params, key)) {
                    reqData[key] = params[key];
                }
            }
            postMsgToNative({methodId: 'execute_extend_func', reqData: reqData});
        },
        notifyNative: function (methodId, body) {
            postMsgToNative({methodId: 'notify_native', reqData: {methodId: methodId, body: body}});
        },
        closeWebView: function (code, msg) {
            postMsgToNative({methodId: 'closeWebView', reqData: {code: code, msg: msg}});
        }
    };
})();
