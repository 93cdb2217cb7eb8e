/*
 * Exercises CashboxProxy and CashboxManager against the stub PaymentService that setUp registers
 * as the cashbox binder, alongside the device property and box serial number of a terminal. The
 * stub answers before each call returns, so each test asserts right after its call. The three
 * callbacks write into the shared result slot, or into paid for a successful trade, and taken
 * reads and clears that slot so a callback that did not fire shows as null. tearDown destroys the
 * proxy a test made through getInstance.
 */
package com.torderel.cashbox.minisdk;

import android.content.Context;
import android.os.DeadObjectException;
import android.provider.Settings;

import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.PrintPreference;
import com.torderel.cashbox.minisdk.model.TradingNo;
import com.torderel.stub.PaymentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CashboxProxyTest {

    private Context context;
    private PaymentService service;
    private CashboxProxy proxy;
    /**
     * A one-element array so the anonymous callbacks can store the last answer: "auth", an error
     * code or card info.
     */
    private final String[] result = new String[1];
    /**
     * Holds the map of the last successful trade, with or without a signature bitmap.
     */
    private ParcelableMap paid;

    private final IAuthCallback auth = new IAuthCallback() {
        public void onAuthSuccess() {
            result[0] = "auth";
        }

        public void onAuthFail(ErrorMsg errorMsg) {
            result[0] = errorMsg.getErrorCode();
        }
    };

    private final ITradeCallback trade = new ITradeCallback() {
        public void onTradeSuccess(ParcelableMap map) {
            paid = map;
        }

        public void onTradeSuccessWithSign(ParcelableMap map, ParcelableBitmap bitmap) {
            paid = map;
        }

        public void onTradeFail(ErrorMsg errorMsg) {
            result[0] = errorMsg.getErrorCode();
        }
    };

    private final IFetchCardInfoCallback card = new IFetchCardInfoCallback() {
        public void onFetchCardInfoSuccess(String cardInfo) {
            result[0] = cardInfo;
        }

        public void onFetchCardInfoFail(ErrorMsg errorMsg) {
            result[0] = errorMsg.getErrorCode();
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The terminal: its payment service, its device property and its serial number. Robolectric's
        // ServiceManager.addService does nothing, so the binder is registered through its shadow.
        service = new PaymentService();
        ShadowServiceManager.addBinderService(IntegratedCashboxService.SERVICE_NAME, ICashboxManager.class, service);
        ShadowSystemProperties.override("ro.torderel.device", "true");
        Settings.System.putString(context.getContentResolver(), "mpos_sn", "SN0001");
    }

    @After
    public void tearDown() {
        if (proxy != null) {
            proxy.destory();
        }
    }

    private CashboxProxy signedIn() throws ConfigErrorException {
        proxy = CashboxProxy.getInstance(context);
        // The auth callback has already run when initAppInfo returns, so result can be read at
        // once.
        proxy.initAppInfo(new Config("APP01", new PrintPreference()), auth);
        return proxy;
    }

    @Test
    public void initAppInfoSignsInAndRefusesAConfigWithoutAppCode() throws Exception {
        signedIn();
        assertEquals("auth", result[0]);
        // A Config with no app code is refused by a thrown ConfigErrorException, not through the
        // callback.
        assertThrows(ConfigErrorException.class, () -> proxy.initAppInfo(new Config(null), auth));
    }

    @Test
    public void startTradingPaysTheAmountGivenOnceSignedIn() throws Exception {
        proxy = CashboxProxy.getInstance(context);
        // Before initAppInfo has run, startTrading throws ConfigErrorException instead of reaching
        // the service.
        assertThrows(ConfigErrorException.class, () -> proxy.startTrading(PayType.TYPE_CARD, "1250", "OUT-1",
                "tx-1", SignType.TYPE_MD5, "sign", new ParcelableMap(), trade));

        // Called first so the stub pays this trade; the paid map echoes amount, outTradeNo and
        // payType and adds the cashbox trade number and time.
        service.payNextTrade();
        signedIn().startTrading(PayType.TYPE_ALIPAY, "1250", "OUT-1", "tx-1", SignType.TYPE_MD5, "sign",
                new ParcelableMap(), trade);
        assertEquals("1250", paid.get("amount"));
        assertEquals("OUT-1", paid.get("outTradeNo"));
        assertEquals(String.valueOf(PayType.TYPE_ALIPAY.getType()), paid.get("payType"));
        assertNotNull(paid.get("cbTradeNo"));
        assertNotNull(paid.get("transaction_time"));
    }

    @Test
    public void cancelAndDetailWithoutTradeNumberAreRefused() throws Exception {
        signedIn();
        // The proxy lets an empty number through to the service, which answers -2.
        assertThrows(IllegalArgumentException.class, () -> proxy.cancelTrading("op", "term", "batch",
                SignType.TYPE_MD5, new TradingNo("", null), null, trade));
        // The proxy stops empty numbers for showTradeDetail, so only the manager reaches the -2 answer.
        CashboxManager manager = new CashboxManager(context, ICashboxManager.Stub.asInterface(service));
        assertThrows(IllegalArgumentException.class, () -> manager.showTradeDetail("tx", null, null,
                SignType.TYPE_MD5, "remark", null));

        // The proxy's own null checks.
        assertThrows(NullPointerException.class, () -> proxy.startTrading(null, "1", "OUT", "tx",
                SignType.TYPE_MD5, "sign", null, trade));
        // A TradingNo with a null number is stopped by the proxy with NullPointerException,
        // whereas the empty one above gets through to the service.
        assertThrows(NullPointerException.class, () -> proxy.cancelTrading("op", "term", "batch",
                SignType.TYPE_MD5, new TradingNo(null, null), null, trade));
        assertThrows(NullPointerException.class, () -> proxy.showTradeDetail("tx", "", "",
                SignType.TYPE_MD5, "remark", null));
    }

    @Test
    public void fetchCardInfoAnswersThroughItsCallback() {
        // The stub answers the next card read with this number.
        service.presentCard("6222020000000001");
        proxy = CashboxProxy.getInstance(context);
        proxy.fetchCardInfo(card);
        assertEquals("6222020000000001", result[0]);
    }

    @Test
    public void aProxyMadeBeforeTheServiceIsUpFailsAndIsMadeAgain() {
        // With the binder marked unavailable the proxy cannot bind, and fetchCardInfo reports that
        // through its fail callback rather than throwing.
        ShadowServiceManager.setServiceAvailability(IntegratedCashboxService.SERVICE_NAME, false);
        CashboxProxy.getInstance(context).fetchCardInfo(card);
        assertEquals(ErrorMsg.CODE_SERVICE_BIND_FAILED, result[0]);

        ShadowServiceManager.setServiceAvailability(IntegratedCashboxService.SERVICE_NAME, true);
        service.presentCard("6222020000000001");
        // With the service back, getInstance yields a proxy that reaches it, so the failed bind is
        // not kept.
        proxy = CashboxProxy.getInstance(context);
        proxy.fetchCardInfo(card);
        assertEquals("6222020000000001", result[0]);
    }

    private String taken() {
        // Read and clear, so a callback that never runs leaves null rather than the previous code.
        String taken = result[0];
        result[0] = null;
        return taken;
    }

    @Test
    public void aDeadServiceFailsEachCallback() throws Exception {
        // A dynamic proxy whose every method throws DeadObjectException, as a binder to a dead
        // process does, with no service behind it.
        CashboxManager manager = new CashboxManager(context, (ICashboxManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICashboxManager.class}, (p, method, args) -> {
                    throw new DeadObjectException();
                }));
        List<String> codes = new ArrayList<>();
        manager.initAppInfo(new Config("APP01", new PrintPreference()), auth);
        codes.add(taken());
        manager.authCashbox(auth);
        codes.add(taken());
        manager.startTrading(PayType.TYPE_CARD, "1250", "OUT-1", "tx-1", SignType.TYPE_MD5, "sign", null, trade);
        codes.add(taken());
        manager.cancelTrading("op", "term", "batch", SignType.TYPE_MD5, new TradingNo("OUT-1", null), null, trade);
        codes.add(taken());
        manager.fetchCardInfo(card);
        codes.add(taken());
        manager.fetchM1CardInfo(1, "key", 2, "key", card);
        codes.add(taken());
        // All six calls, sign-in, auth, trade, cancel and both card reads, end in their callback's
        // fail method with the disconnect code and none throws.
        assertEquals(Collections.nCopies(6, ErrorMsg.CODE_SERVICE_BIND_DISCONNECT), codes);
    }

    @Test
    public void boxSnOnAndOffATerminal() {
        // The property set true in setUp makes this a terminal, and the serial number is the
        // mpos_sn setting.
        assertTrue(CashboxProxy.isTorderelDevice());
        assertEquals("SN0001", CashboxProxy.getBoxSn(context));

        ShadowSystemProperties.override("ro.torderel.device", "false");
        assertFalse(CashboxProxy.isTorderelDevice());
        // With the property false, getBoxSn returns the string false instead of the setting.
        assertEquals("false", CashboxProxy.getBoxSn(context));
    }
}
