/*
 * Counted list of PayItem with ItemAdapter's name and id lookups.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.PayItem;

public class PayAdapter extends ItemAdapter<PayItem> {



}
