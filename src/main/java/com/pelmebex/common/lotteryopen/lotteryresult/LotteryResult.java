/*
 * Base type for one lottery draw outcome. LotteryConfig.parseResult fills the shared fields, and
 * subclasses add the drawn numbers with their own count, join and parcel code. writeToParcel fixes
 * the order of the shared values that each subclass CREATOR reads back before its own arrays.
 * Static helpers render red and blue numbers as HTML and build a result from plain text using the
 * config registered for a lottery code. WinnerDetail describes one prize tier.
 */
package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.core.util.LotteryConfigLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class LotteryResult implements Parcelable {
    /**
     * The config that parsed this result; it is written into the parcel as a nested parcelable,
     * and the toString methods dereference it.
     */
    public LotteryConfig config;
    public String issue;
    public String drawTime;
    public String money;
    public String balance;
    public String extra;
    /**
     * Draw time in epoch milliseconds; drawTime holds the same instant formatted with the config's
     * datePattern.
     */
    public long timeMillis;
    /**
     * Copied unconverted from the "time_to_next" key.
     */
    public long timeToNext;
    public ArrayList<WinnerDetail> winners;

    public abstract int countNumbers();

    public abstract String joinNumbers();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Subclass CREATORs read these nine values in exactly this order before their own arrays.
        out.writeString(issue);
        out.writeString(drawTime);
        out.writeString(money);
        out.writeString(balance);
        out.writeParcelable(config, 1);
        out.writeLong(timeMillis);
        out.writeLong(timeToNext);
        out.writeString(extra);
        out.writeTypedList(winners);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append(" name:").append(config.lotteryName);
        sb.append(", issue:").append(issue);
        return sb.toString();
    }

    /**
     * Returns a fixed message when winners is null or empty. Otherwise it returns each tier's
     * toString on its own line, ending with a newline.
     */
    public String detailText() {
        String detail = "No winnder detail list";
        if (winners != null && winners.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (WinnerDetail wd : winners) {
                sb.append(wd.toString()).append('\n');
            }
            detail = sb.toString();
        }
        return detail;
    }

    public static final String toHtml(LotteryResult result) {
        return toHtml(result, true);
    }

    /**
     * Only red-blue and red-only results get markup; any other type yields just the leading space.
     * Red numbers go in a #e00000 font and blue numbers in a #0080e0 font, each followed by a
     * non-breaking space entity. appendIssueNo is honoured only for red-blue results. Red-only
     * output always begins, after the leading space, with the bare issue.
     */
    public static final String toHtml(LotteryResult result, boolean appendIssueNo) {
        StringBuilder sb = new StringBuilder(" ");
        if (result instanceof RedBlueLotteryResult) {
            RedBlueLotteryResult r = (RedBlueLotteryResult) result;
            if (appendIssueNo) {
                sb.append("第" + r.issue + "期");
            }
            sb.append(
                    " &nbsp <font color='#e00000'>");
            for (String n : r.redNumbers) {
                sb.append(n).append(" &nbsp ");
            }
            sb.append("</font> &nbsp <font color='#0080e0'>");
            for (String n : r.blueNumbers) {
                sb.append(n).append(" &nbsp ");
            }
            sb.append("</font>");
        } else if (result instanceof RedOnlyLotteryResult) {
            RedOnlyLotteryResult r = (RedOnlyLotteryResult) result;
            sb.append(r.issue).append(" &nbsp <font color='#e00000'>");
            for (String n : r.numbers) {
                sb.append(n).append(" &nbsp ");
            }
            sb.append("</font>");
        }
        return sb.toString();
    }

    /**
     * Passes 0 as the time, so drawTime is the config's pattern applied to the epoch start.
     */
    public static LotteryResult buildResult(String lotteryCode, String issue, String numbersText) {
        return buildResult(lotteryCode, issue, 0L, numbersText);
    }

    /**
     * Wraps the inputs in a JSON record with issue, result and time, then parses it with the
     * config registered under lotteryCode. Any exception, such as one from a missing config or
     * malformed number text, is printed and null is returned.
     */
    public static LotteryResult buildResult(String lotteryCode, String issue,
                                            long millis, String numbersText) {
        JSONObject jo = new JSONObject();
        LotteryResult result = null;
        try {
            jo.put("issue", issue);
            jo.put("result", numbersText);
            jo.put("time", millis);
            result = LotteryConfigLoader.lotteryConfigs.get(lotteryCode).parseResult(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * One prize tier from a "detail" entry. It is parceled as count, money, name, and its CREATOR
     * reads them back in that order.
     */
    public static class WinnerDetail implements
            Parcelable {
        public int count;
        public String money;
        public String name;

        public WinnerDetail(String name, String money, int count) {
            this.name = name;
            this.money = money;
            this.count = count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {

            out.writeInt(count);
            out.writeString(money);
            out.writeString(name);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
            sb.append(" name:").append(name).append(", money:").append(money).append(", count:")
                    .append(count);
            return sb.toString();
        }

        public static final Parcelable.Creator<WinnerDetail> CREATOR = new Parcelable.Creator<WinnerDetail>() {

            @Override
            public WinnerDetail createFromParcel(Parcel source) {
                int count = source.readInt();
                String money = source.readString();
                String name = source.readString();
                WinnerDetail detail = new WinnerDetail(name, money, count);
                return detail;
            }

            @Override
            public WinnerDetail[] newArray(int size) {
                return new WinnerDetail[size];
            }
        };
    }
}
