// Stand-in for the SDK's own server: the HTML pages it serves (test game page, parameter pages).
package sdkserver;

import java.util.Map;

/** Small HTML pages of the stand-in server. */
final class Pages {
    private Pages() {
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A page showing the route and the parameters it received. */
    static String params(String route, Map<String, String> params, boolean signOk) {
        StringBuilder rows = new StringBuilder();
        params.forEach((k, v) -> rows.append("<tr><td>").append(escape(k)).append("</td><td>")
                .append(escape(v)).append("</td></tr>\n"));
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(route) + "</title></head><body>\n"
                + "<h3>" + escape(route) + "</h3>\n<p>Page of the SDK server stand-in. Sign "
                + (signOk ? "verified" : "missing or not verified") + ".</p>\n<table border=\"1\">\n" + rows
                + "</table>\n</body></html>\n";
    }

    /**
     * The test game page (target of azGameUrl). Its buttons load unlockgamesdk:// bridge URLs with the
     * query names SDKFunction reads, and it defines the UnlockGameSDK* functions the app calls back.
     */
    static String game(String baseUrl, Map<String, String[]> catalogue) {
        String product = catalogue.isEmpty() ? "" : catalogue.keySet().iterator().next();
        String[] entry = catalogue.getOrDefault(product, new String[]{"0.99", "USD", product});
        return GAME_PAGE.replace("{{BASE}}", baseUrl)
                .replace("{{PRODUCT}}", escape(product))
                .replace("{{AMOUNT}}", escape(entry[0]))
                .replace("{{CURRENCY}}", escape(entry[1]))
                .replace("{{TITLE}}", escape(entry[2]))
                .replace("{{PRODUCT_IDS}}", escape(String.join("|", catalogue.keySet())));
    }

    private static final String GAME_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
            <title>Stand-in test game</title>
            <style>body{font-family:sans-serif;margin:8px}button{margin:3px;padding:6px}
            #log{white-space:pre-wrap;font-size:12px;border-top:1px solid #999}</style>
            </head><body>
            <h3>Stand-in test game</h3>
            <p>Served by the SDK server stand-in. Each button loads an unlockgamesdk:// bridge URL;
            the SDK's answers are listed below, newest first.</p>
            <p>Product <input id="product" size="12" value="{{PRODUCT}}">
            amount <input id="amount" size="5" value="{{AMOUNT}}">
            currency <input id="currency" size="4" value="{{CURRENCY}}">
            level <input id="level" size="3" value="1"></p>
            <div id="buttons"></div>
            <pre id="log"></pre>
            <script>
            var role = {gameName: 'StandInGame', serverId: '1', serverName: 'S1', roleId: 'r1001', roleName: 'Tester'};
            function val(id) { return document.getElementById(id).value; }
            function log(s) {
              var el = document.getElementById('log');
              el.textContent = new Date().toISOString().substr(11, 8) + ' ' + s + '\\n' + el.textContent;
            }
            function call(cmd, params) {
              var q = [];
              for (var k in (params || {})) q.push(k + '=' + encodeURIComponent(params[k]));
              var url = 'unlockgamesdk://' + cmd + (q.length ? '?' + q.join('&') : '');
              log('> ' + url);
              window.location.href = url;
            }
            function withRole(name) {
              var o = {interfaceName: name};
              for (var k in role) o[k] = role[k];
              o.roleLevel = val('level');
              return o;
            }
            var actions = {
              login: function () { call('login', {interfaceName: 'login'}); },
              reportServerEnter: function () {
                call('reportServerEnter', {interfaceName: 'reportServerEnter', gameName: role.gameName,
                  serverId: role.serverId, serverName: role.serverName, serverTime: String(Math.floor(Date.now() / 1000))});
              },
              reportRoleCreate: function () { call('reportRoleCreate', withRole('reportRoleCreate')); },
              reportRoleEnter: function () { call('reportRoleEnter', withRole('reportRoleEnter')); },
              reportRoleLevelUp: function () {
                document.getElementById('level').value = String((parseInt(val('level'), 10) || 0) + 1);
                call('reportRoleLevelUp', withRole('reportRoleLevelUp'));
              },
              reportRoleCompleteNewbie: function () { call('reportRoleCompleteNewbie', withRole('reportRoleCompleteNewbie')); },
              reportRoleCompleteAllDailyTask: function () { call('reportRoleCompleteAllDailyTask', withRole('reportRoleCompleteAllDailyTask')); },
              reportRoleJoinGameGuild: function () { call('reportRoleJoinGameGuild', withRole('reportRoleJoinGameGuild')); },
              reportRoleQuit: function () { call('reportRoleQuit', withRole('reportRoleQuit')); },
              payInApp: function () {
                var o = withRole('payInApp');
                o.amount = val('amount'); o.currencyCode = val('currency');
                o.goodsId = val('product'); o.goodsName = '{{TITLE}}'; o.goodsDesc = '{{TITLE}}';
                o.productId = val('product'); o.productName = '{{TITLE}}';
                o.cpTradeSn = 'cp' + Date.now(); o.extData = 'stand-in test game';
                call('payInApp', o);
              },
              getProducts: function () { call('getProducts', {productIDs: '{{PRODUCT_IDS}}', productType: 'inapp'}); },
              openLinks: function () { call('openLinks', {pageUrlBase: btoa('{{BASE}}index.php?ct=index&ac=terms')}); },
              openGooglePlayStore: function () { call('openGooglePlayStore'); },
              openFacebookPage: function () { call('openFacebookPage', {facebookUrlBase: btoa('{{BASE}}?ct=index&ac=subterms')}); },
              fiveStarPraiseDialogPopUp: function () { call('fiveStarPraiseDialogPopUp'); },
              openCustomerServicePage: function () { call('openCustomerServicePage'); },
              exitGameDialogPopUp: function () { call('exitGameDialogPopUp'); },
              advertReady: function () { call('advertReady'); },
              advertShow: function () { call('advertShow'); },
              transparentWebViewAlpha: function () { call('transparentWebViewAlpha'); },
              transparentWebViewAlphaCallback: function () { call('transparentWebViewAlphaCallback'); },
              recoveryWebViewAlpha: function () { call('recoveryWebViewAlpha'); }
            };
            for (var name in actions) {
              var b = document.createElement('button');
              b.textContent = name;
              b.id = name;
              b.onclick = actions[name];
              document.getElementById('buttons').appendChild(b);
            }
            function UnlockGameSDKInterfaceCallbackOnSuccess(name, data) { log('onSuccess ' + name + ' ' + data); }
            function UnlockGameSDKInterfaceCallbackOnFail(name, state, msg) { log('onFail ' + name + ' ' + state + ' ' + msg); }
            function UnlockGameSDKInterfaceCallbackOnCancel(name) { log('onCancel ' + name); }
            function UnlockGameSDKInterfaceGetProductsCallbackOnSuccess(json) { log('getProducts onSuccess ' + json); }
            function UnlockGameSDKInterfaceGetProductsCallbackOnError(state, msg) { log('getProducts onError ' + state + ' ' + msg); }
            function UnlockGameSDKInterfaceGetProductsCallbackOnCancel() { log('getProducts onCancel'); }
            function UnlockGameSDKInterfaceExitGameCallbackOnExitGame() { log('exitGame onExitGame'); }
            function UnlockGameSDKInterfaceExitGameCallbackOnReturnGame(notAsk) { log('exitGame onReturnGame ' + notAsk); }
            function UnlockGameSDKInterfaceExitGameCallbackOnCancel() { log('exitGame onCancel'); }
            function UnlockGameSDKInterfaceGetAdsListenerOnAdsStart() { log('ads onAdsStart'); }
            function UnlockGameSDKInterfaceGetAdsListenerOnAdsReady(ready) { log('ads onAdsReady ' + ready); }
            function UnlockGameSDKInterfaceGetAdsListenerOnAdsFinish(finish) { log('ads onAdsFinish ' + finish); }
            function UnlockGameSDKInterfaceGetAdsListenerOnAdsError() { log('ads onAdsError'); }
            function UnlockGameSDKH5GameLog(msg) { log('log ' + msg); }
            function UnlockGameSDKTransparentWebViewAlphaComplete() { log('transparentWebViewAlpha complete'); }
            function UnlockGameSDKOnBackPressed() { log('back pressed'); call('exitGameDialogPopUp'); }
            </script>
            </body></html>
            """;
}
