package com.pelmebex.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.pelmebex.core.listener.EventCallback;

/**
 * 监听收到的短信，把短信内容以事件 103 交给监听者（用来自动填写验证码）
 */
public class SMSReceiver extends BroadcastReceiver {

	private EventCallback listener;

	public void register(Context context) {
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		context.registerReceiver(this, filter);
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	public void setListener(EventCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || listener == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null) {
				body.append(message.getMessageBody());
			}
		}
		listener.onEvent(103, body.toString());
	}
}
