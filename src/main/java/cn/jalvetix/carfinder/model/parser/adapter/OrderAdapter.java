/*
 * Counted list of OrderItem that can be narrowed by order status.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.OrderItem;

public class OrderAdapter extends ItemAdapter<OrderItem> {
    
    /**
     * Filters rather than reorders: returns a new adapter holding, in the original order, the
     * items whose status equals type. It returns an empty adapter when type is null.
     */
    public OrderAdapter sort(String type) {
        OrderAdapter adapter = new OrderAdapter();
        if (type != null) {
            for (int j = 0; j < this.size(); j++) {
                OrderItem item = get(j);
                if (item.getStatus().equals(type)) {
                    adapter.add(item);
                }
            }
        }
        return adapter;
    }

}
