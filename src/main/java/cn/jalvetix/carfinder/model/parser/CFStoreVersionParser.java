/*
 * Adds no element handling of its own; it only binds the supplied StoreVersion as the adapter for
 * the inherited DefaultBasicParser logic.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.StoreVersion;

public class CFStoreVersionParser extends DefaultBasicParser<StoreVersion> {
	
	public CFStoreVersionParser(StoreVersion adatper) {
		this.adapter = adatper;
	}

}
