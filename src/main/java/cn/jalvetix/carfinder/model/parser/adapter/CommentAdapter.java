package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.CommentItem;

/**
 * An ItemAdapter of CommentItem with nothing added.
 */
public class CommentAdapter extends ItemAdapter<CommentItem> {
}
