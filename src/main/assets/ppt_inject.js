// Injected into an H5 slide deck by PPTH5Controller: pages are the deck's slides (".slide" elements,
// else the body's <section> children), steps are each page's ".fragment" elements shown in turn.
// Results go back through the pptJs bridge as "pptReady", "totalPage:N", "pptRun",
// "curPage:N" / "gotoPage:N" and "curStep:PAGE_STEP".
(function () {
    var state = { page: 1, step: 0 };

    function slides() {
        var list = document.querySelectorAll('.slide');
        if (!list.length) list = document.querySelectorAll('body > section');
        return list;
    }

    function steps(page) {
        var s = slides()[page - 1];
        return s ? s.querySelectorAll('.fragment') : [];
    }

    function send(data) {
        if (window.pptJs) window.pptJs.onData(data);
    }

    function render() {
        var list = slides();
        for (var i = 0; i < list.length; i++) {
            list[i].style.display = (i === state.page - 1) ? '' : 'none';
        }
        var frags = steps(state.page);
        for (var j = 0; j < frags.length; j++) {
            frags[j].style.visibility = j < state.step ? 'visible' : 'hidden';
        }
    }

    function go(page, tag) {
        var total = slides().length;
        if (page < 1 || page > total) return;
        state.page = page;
        state.step = 0;
        render();
        send(tag + ':' + page);
    }

    function move(delta) {
        var count = steps(state.page).length;
        var next = state.step + delta;
        if (next < 0) {
            if (state.page > 1) go(state.page - 1, 'curPage');
            return;
        }
        if (next > count) {
            if (state.page < slides().length) go(state.page + 1, 'curPage');
            return;
        }
        state.step = next;
        render();
        send('curStep:' + state.page + '_' + state.step);
    }

    window.pptReady = function () { send('pptReady'); };
    window.pptCount = function () { send('totalPage:' + slides().length); };
    window.pptRun = function () { render(); send('pptRun'); };
    window.curPage = function () { send('curPage:' + state.page); };
    window.gotoPage = function (page) { go(page, 'gotoPage'); };
    window.prePage = function () { go(state.page - 1, 'curPage'); };
    window.nextPage = function () { go(state.page + 1, 'curPage'); };
    window.preMove = function () { move(-1); };
    window.nextMove = function () { move(1); };
    window.syncMove = function (step) {
        state.step = Math.max(0, Math.min(step, steps(state.page).length));
        render();
        send('curStep:' + state.page + '_' + state.step);
    };
})();
