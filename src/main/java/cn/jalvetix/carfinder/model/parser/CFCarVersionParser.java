/*
 * Fills a supplied CarVersion adapter using only the inherited SAX handling.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.CarVersion;

public class CFCarVersionParser extends DefaultBasicParser<CarVersion> {

	public CFCarVersionParser(CarVersion adapter) {
		this.adapter = adapter;
	}

}
