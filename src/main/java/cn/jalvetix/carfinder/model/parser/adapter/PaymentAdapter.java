/*
 * Holds the fields of a payment information reply on top of the envelope. PaymentUtil reads
 * channel to choose a plug-in, then passes tradeNo and token for channel "1" or xmlMessage for
 * channel "2".
 */
package cn.jalvetix.carfinder.model.parser.adapter;

/**
 * The payment information of an order: the channel and what its plug-in needs.
 */
public class PaymentAdapter extends DefaultBasicAdapter {
	/**
	 * Compared with "1" and "2" by PaymentUtil; any other value fails the payment.
	 */
	String channel;
	String token;
	String tradeNo;
	/**
	 * Kept as text; PaymentUtil does not read it.
	 */
	String countTime;
	/**
	 * Kept as text; PaymentUtil does not read it.
	 */
	String orderStatus;
	String xmlMessage;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getCountTime() {
		return countTime;
	}

	public void setCountTime(String countTime) {
		this.countTime = countTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getXmlMessage() {
		return xmlMessage;
	}

	public void setXmlMessage(String xmlMessage) {
		this.xmlMessage = xmlMessage;
	}

}
