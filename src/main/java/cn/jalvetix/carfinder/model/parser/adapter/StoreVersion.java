package cn.jalvetix.carfinder.model.parser.adapter;

/**
 * The version (and uid) attributes of a version reply.
 */
public class StoreVersion extends DefaultBasicAdapter {
}
