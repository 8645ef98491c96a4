/*
 * Holds one account history entry (trade number and name, amount, balance after the entry,
 * creation time, status and type) and moves it between Android components as a Parcelable. A
 * Parcel carries no field names, so writeToParcel and the Parcel constructor must handle the seven
 * fields in the same sequence. CREATOR is what the framework calls to rebuild single instances and
 * arrays.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountHistoryModel implements Parcelable {

    /**
     * 交易流水号
     */
    String tradeNo;
    /**
     * 流水类型
     */
    String tradeName;
    /**
     * 流水金额
     */
    double amount;
    /**
     * 余额
     */
    double balance;
    /**
     * 交易时间
     */
    long   createTime;
    /**
     * 状态
     */
    int    status;
    /**
     * 流水类型
     */
    int    type;

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // tradeName is written before tradeNo, the reverse of declaration order. The constructor
        // below reads them in this same order. Any added field must be appended at the same point
        // in both methods.
        dest.writeString(this.tradeName);
        dest.writeString(this.tradeNo);
        dest.writeDouble(this.amount);
        dest.writeDouble(this.balance);
        dest.writeLong(this.createTime);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
    }

    public AccountHistoryModel() {
    }

    /**
     * Reads fields by position only. Swapping the two readString calls would put the trade name
     * into tradeNo with no error, because both values are strings.
     */
    protected AccountHistoryModel(Parcel in) {
        this.tradeName = in.readString();
        this.tradeNo = in.readString();
        this.amount = in.readDouble();
        this.balance = in.readDouble();
        this.createTime = in.readLong();
        this.status = in.readInt();
        this.type = in.readInt();
    }

    public static final Creator<AccountHistoryModel> CREATOR = new Creator<AccountHistoryModel>() {
        @Override
        public AccountHistoryModel createFromParcel(Parcel source) {
            return new AccountHistoryModel(source);
        }

        @Override
        public AccountHistoryModel[] newArray(int size) {
            return new AccountHistoryModel[size];
        }
    };
}
