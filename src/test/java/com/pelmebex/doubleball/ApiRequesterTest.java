package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.datahandler.ResponseListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** RequestDispatcher's rules, through a real ApiRequester call against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {
    private final Object[] outcome = new Object[2];
    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onSuccess(int requestCode, Object result, Object bypass) {
            outcome[0] = "success";
            outcome[1] = result;
        }

        @Override
        public boolean onError(int requestCode, Object error, Object bypass) {
            outcome[0] = "error";
            outcome[1] = error;
            return true;
        }
    };

    @After
    public void clear() {
        backend.forcedStatus.clear();
    }

    @Test
    public void statusZeroDeliversTheParsedResult() {
        ApiRequester.getInstance().loadLotteryConfig(7, listener, false);
        await(() -> outcome[0]);
        assertEquals("success", outcome[0]);
        HashMap<?, ?> configs = (HashMap<?, ?>) outcome[1];
        assertEquals(7, configs.size());
        assertTrue(configs.containsKey("shuangseqiu"));
    }

    @Test
    public void statusOtherThanZeroIsAResponseErrorWithTheServersJson() {
        backend.forcedStatus.put("api/v6/lotterynums/config", 60000);
        ApiRequester.getInstance().loadLotteryConfig(7, listener, false);
        await(() -> outcome[0]);
        assertEquals("error", outcome[0]);
        assertEquals(60000, ((ResponseError) outcome[1]).responseJson.optInt("status"));
    }

    @Test
    public void httpErrorIsDeliveredAsAnError() {
        backend.forcedStatus.put("api/v6/lotterynums/config", 500);
        ApiRequester.getInstance().loadLotteryConfig(7, listener, false);
        await(() -> outcome[0]);
        assertEquals("error", outcome[0]);
        assertTrue(outcome[1] instanceof VolleyError);
    }
}
