/*
 * Counted list of ActivityItem with ItemAdapter's name and id lookups.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.ActivityItem;

public class ActivityAdapter extends ItemAdapter<ActivityItem> {

}
