/*
 * Envelope adapter for a car version reply that starts with an empty version string instead of
 * null.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

/**
 * The car-model version; empty, never null, when the reply carries none.
 */
public class CarVersion extends DefaultBasicAdapter {

	public CarVersion() {
		// Overwritten by the parser when the reply has a version attribute.
		version = "";
	}
}
