/*
 * Builds the replace-drive order submission. It carries the payer, the passenger, the invoice
 * choices, the memo, the flight code, the pick-brand fields and the luggage count, alongside the
 * same trip fields as the fee-info request. The isSelfUse argument decides which values fill the
 * passenger keys, and uid is added last only when non-null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFReplaceDriveSubmitOrderParams extends CFHttpParams {

	private boolean mIsSelf = true;

	public CFReplaceDriveSubmitOrderParams(String uid, String vendor_id,
			String serviceType_id, String passengerCount, String getOntime,
			String getOffTime, String getOnCity_id, String getOffCity_id,
			String payerName, String payerSex, String payerCellPhone,
			String passengerName, String passengerSex,
			String passengerCellPhone, String needInvoice, String invoiceHead,
			String invoiceMailAddress, String memo, String flightCode,
			String needPickBrand, String pickBrandContent,
			String luggageCount, String modelId, String days, String hours,
			String getOnArea_id,
			String getOnArea_detail, String getOffArea_id,
			String getOffArea_detail, String geton_longitude,
			String geton_latitude, String getoff_longitude,
			String getoff_latitude, boolean isSelfUse) {

		setParam("uri", "/cf/replaceDrive/order/submit");
		setParam("vendor_id", vendor_id);
		setParam("serviceType_id", serviceType_id);
		setParam("passengerCount", passengerCount);
		setParam("getOntime", getOntime);
		setParam("getOffTime", getOffTime);
		setParam("getOnCity_id", getOnCity_id);
		setParam("getOffCity_id", getOffCity_id);
		setParam("payerName", payerName);
		setParam("payerSex", payerSex);
		setParam("payerCellPhone", payerCellPhone);
		// When isSelfUse is true, the passenger keys repeat the payer's values and the three
		// passenger arguments are ignored; for example, payerName "A" with passengerName "B" gives
		// passengerName "A".
		if (isSelfUse) {

			setParam("passengerName", payerName);
			setParam("passengerSex", payerSex);
			setParam("passengerCellPhone", payerCellPhone);
		} else {

			// Otherwise the passenger arguments are used as given, even when they are null.
			setParam("passengerName", passengerName);
			setParam("passengerSex", passengerSex);
			setParam("passengerCellPhone", passengerCellPhone);
		}

		setParam("needInvoice", needInvoice);
		setParam("invoiceHead", invoiceHead);
		setParam("invoiceMailAddress", invoiceMailAddress);
		setParam("memo", memo);
		setParam("flightCode", flightCode);
		// needPickBrand and pickBrandContent are set independently of each other; the content is
		// still set when the flag says no.
		setParam("needPickBrand", needPickBrand);

		setParam("pickBrandContent", pickBrandContent);

		setParam("luggageCount", luggageCount);

		setParam("modelId", modelId);

		
		setParam("days", days);
		
		

		setParam("hours", hours);
		
		setParam("getOnArea_id", getOnArea_id);
		setParam("getOnArea_detail", getOnArea_detail);
		setParam("getOffArea_id", getOffArea_id);
		setParam("getOffArea_detail", getOffArea_detail);
		setParam("geton_longitude", geton_longitude);
		setParam("geton_latitude", geton_latitude);
		setParam("getoff_longitude", getoff_longitude);
		setParam("getoff_latitude", getoff_latitude);

		if (null != uid) {
			setParam("uid", uid);
		}

	}
}
