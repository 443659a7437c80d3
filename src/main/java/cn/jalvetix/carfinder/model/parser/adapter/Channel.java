package cn.jalvetix.carfinder.model.parser.adapter;

/**
 * Declares no fields or methods.
 */
public class Channel {
}
