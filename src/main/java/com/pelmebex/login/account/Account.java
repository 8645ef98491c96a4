package com.pelmebex.login.account;

import org.json.JSONObject;

/**
 * A bound cash-out account: accountNumber is its id on the server, accountName the Alipay account
 * (sent as "id" and "account_id" by addaccount/editaccount).
 */
public class Account {
    public int accountNumber;
    public String accountName;

    public static Account fromJson(JSONObject json) {
        Account account = new Account();
        account.accountNumber = json.optInt("id");
        account.accountName = json.optString("account_id");
        return account;
    }
}
