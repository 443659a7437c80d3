/*
 * Fills a supplied CityVersion adapter using only the inherited SAX handling.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.CityVersion;

public class CFCityVersionParser extends DefaultBasicParser<CityVersion> {

	public CFCityVersionParser(CityVersion adatper) {
		this.adapter = adatper;
	}
}
