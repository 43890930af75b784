// Bridge helpers, injected as the page starts loading so that page scripts can use them.
// window.viewerBridge wraps the native "DpsBridge" interface; each call does nothing when the page
// runs outside the viewer.
(function () {
    if (window.viewerBridge) {
        return;
    }

    function nativeBridge() {
        return window.DpsBridge || null;
    }

    // Makes a url absolute against the document, as a link's href would be.
    function absoluteUrl(url) {
        var anchor = document.createElement('a');
        anchor.href = String(url);
        return anchor.href;
    }

    window.viewerBridge = {
        isAvailable: function () {
            return nativeBridge() !== null;
        },
        // Reports a touch event; x, y, dx and dy are in device pixels.
        jsEvent: function (name, x, y, dx, dy, canScroll) {
            var bridge = nativeBridge();
            if (bridge) {
                bridge.jsEvent(String(name), Math.round(x), Math.round(y), Math.round(dx), Math.round(dy), !!canScroll);
            }
        },
        // Asks the native view whether it can scroll by the finger movement (dx, dy) at (x, y).
        canScroll: function (x, y, dx, dy) {
            var bridge = nativeBridge();
            return bridge ? !!bridge.api15CanScroll(Math.round(x), Math.round(y), Math.round(dx), Math.round(dy)) : false;
        },
        // Opens the url outside this page: navto:// and goto:// move in the publication, http and
        // file open in the in-app browser, anything else goes to another application.
        openInNewWindow: function (url) {
            var bridge = nativeBridge();
            if (bridge && url) {
                bridge.openInNewWindow(absoluteUrl(url));
            }
        },
        absoluteUrl: absoluteUrl
    };
})();
