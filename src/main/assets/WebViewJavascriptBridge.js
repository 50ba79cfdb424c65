// The page side of the JS bridge (the yy:// protocol of com.github.lzyzsd.jsbridge): calls to the
// app's handlers are queued and fetched by the app; the app's calls and answers arrive through
// _handleMessageFromNative.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);
    var sendQueue = [];
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;

    function doSend(message, callback) {
        if (callback) {
            message.callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[message.callbackId] = callback;
        }
        sendQueue.push(message);
        frame.src = 'yy://__QUEUE_MESSAGE__/';
    }

    window.WebViewJavascriptBridge = {
        // The handler for the app's calls that name no handler.
        init: function (handler) {
            handlers[''] = handler;
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            doSend({handlerName: name, data: data}, callback);
        },
        _fetchQueue: function () {
            var queue = JSON.stringify(sendQueue);
            sendQueue = [];
            frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(queue);
        },
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var answer = function (data) {
                if (message.callbackId) {
                    doSend({responseId: message.callbackId, responseData: data});
                }
            };
            var handler = handlers[message.handlerName || ''];
            if (handler) {
                handler(message.data, answer);
            }
        }
    };
})();
