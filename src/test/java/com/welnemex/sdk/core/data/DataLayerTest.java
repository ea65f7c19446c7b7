/*
 * Tests the data layer without screens. It checks how a request's parameters are sorted,
 * URL-encoded and MD5-signed with the client secret. It checks how the JSON response envelope
 * parses success, a failure state and a non-JSON body. It checks how pay results round-trip
 * through the Amazon pay-result database, and how OrderCallbackDbHelper decides whether to resend
 * or drop old callbacks. It also posts a real config request through RequestControl to the test
 * server, which records whether the signature checked out.
 */
package com.welnemex.sdk.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.welnemex.sdk.core.cache.CountryCodeHelper;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.db.OrderCallbackDbHelper;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.data.entity.RechargeEntity.IabPayResultRequest;
import com.welnemex.sdk.core.thirdparty.amazon.pay.AmazonPayResultDb;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.data.entity.InitConfigEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;

/** Signing, envelope and databases; a real entity through RequestControl to the stand-in. */
public class DataLayerTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void requestIsSortedEncodedAndSignedWithTheSecret() throws Exception {
        // The name holds a space, a non-ASCII letter and an ampersand to exercise encoding, and
        // the empty password should be left out.
        String encoded = new LoginUserEntity.PlatformLoginRequest(ctx, "Ann é&b", "").getEncodedRequestParams();
        List<String> keys = new ArrayList<>();
        StringBuilder signed = new StringBuilder();
        String sign = null;
        // Splits the encoded string back into pairs in order; limit 2 keeps a value whole even if
        // it held an =.
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            keys.add(kv[0]);
            if (kv[0].equals("sign")) {
                sign = kv[1];
            } else {
                // Rebuilds the string the signature covers: every pair but sign, in order, with
                // values URL-decoded, so the MD5 is taken over the raw values.
                signed.append(signed.length() == 0 ? "" : "&").append(kv[0]).append('=')
                        .append(URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        List<String> sorted = new ArrayList<>(keys);
        Collections.sort(sorted);
        // keys includes sign, so sign must also sit in its sorted place.
        assertEquals(sorted, keys);
        // The space becomes +, é becomes its UTF-8 bytes %C3%A9, and & becomes %26, so the name
        // cannot split into a new pair.
        assertTrue(encoded, encoded.contains("&user_name=Ann+%C3%A9%26b&"));
        assertFalse("empty password dropped", keys.contains("password"));
        // Looks the secret up by resource name at runtime.
        String secret = ctx.getString(ctx.getResources().getIdentifier("sdk_game_client_secret", "string", ctx.getPackageName()));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + secret).getBytes(StandardCharsets.UTF_8));
        // Formats the digest as 32 zero-padded lowercase hex digits, because BigInteger with
        // signum 1 drops leading zeros.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
    }

    @Test
    public void envelopeParsesSuccessAndFailure() {
        InitConfigEntity.Response ok = new InitConfigEntity.Response("{\"state\":1,\"message\":\"ok\",\"data\":{"
                + "\"cdn_resources_request\":0,\"country_area_code_state\":1,\"country_area_codes\":[{\"country_code\":\"KR\","
                + "\"country_name\":\"Korea\",\"country_phone_code\":82,\"country_flag_image_url\":\" http://h/kr.png \"}]}}");
        assertTrue(ok.isSuccess());
        assertNull(ok.getError());
        // cdn_resources_request 0 reads as false.
        assertFalse(ok.getCdnResourcesRequestControl());
        assertEquals(1, ok.getCountryAreaCodeState());
        CountryCodeHelper.CountryInfo kr = ok.getCountryAreaCodesList().get(0);
        // Parsing trims the spaces around the flag URL.
        assertEquals("KR 82 http://h/kr.png", kr.countryCode + " " + kr.countryPhoneCode + " " + kr.countryFlagImageUrl);

        // A failure state with data as an empty array: the error carries the state and message,
        // and the country list is null rather than empty.
        InitConfigEntity.Response notConsumed = new InitConfigEntity.Response("{\"state\":107,\"message\":\"not consumed\",\"data\":[]}");
        assertFalse(notConsumed.isSuccess());
        assertEquals("107 not consumed", notConsumed.getError().getState() + " " + notConsumed.getError().getMsg());
        assertNull(notConsumed.getCountryAreaCodesList());
        // A non-JSON body gives STATE_FAIL instead of throwing.
        InitConfigEntity.Response broken = new InitConfigEntity.Response("<html>502</html>");
        assertEquals(BaseEntity.Response.STATE_FAIL, broken.getState());
        assertFalse(broken.isSuccess());
    }

    @Test
    public void payResultsRoundTripAndOldCallbacksAreDropped() {
        AmazonPayResultDb db = new AmazonPayResultDb(ctx);
        IabPayResultRequest amazon = new IabPayResultRequest(ctx, "o-1", null, "{\"receiptId\":\"r1\"}", "{\"userId\":\"u\"}", "amazon");
        amazon.setProductId("gem_100");
        db.insertPayResult(amazon);
        // A google row goes into the same table, but getPayResults returns only the amazon one,
        // while queryAllPayResults still sees o-2 after o-1 is deleted.
        db.insertPayResult(new IabPayResultRequest(ctx, "o-2", "subs", "{}", "s", "google"));
        assertTrue(db.containsOrder("o-1"));
        List<IabPayResultRequest> rows = db.getPayResults();
        assertEquals(1, rows.size());
        IabPayResultRequest row = rows.get(0);
        assertEquals("o-1 null {\"receiptId\":\"r1\"} {\"userId\":\"u\"} amazon gem_100", row.getOrderId() + " "
                + row.getSubsType() + " " + row.getOriginalJson() + " " + row.getPurchaseSignature() + " "
                + row.getPayType() + " " + row.getProductId());
        db.deletePayResult(row);
        assertFalse(db.containsOrder("o-1"));
        assertEquals("o-2", db.queryAllPayResults().get(0).getOrderId());

        // a callback first seen over 30 days ago is dropped, except in the first round after launch
        OrderCallbackDbHelper callbacks = new OrderCallbackDbHelper(ctx);
        // The first look at o-1 answers STATE_RESEND.
        assertEquals(OrderCallbackDbHelper.STATE_RESEND, callbacks.getInterceptState(amazon, false));
        // Backdates first_time by 31 days, one past the 30-day limit: 31 × 24 × 3600 × 1000 =
        // 2,678,400,000 ms, kept in a long by the L.
        callbacks.getWritableDatabase().execSQL("UPDATE " + OrderCallbackDbHelper.TABLE_NAME + " SET first_time=? WHERE order_id=?",
                new Object[]{System.currentTimeMillis() - 31L * 24 * 3600 * 1000, "o-1"});
        // With the flag true, the backdated order is still resent.
        assertEquals(OrderCallbackDbHelper.STATE_RESEND, callbacks.getInterceptState(amazon, true));
        // With the flag false the backdated order is dropped once, and the next look answers
        // STATE_RESEND again.
        assertEquals(OrderCallbackDbHelper.STATE_DROP, callbacks.getInterceptState(amazon, false));
        assertEquals(OrderCallbackDbHelper.STATE_RESEND, callbacks.getInterceptState(amazon, false));
        // Deletes both databases so later tests start without these rows.
        ctx.deleteDatabase(AmazonPayResultDb.DB_NAME);
        ctx.deleteDatabase(OrderCallbackDbHelper.DB_NAME);
    }

    @Test
    public void initConfigRequestReachesStandInAndParses() throws InterruptedException {
        final List<String> bodies = new ArrayList<>();
        // Counts server calls so that only the calls made by this request are checked for a
        // signature.
        int before = AppRun.server().calls().size();
        RequestControl.getInstance().doPost(new InitConfigEntity.Request(ctx), new ISDK.Callback<String>() {
            @Override public void onSuccess(String body) { bodies.add(body); }
            @Override public void onError(ErrorInfo e) { bodies.add("error " + e.getMsg()); }
            @Override public void onCancel() { bodies.add("cancel"); }
        });
        // Idles the main looper for up to ten seconds, since the callback is delivered there.
        for (long end = System.currentTimeMillis() + 10000; bodies.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If an error or cancel string came back instead of a body, the isSuccess check below
        // fails with that string as its message.
        InitConfigEntity.Response response = new InitConfigEntity.Response(bodies.get(0));
        assertTrue(bodies.get(0), response.isSuccess());
        assertTrue(response.getUserTermUrl().startsWith(IConfig.getApiHost() + "index.php?ct=index&ac=terms&game_id="
                + GameConfig.getGameId()));
        assertEquals(InitConfigEntity.Response.COUNTRY_AREA_CODE_STATE_SDK_DEFAULT, response.getCountryAreaCodeState());
        boolean signed = false;
        for (SdkServer.Call call : AppRun.server().calls().subList(before, AppRun.server().calls().size())) {
            // Any config.init call with a valid signature counts.
            signed |= call.route().equals("config.init") && call.signOk();
        }
        assertTrue("the stand-in got it signed", signed);
    }
}
