// DOM walker, injected once the page has loaded. Given a point in CSS pixels, it walks from the
// element under the point up to the document and tells whether one of those elements can scroll
// in a direction, or takes the touch itself (links, form controls, click handlers).
(function () {
    if (window.viewerDomWalker) {
        return;
    }

    var INTERACTIVE_TAGS = { A: true, BUTTON: true, INPUT: true, SELECT: true, TEXTAREA: true, LABEL: true, VIDEO: true, AUDIO: true };

    // The element under the point and all its ancestors, innermost first.
    function elementsAt(x, y) {
        var elements = [];
        var element = document.elementFromPoint(x, y);
        while (element && element.nodeType === 1) {
            elements.push(element);
            element = element.parentNode;
        }
        return elements;
    }

    function overflows(style, axis) {
        var value = axis === 'x' ? style.overflowX : style.overflowY;
        return value === 'auto' || value === 'scroll';
    }

    // A finger moving by (dx, dy) scrolls the content the other way.
    function elementCanScroll(element, dx, dy) {
        var style = window.getComputedStyle(element);
        var roomX = overflows(style, 'x') && element.scrollWidth > element.clientWidth;
        var roomY = overflows(style, 'y') && element.scrollHeight > element.clientHeight;
        if (dx === 0 && dy === 0) {
            return roomX || roomY;
        }
        var left = roomX && dx > 0 && element.scrollLeft > 0;
        var right = roomX && dx < 0 && element.scrollLeft + element.clientWidth < element.scrollWidth;
        var up = roomY && dy > 0 && element.scrollTop > 0;
        var down = roomY && dy < 0 && element.scrollTop + element.clientHeight < element.scrollHeight;
        return left || right || up || down;
    }

    function isInteractive(element) {
        return !!INTERACTIVE_TAGS[element.tagName] || typeof element.onclick === 'function' ||
            element.getAttribute('role') === 'button' || element.isContentEditable;
    }

    function any(x, y, test) {
        var elements = elementsAt(x, y);
        for (var i = 0; i < elements.length; i++) {
            if (test(elements[i])) {
                return true;
            }
        }
        return false;
    }

    window.viewerDomWalker = {
        elementsAt: elementsAt,
        canScrollAt: function (x, y, dx, dy) {
            return any(x, y, function (element) {
                return element !== document.documentElement && element !== document.body && elementCanScroll(element, dx, dy);
            });
        },
        isInteractiveAt: function (x, y) {
            return any(x, y, isInteractive);
        }
    };
})();
