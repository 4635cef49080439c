/*
 * Plain holder for one push message's sender, recipient, id, send time, type, token and data
 * string; each setter returns this so calls chain.
 */
package valsazo.android.gtma.lib.push;

import valsazo.android.gtma.lib.service.IDTO;

public class PushMessage implements IDTO {

	/**
	 * Fields are package-private, so code in this package can read and set them without the
	 * accessors; all start null, and sentTime 0.
	 */
	String	from;
	String	to;
	String	messageId;
	long	sentTime;
	String	messageType;
	String	token;
	String	data;

	public String getData() {
		return data;
	}

	public String getFrom() {
		return from;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageType() {
		return messageType;
	}

	public long getSentTime() {
		return sentTime;
	}

	public String getTo() {
		return to;
	}

	public String getToken() {
		return token;
	}

	public PushMessage setData(String data) {
		this.data = data;
		return this;
	}

	public PushMessage setFrom(String from) {
		this.from = from;
		return this;
	}

	public PushMessage setMessageId(String messageId) {
		this.messageId = messageId;
		return this;
	}

	public PushMessage setMessageType(String messageType) {
		this.messageType = messageType;
		return this;
	}

	public PushMessage setSentTime(long sentTime) {
		this.sentTime = sentTime;
		return this;
	}

	public PushMessage setTo(String to) {
		this.to = to;
		return this;
	}

	public PushMessage setToken(String token) {
		this.token = token;
		return this;
	}
}
