/*
 * Wraps a single OrderItem. The field starts as a new, empty OrderItem, so getOrder returns
 * non-null until setOrder is given null.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.OrderItem;

public class OrderDetailAdapter extends DefaultBasicAdapter{
    OrderItem order = new OrderItem();

    public OrderItem getOrder() {
        return order;
    }

    public void setOrder(OrderItem order) {
        this.order = order;
    }
    
}
