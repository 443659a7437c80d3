/*
 * Holds the payment channels offered for a payment and the arguments returned for each channel.
 * getPaymentChannelIdFromList picks the preferred channel by numeric priority. Its id can then be
 * passed to getPaymentArgumentsByChannelId to find the matching token and trade number. Both lists
 * start empty and are filled through the add methods.
 */
package cn.jalvetix.carfinder.model.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayItem extends Item {
    private final String tag = "PayItem";
    private List<PaymentChannel> paymentChannelList = new ArrayList<PaymentChannel>();
    private List<PaymentArguments> paymentArgumentsList = new ArrayList<PaymentArguments>();

    public void addPaymentChannel(PaymentChannel pay){
        this.paymentChannelList.add(pay);
    }

    public List<PaymentChannel> getPaymentChannelList() {
        return paymentChannelList;
    }

    /** Id of the channel with the smallest non-negative priority below 100, or null */
    public String getPaymentChannelIdFromList(){
        String paymentChannelId = null;
        // Starting at 100 means only priorities from 0 to 99 can win. With none in that range, the
        // result is null.
        int lowestPriority = 100;
        int priority = 100;
        for (Iterator iterator = paymentChannelList.iterator(); iterator.hasNext();) {
            PaymentChannel paymentChannel = (PaymentChannel) iterator.next();
            // Integer.valueOf throws NumberFormatException for null or non-numeric priority text.
            priority = Integer.valueOf(paymentChannel.priority);
            // Strict less-than keeps the first channel on ties. Example: priorities "3", "-1", "1"
            // pick the third channel, because "-1" is skipped and "3" is then replaced by "1".
            if ((priority > -1) && (priority < lowestPriority)) {
                lowestPriority = priority;
                paymentChannelId = paymentChannel.id;
            }
        }
        return paymentChannelId;
    }

    public static class PaymentChannel{
        public String id;
        public String priority;
    };

    public static class PaymentArguments {
        /**
         * Set through setPaymentChannelId but has no getter; getPaymentArgumentsByChannelId reads
         * it directly.
         */
        String paymentChannelId;
        String token;
        String tradeNo;

        public void setPaymentChannelId(String paymentChannel) {
            this.paymentChannelId = paymentChannel;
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
    }

    public void addPaymentArguments(PaymentArguments pay){
        this.paymentArgumentsList.add(pay);
    }

    public List<PaymentArguments> getPaymentArgumentsList() {
        return paymentArgumentsList;
    }

    public PaymentArguments getPaymentArgumentsByChannelId(String id){
        for (Iterator iterator = paymentArgumentsList.iterator(); iterator.hasNext();) {
            PaymentArguments paymentArguments = (PaymentArguments) iterator.next();
            // Calling equals on id means a null id throws NullPointerException, while entries with
            // a null channel id simply don't match. The first match wins.
            if (id.equals(paymentArguments.paymentChannelId)) {
                return paymentArguments;
            }
        }
        return null;
    }
}
