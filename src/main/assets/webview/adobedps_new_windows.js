// New windows, injected once the page has loaded: window.open and links with target="_blank" do not
// open a window; their url goes to DpsBridge.openInNewWindow(url) instead.
(function () {
    var bridge = window.DpsBridge;
    if (!bridge || window.viewerNewWindowsInstalled) {
        return;
    }
    window.viewerNewWindowsInstalled = true;

    function absoluteUrl(url) {
        var anchor = document.createElement('a');
        anchor.href = String(url);
        return anchor.href;
    }

    window.open = function (url) {
        if (url) {
            bridge.openInNewWindow(absoluteUrl(url));
        }
        return null;
    };

    document.addEventListener('click', function (event) {
        var element = event.target;
        while (element && element.nodeType === 1 && element.tagName !== 'A') {
            element = element.parentNode;
        }
        if (element && element.nodeType === 1 && element.href &&
                String(element.getAttribute('target')).toLowerCase() === '_blank') {
            event.preventDefault();
            bridge.openInNewWindow(element.href);
        }
    }, true);
})();
