/*
 * Plain list of Promotion objects, without ItemAdapter's count or lookups.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.Promotion;

public class PromotionsAdapter extends BasicAdapter<Promotion> {

}
