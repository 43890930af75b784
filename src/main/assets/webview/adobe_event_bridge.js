// Touch event bridge, injected once the page has loaded. Forwards the page's touches to the native
// view through DpsBridge.jsEvent(name, x, y, dx, dy, canScroll), where canScroll tells whether the
// page itself scrolls or handles the touch at that point (asked of the DOM walker script).
(function () {
    // Replaced by the native side with true or false.
    var IS_API_15 = VALUE_FROM_JAVA__IS_API_15;

    var bridge = window.DpsBridge;
    if (!bridge || window.viewerEventBridgeInstalled) {
        return;
    }
    window.viewerEventBridgeInstalled = true;

    var start = null;
    var last = null;

    // The touch point in CSS pixels.
    function touchPoint(event) {
        var touch = (event.touches && event.touches.length) ? event.touches[0]
            : (event.changedTouches && event.changedTouches.length) ? event.changedTouches[0] : event;
        return { x: touch.clientX, y: touch.clientY };
    }

    function toDevice(value) {
        return Math.round(value * (window.devicePixelRatio || 1));
    }

    // Whether the page handles a movement (dx, dy) at the point; the DOM walker is added after
    // this script, so it is looked up when the event arrives.
    function pageCanScroll(point, dx, dy) {
        var walker = window.viewerDomWalker;
        var handled = !!walker && (walker.canScrollAt(point.x, point.y, dx, dy) ||
            (dx === 0 && dy === 0 && walker.isInteractiveAt(point.x, point.y)));
        if (!handled && IS_API_15 && (dx !== 0 || dy !== 0)) {
            // Older web views do not scroll the page from JavaScript's view, so the native
            // view answers for its own scroll range.
            handled = !!bridge.api15CanScroll(toDevice(point.x), toDevice(point.y), toDevice(dx), toDevice(dy));
        }
        return handled;
    }

    function send(name, point, dx, dy, canScroll) {
        bridge.jsEvent(name, toDevice(point.x), toDevice(point.y), toDevice(dx), toDevice(dy), !!canScroll);
    }

    document.addEventListener('touchstart', function (event) {
        start = last = touchPoint(event);
        send('touchstart', start, 0, 0, pageCanScroll(start, 0, 0));
    }, true);

    document.addEventListener('touchmove', function (event) {
        var point = touchPoint(event);
        var from = last || point;
        var dx = point.x - from.x;
        var dy = point.y - from.y;
        last = point;
        send('touchmove', point, dx, dy, pageCanScroll(point, dx, dy));
    }, true);

    function onTouchDone(event) {
        var point = touchPoint(event);
        var from = start || point;
        send(event.type, point, point.x - from.x, point.y - from.y, false);
        start = last = null;
    }

    document.addEventListener('touchend', onTouchDone, true);
    document.addEventListener('touchcancel', onTouchDone, true);
})();
