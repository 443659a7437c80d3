package cn.jalvetix.carfinder.model.item;

/**
 * Adds nothing to Item, so a comment carries only the id, name and position it inherits.
 */
public class CommentItem extends Item {

}
