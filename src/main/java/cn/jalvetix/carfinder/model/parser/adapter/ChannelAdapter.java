/*
 * Plain list of Channel objects, without ItemAdapter's count or lookups.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

public class ChannelAdapter extends BasicAdapter<Channel> {

}
