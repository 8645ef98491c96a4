/*
 * Builds web addresses for per-lottery pages and opens the number DNA page. The address builders
 * join a lottery key to a host or base URL taken from UrlBuilder or AppConfig.
 * getBonusCalculateUrl chooses between a secure server path and a fixed static page by
 * TrendUtil.isInGroupB. openDnaPage always requires login and delegates to openDnaPageOrLogin.
 * That method substitutes the double-colour-ball code for an empty key, then either starts
 * LoginActivity or opens a WebviewFragment inside TabHostActivity.
 */
package com.pelmebex.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lottery.Lottery;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 彩种页面链接
 */

public class LotteryLinks {

    /**
     * Page file names for the lottery pages, twenty-three entries in a fixed order.
     */
    public static final String[] PAGE_FILES = {"ssq.html", "dlt.html", "d11.html",
            "bjdc.html", "jczq.html", "sfc.html", "f9.html", "jxssc.html", "x3d.html",
            "qlc.html", "qxc.html", "pl3.html", "pl5.html", "ssc.html", "kl8.html",
            "jclq.html", "k3.html", "gd_d11.html", "jx_d11.html", "gxk3.html",
            "oldk3.html", "hlj_d11.html", "k2.html"};

    /**
     * 获取彩种开奖的链接地址
     *
     * @param lotteryKey 彩种key值
     * @return 对应彩种的开奖地址
     */
    public static final String getLiveUrl(String lotteryKey) {
        return "http://" + UrlBuilder.getInstance().getHost()
                + "/static/live/" + lotteryKey + ".html"
                + "?date=" + AppUtil.getDateString();
    }

    /**
     * 购彩投注热度页面
     *
     * @param lotteryKey 彩种key值
     * @return 彩种热度
     */
    public static final String getBetHeatUrl(String lotteryKey) {
        // Built relative to AppConfig's staticBaseUrl; for key dlt the address ends in
        // /heat/betheat.html?key=dlt.
        return AppConfig.getInstance().staticBaseUrl + "/heat/betheat.html?key=" + lotteryKey;
    }

    /**
     * DNA页面
     * 需要登录
     *
     * @param lotteryKey key值
     * @param issueNum   期号
     * @param context    调用者上下文
     */
    public static final void openDnaPage(String lotteryKey, String issueNum, Context context) {
        openDnaPageOrLogin(lotteryKey, issueNum, true, context);
    }

    /**
     * DNA页面
     * loginRequired为true且未登录时跳转登录
     *
     * @param lotteryKey    lotteryKey值
     * @param issueNum      期号
     * @param loginRequired 是否需要登录,true为需要
     * @param context       调用者上下文
     */
    public static final void openDnaPageOrLogin(String lotteryKey, String issueNum, boolean loginRequired, Context context) {
        // A null or empty key falls back to the double-colour-ball code from TrendUtil, so the DNA
        // path always has a lottery segment.
        if (TextUtils.isEmpty(lotteryKey)) {
            lotteryKey = TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU);
        }
        User user = User.getCurrent();
        // Login is forced only when loginRequired is true and no current user exists;
        // LoginActivity is started with a null fragment spec.
        if (loginRequired && user == null) {
            LoginActivity.startWithFragmentSpec(context, null);
        } else {
            // The path is v6/dna/lotterykind/<key>/<issue> with the current user's session id as
            // sid, turned into a full address by UrlBuilder.buildSecureUrl; the boolean extra is
            // passed to the fragment under its key as given.
            FragmentSpec s = new FragmentSpec(WebviewFragment.class.getName())
                    .setTitle("号码DNA")
                    .putString("url",
                            UrlBuilder.getInstance().buildSecureUrl("v6/dna/lotterykind/" + lotteryKey + "/" + issueNum + "?sid=" + User.getCurrent().sessionId))
                    .putBoolean("ksenfp_c0032_", true);
            TabHostActivity.startWithFragmentSpec(context, s);
        }
    }

    public static String getBonusCalculateUrl(String lotteryKey) {
        String url;
        // Group B lotteries use the secure server page with a lottery query; all others use the
        // fixed static page with a lotteryKey query. In both branches an empty key leaves the
        // query off.
        if (TrendUtil.isInGroupB(lotteryKey)) {
            url = UrlBuilder.getInstance().buildSecureUrl("v6/bonus_calculate/bonuscalculate");
            if (!TextUtils.isEmpty(lotteryKey)) {
                url = url + "?lottery=" + lotteryKey;
            }
        } else {
            url = "http://lottery-portal.example/static/lottery/bonuscalculation/newbonuscalculation.html";
            if (!TextUtils.isEmpty(lotteryKey)) {
                url = "http://lottery-portal.example/static/lottery/bonuscalculation/newbonuscalculation.html?lotteryKey=" + lotteryKey;
            }
        }
        return url;
    }
}
