/*
 * Counted list with lookups for NoticeItem or any subtype picked by the type parameter.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.NoticeItem;

public class NoticeAdatper<E extends NoticeItem> extends ItemAdapter<E> {

}
