/*
 * Holds a draw whose outcome is one array of numbers, as RedOnlyConfig.applyResult fills it from
 * comma-separated text. countNumbers and joinNumbers work on that array, and toString needs config
 * to be set. The parcel form is the LotteryResult base fields followed by the array length and the
 * array itself.
 */
package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedOnlyConfig;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;

public class RedOnlyLotteryResult extends LotteryResult {

    public String[] numbers;

    @Override
    public int countNumbers() {
        // A null array, as before any result text has been applied, counts as 0.
        return numbers == null ? 0 : numbers.length;
    }

    @Override
    public String joinNumbers() {
        return AppUtil.joinWithComma(numbers);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append(" name:").append(config.lotteryName);
        sb.append(", red: ").append(AppUtil.joinObjects(numbers));
        sb.append(", issue:").append(issue);
        return sb.toString();
    }

    public static final Parcelable.Creator<RedOnlyLotteryResult> CREATOR = new Parcelable.Creator<RedOnlyLotteryResult>() {

        @Override
        public RedOnlyLotteryResult createFromParcel(Parcel source) {
            RedOnlyLotteryResult ticket = new RedOnlyLotteryResult();
            ticket.issue = source.readString();
            ticket.drawTime = source.readString();
            ticket.money = source.readString();
            ticket.balance = source.readString();
            // The nested config parcelable is read with this class loader to find its CREATOR.
            LotteryConfig config = source.readParcelable(RedOnlyConfig.class.getClassLoader());
            ticket.config = config;
            ticket.timeMillis = source.readLong();
            ticket.timeToNext = source.readLong();
            ticket.extra = source.readString();
            ArrayList<WinnerDetail> details = new ArrayList<WinnerDetail>();
            source.readTypedList(details, WinnerDetail.CREATOR);
            ticket.winners = details;

            // The length comes first so the array handed to readStringArray has exactly the size
            // that was written.
            int size = source.readInt();
            String[] numbers = new String[size];
            source.readStringArray(numbers);
            ticket.numbers = numbers;

            return ticket;
        }

        @Override
        public RedOnlyLotteryResult[] newArray(int size) {
            return new RedOnlyLotteryResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Mirrors the CREATOR: the base fields from super come first, then the length, then the
        // numbers.
        dest.writeInt(numbers.length);
        dest.writeStringArray(numbers);
    }
}
