/*
 * Counted list of ReplaceDriveFeeInfoItem with name and id lookups.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.ReplaceDriveFeeInfoItem;

public class ReplaceDriveFeeInfoAdapter extends ItemAdapter<ReplaceDriveFeeInfoItem> {

}
